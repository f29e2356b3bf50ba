/*
 * Runs SVF commands through SvfExecutor against the TapManager and adds up the TCK clocks reported
 * to a result listener, so RUNTEST n TCK must give exactly n clocks, zero included.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import static org.junit.Assert.assertEquals;

import com.pelvivan.kickelhahn.core.manager.tap.TapManager;

import org.junit.Test;

public class SvfExecutorTest {

    private int clocks;

    /** Runs the commands from Run-Test/Idle and counts the TCK clocks they give. */
    private int clocksOf(String... commands) throws Exception {
        CommandList list = new CommandList();
        for (String command : commands) {
            list.addCommand(SvfCommand.parse(command));
        }
        TapManager.init();
        TapManager tap = TapManager.getInstance();
        tap.scanTms(new boolean[] {false});
        // clocks is a field shared by both calls, so it is cleared before each run.
        clocks = 0;
        tap.addResultListener((event, result) -> clocks += event.size());

        SvfExecutor executor = new SvfExecutor(list, tap, null);
        executor.start();
        executor.runUntil(-1);
        // The join is bounded, so a run that never ends cannot hang the test.
        executor.join(5000);
        return clocks;
    }

    @Test
    public void runTestGivesExactlyTheClocksAsked() throws Exception {
        assertEquals(10, clocksOf("RUNTEST 10 TCK"));
        assertEquals(0, clocksOf("RUNTEST 0 TCK"));
    }
}
