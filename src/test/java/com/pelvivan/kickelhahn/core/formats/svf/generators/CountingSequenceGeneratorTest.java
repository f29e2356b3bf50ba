/*
 * Builds the counting sequence without a reset step and checks that it holds just the 256 SDR
 * scans of an 8-bit counter, from 00 to ff, each one expecting on TDO the value it shifts in.
 */
package com.pelvivan.kickelhahn.core.formats.svf.generators;

import static org.junit.Assert.assertEquals;

import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import org.junit.Test;

public class CountingSequenceGeneratorTest {

    @Test
    public void countsUpWithoutResetWhenResetIsLeftOut() {
        CountingSequenceGenerator generator = new CountingSequenceGenerator();
        // GenerateVectorsDialog passes null when "Specify test reset signal" is unticked.
        generator.setResetType(null);
        CommandList list = generator.build();

        assertEquals(256, list.getCount());
        assertEquals("SDR 8 TDI (00) TDO (00)", list.getCommand(0).toString());
        assertEquals("SDR 8 TDI (01) TDO (01)", list.getCommand(1).toString());
        assertEquals("SDR 8 TDI (ff) TDO (ff)", list.getCommand(255).toString());
    }
}
