/*
 * Checks that pressing the mouse over one cell of a bit field flips only that bit, with bits
 * counted from the right end of the bit string.
 */
package com.pelvivan.kickelhahn.core.ui.common;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class BitFieldTest {

    /** Presses the left mouse button over the cell of the given bit number (bit 0 is rightmost). */
    private static void clickBit(BitField field, int bit) {
        // Cells are taken as 16 pixels wide with bit 0 on the right, so x is the cell's centre:
        // with four bits, bit 0 gives left inset + 3*16 + 8 = left inset + 56.
        int x = field.getInsets().left + (field.getBitCount() - bit - 1) * 16 + 8;
        field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, x, 50, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void clickTogglesOneBitCountedFromTheRight() {
        BitField field = new BitField();
        field.setBits("1010");
        field.setLabels(new String[] { "3 bit", "2 bit", "1 bit", "0 bit" });
        field.setSize(field.getPreferredSize());

        clickBit(field, 0);
        // Bit 0 is the last character, so "1010" becomes "1011"; bit 3 then flips the first
        // character, giving "0011".
        assertEquals("1011", field.getBits());
        clickBit(field, 3);
        assertEquals("0011", field.getBits());
        assertEquals(4, field.getBitCount());
    }
}
