package com.pelvivan.kickelhahn.core.formats.nl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The #BS and #CLUSTERS sections look their models up through the MainFrame's project manager,
 * so these netlists use only #NON-BS and #NETS, which need no MainFrame.
 */
public class NetlistParserTest {

    @Test
    public void parsesPartsAndNetsIntoDesign() throws Exception {
        // The parser gets no MainFrame. The part type "buffer" is written in lower case and still
        // counts as a buffer.
        Design design = new NetlistParser(null).parse(
                "! parts\n#NON-BS\nR1 : RESISTOR , Q1 : TRANSISTOR , B1 : buffer ;\n"
                + "#NETS\nN1 : R1.pin1 - Q1.pin1 - B1.pin1 ;\nN2 : R1.pin2 - Q1.pin2 ;\nN3 : Q1.pin3 - B1.pin2 ;\n");

        assertEquals(1, design.getResistors().size());
        // The transistor Q1 is counted as a three-pin component.
        assertEquals(1, design.getThreePinComponents().size());
        assertEquals(1, design.getBuffers().size());
        assertEquals(3, design.getComponentCount());
        assertEquals(3, design.getNets().size());
        // the net and the pins are linked both ways
        assertSame(design.getNetAt(0), design.getResistorAt(0).findNet("pin1").getNet());
        // N3 is at index 2, so nets are kept in the order they are written.
        assertSame(design.getNetAt(2), design.getBufferAt(0).findNet("pin2").getNet());
        // Q1 is declared in upper case and found as "q1", so the lookup ignores case.
        assertTrue(design.containsComponent("q1"));
    }

    @Test
    public void rejectsUnconnectedPin() throws Exception {
        try {
            // Both D1 pins are on N1 and R1.pin2 is on no net. The message names the pin with a
            // capital letter.
            new NetlistParser(null).parse("#NON-BS\nR1 : RESISTOR , D1 : DIODE ;\n#NETS\nN1 : R1.pin1 - D1.pin1 - D1.pin2 ;\n");
            fail("R1.pin2 is not connected");
        } catch (NetlistException e) {
            assertEquals("Pin2 of 'R1' must be connected", e.getMessage());
        }
    }
}
