/*
 * Builds one SDR scan that expects A (1010) under mask C (1100) and compares it with a given TDO
 * value. Actual 9 (1001) matches 10 in the masked bits, so no difference is reported, while actual
 * 2 (0010) differs there. Texts are written most significant bit first.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScanInfoTest {

    private static ScanInfo result(String actualTdo) throws Exception {
        CommandList list = new CommandList();
        list.addCommand(SvfCommand.parse("SDR 4 TDI (5) TDO (A) MASK (C)"));
        list.refresh();
        ScanCommand scan = (ScanCommand) list.getCommand(0);
        return new ScanInfo(scan, scan.buildFullVector(), new BitVector(4, actualTdo));
    }

    @Test
    public void onlyBitsUnderTheMaskDecideAndTheRestShowAsX() throws Exception {
        // Expected 1010 under mask 1100: the two low bits are don't-care.
        ScanInfo passed = result("9");
        assertTrue(passed.isAllZero());
        assertEquals("10XX", passed.getExpectedText());
        assertEquals("1001", passed.getPatternText());

        assertFalse(result("2").isAllZero());
    }
}
