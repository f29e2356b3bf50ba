package com.pelvivan.kickelhahn.core.elements.bschip;

import static org.junit.Assert.assertEquals;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlParser;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;

import java.io.File;

import org.junit.Test;

public class BoundaryScanChipTest {

    /**
     * MINI: IR of 2 bits capturing "01"; boundary cell 0 is input A, cell 1 output Y.
     */
    @Test
    public void instructionAndBoundaryScansShiftCaptureAndLatch() throws Exception {
        BoundaryScanChip chip = new BoundaryScanChip(BsdlParser.parse(
                new File(getClass().getResource("/MINI.bsd").toURI())), null);
        TapManager.init();
        BoardPanel board = new BoardPanel();
        // The board is only needed for its pins here; its repaints are not wanted.
        board.setIgnoreRepaint(true);
        chip.setBoard(board);
        chip.resetToBypass();

        // IR scan: the capture pattern comes out LSB first while EXTEST (00) goes in
        chip.resetInstruction();
        // The captured "01" leaves bit 0 first, so '1' comes out before '0'.
        assertEquals('1', chip.translateChar('0'));
        assertEquals('0', chip.translateChar('0'));
        chip.updateInstruction();
        assertEquals("EXTEST", chip.getRegisterLabel());

        // DR scan through the boundary register: A (cell 0, safe value 0) leaves first
        chip.updateState();
        // Cell 0 is nearest the output, so its safe value 0 comes out first.
        assertEquals('0', chip.translateChar('1'));
        chip.translateChar('0');
        chip.updateInstruction();
        // EXTEST latches the shifted bits onto the pins; the first bit went through to cell 0
        assertEquals('1', chip.getPins()[0].getState());
        assertEquals('0', chip.getPins()[1].getState());
    }
}
