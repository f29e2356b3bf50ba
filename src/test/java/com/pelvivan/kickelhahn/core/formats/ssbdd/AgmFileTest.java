/*
 * Checks AgmFile parsing and BitSolver evaluation on small models given as text. The vector helper
 * turns a string of '0' and '1' into an XVector with one entry per input, and string turns a
 * solver's BitVector back into text with one character per variable.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import org.junit.Test;

public class AgmFileTest {

    @Test
    public void malformedVarLineFailsNamingTheLine() {
        String text = "MODE#  STRUCTURAL\n"
                + "VAR#   0:  (i_______)  A\n";
        try {
            new AgmFile(new StringReader(text));
            fail("malformed VAR# line accepted");
        } catch (AgmFormatException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("line 2:"));
        }
    }

    /** NAND as !A or !B: inverted nodes, a low edge to the next node and a high edge out. */
    @Test
    public void invertedNodesAreEvaluated() throws Exception {
        String text = "VAR#   0:  (i_______)  \"A\"\n"
                + "VAR#   1:  (i_______)  \"B\"\n"
                + "VAR#   2:  (_o______)  \"Y\"\n"
                + "GRP#   0:  BEG =    0, LEN =    2 -----\n"
                + "   0   0:  (I___)  (   1    0)  V =    0  \"A\"\n"
                + "   1   1:  (I___)  (   0    0)  V =    1  \"B\"\n";
        AgmFile agm = new AgmFile(new StringReader(text));
        BitSolver solver = new BitSolver(new AgmFile(agm));
        // For 10, A is 1, so the inverted node A goes low to node 1, where B is 0 and the inverted
        // B goes high, giving Y = 1; for 11 both inverted nodes go low and Y is 0. Index 2 is the
        // VAR# number of Y.
        BitVector y10 = solver.evaluate(vector("10")).getValues();
        BitVector y11 = solver.evaluate(vector("11")).getValues();
        assertEquals('1', y10.get(2));
        assertEquals('0', y11.get(2));
    }

    /** A buffer of a dynamic input: the input takes the value given to it at the next step. */
    @Test
    public void dynamicInputTakesItsValueAtTheNextStep() throws Exception {
        String text = "VAR#   0:  (i__d____)  \"A\"\n"
                + "VAR#   1:  (_o______)  \"Y\"\n"
                + "GRP#   0:  BEG =    0, LEN =    1 -----\n"
                + "   0   0:  (____)  (   0    0)  V =    0  \"A\"\n";
        BitSolver solver = new BitSolver(new AgmFile(new AgmFile(new StringReader(text))));
        // The output holds A and then Y. Giving 1 leaves both at 0; at the next step the 1 shows
        // on A and on Y, and the 0 given at that step shows one step later.
        assertEquals("00", string(solver.evaluate(vector("1")).getValues()));
        assertEquals("11", string(solver.evaluate(vector("0")).getValues()));
        assertEquals("00", string(solver.evaluate(vector("0")).getValues()));
    }

    private static String string(BitVector v) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < v.size(); i++) {
            s.append((char) v.get(i));
        }
        return s.toString();
    }

    private static XVector vector(String bits) {
        XVector v = new XVector(bits.length(), (byte) '0');
        for (int i = 0; i < bits.length(); i++) {
            v.set(i, (byte) bits.charAt(i));
        }
        return v;
    }
}
