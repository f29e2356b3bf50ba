/*
 * Checks how SvfParser reads commands, comments, TRST modes and RUNTEST clauses, and the error
 * messages it gives. Short texts are written to a temporary US-ASCII file and parsed by parseText;
 * files from the classpath go through SvfRoundTripTest.parse, and command lists are compared as
 * their toString texts through SvfRoundTripTest.commands.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import static com.pelvivan.kickelhahn.core.formats.svf.SvfRoundTripTest.commands;
import static com.pelvivan.kickelhahn.core.formats.svf.SvfRoundTripTest.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SvfParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CommandList parseText(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return new SvfParser(file).parseCommands();
    }

    @Test
    public void commandsSplitOverLinesOrSharingALineKeepTheirWordsAndOrder() throws Exception {
        CommandList split = parse("/fail-multiline.svf");
        // The command read over several lines comes back as one line of single-spaced words.
        assertEquals("SDR 8 TDI (a5) TDO (a5)", split.getCommand(0).toString());

        CommandList shared = parse("/fail-oneline-order.svf");
        // The line holding three SIR commands must give the same list as the three commands
        // written on separate lines, in the same order.
        assertEquals(commands(parseText("SIR 4 TDI (1);\nSIR 4 TDI (2);\nSIR 4 TDI (3);\n")),
                commands(shared));
        // the comment before the line belongs to its first command
        assertEquals("Several commands on one line are read in the order written", shared.getText(0));
    }

    @Test
    public void trstAbsentIsAcceptedOnlyAsTheFirstTrst() throws Exception {
        CommandList absent = parse("/fail-trst-absent.svf");
        assertEquals(TrstMode.ABSENT, ((TrstCommand) absent.getCommand(0)).mode);
        try {
            // TRST ABSENT after an earlier TRST is refused; the message counts lines from 1 and is
            // compared exactly, its trailing newline included.
            parseText("TRST OFF;\nTRST ABSENT;\n");
            fail("TRST ABSENT after TRST OFF");
        } catch (SvfException e) {
            assertEquals("Warning (line #2): TRST ABSENT is not allowed at this line\n", e.getMessage());
        }
    }

    @Test
    public void anUnknownCommandIsReportedWithItsLine() throws Exception {
        try {
            parseText("STATE IDLE;\n! comment\nSIRX 4 TDI (2);\n");
            fail("SIRX is no SVF command");
        } catch (SvfException e) {
            assertEquals("Error (line #3): Unknown SVF command: SIRX", e.getMessage());
        }
    }

    @Test
    public void runTestReadsAllItsClausesInAnyCase() throws Exception {
        // clock count, minimum time, MAXIMUM and ENDSTATE: the end state is the fourth clause
        RunTestCommand all = (RunTestCommand) parseText(
                "RUNTEST 100 TCK 1.0E-3 SEC MAXIMUM 1.0 SEC ENDSTATE DRPAUSE;\n").getCommand(0);
        assertEquals(100, all.getRunCount());
        // getMaxSeconds gives the MAXIMUM value of 1.0 SEC, not the 1.0E-3 SEC minimum time before
        // it.
        assertEquals(1.0, all.getMaxSeconds(), 0.0);
        assertEquals(TapState.DRPAUSE, all.getEndState());

        // SVF is case-insensitive, the MAXIMUM and ENDSTATE words too
        RunTestCommand lower = (RunTestCommand) parseText(
                "runtest 1.0e-3 sec maximum 1.0 sec endstate drpause;\n").getCommand(0);
        // This line has no TCK count and starts with the minimum time; the later clauses must
        // still be found.
        assertEquals(1.0, lower.getMaxSeconds(), 0.0);
        assertEquals(TapState.DRPAUSE, lower.getEndState());
    }

    /**
     * Passes when validate throws nothing: the second HIR takes the 8-bit TDI ff from the first
     * HIR, not 00 from HDR.
     */
    @Test
    public void aHeaderWithoutTdiReusesTheLastTdiOfItsOwnKind() throws Exception {
        // HIR gives a TDI as long as the one HDR gave, so the second HIR may leave it out
        parseText("HDR 8 TDI (00);\nHIR 8 TDI (ff);\nHIR 8;\n").validate();
    }
}
