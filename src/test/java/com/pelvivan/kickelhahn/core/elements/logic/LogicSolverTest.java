/*
 * Loads small AGM models from the classpath and checks that LogicSolver, given one input value at
 * a time through assign, reports the output the gate should give, the unknown value X included.
 */
package com.pelvivan.kickelhahn.core.elements.logic;

import static org.junit.Assert.assertEquals;

import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class LogicSolverTest {

    /**
     * The reader is closed as soon as the AgmFile constructor returns, so the model has to be read
     * completely there; the resources are decoded as US-ASCII.
     */
    static AgmFile read(String name) throws Exception {
        try (Reader reader = new InputStreamReader(LogicSolverTest.class.getResourceAsStream("/" + name),
                StandardCharsets.US_ASCII)) {
            return new AgmFile(reader);
        }
    }

    @Test
    public void andResolvesUnknownInputsBothWays() throws Exception {
        AgmFile agm = read("AND2.agm");
        LogicSolver solver = new LogicSolver(agm);
        // The indices are looked up by name, so the test does not depend on the order of the
        // variables in the file.
        int a = agm.getInputIndex("A");
        int b = agm.getInputIndex("B");
        int y = agm.getOutputIndex("Y");

        solver.assign('0', a); // 00
        assertEquals('0', solver.valueAt(y));
        solver.assign('1', a);
        solver.assign('1', b); // 11
        assertEquals('1', solver.valueAt(y));
        solver.assign('X', b); // 1X
        assertEquals('X', solver.valueAt(y));
        solver.assign('0', a); // 0X
        assertEquals('0', solver.valueAt(y));
        // Assigning A again must not reset B: with B still X the output goes back to X, not to a
        // value left over from the 11 case.
        solver.assign('1', a); // 1X again: B must still be unknown
        assertEquals('X', solver.valueAt(y));
    }

    @Test
    public void bufferFollowsItsInput() throws Exception {
        AgmFile agm = read("BUF1.agm");
        assertEquals("IN_A", agm.getInputName(0));
        assertEquals("OUT_Y", agm.getOutputName(0));
        LogicSolver solver = new LogicSolver(agm);
        int y = agm.getOutputIndex("OUT_Y");

        solver.assign('1', agm.getInputIndex("IN_A"));
        assertEquals('1', solver.valueAt(y));
        solver.assign('0', agm.getInputIndex("IN_A"));
        assertEquals('0', solver.valueAt(y));
    }
}
