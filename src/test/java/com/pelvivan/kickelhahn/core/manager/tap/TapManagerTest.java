package com.pelvivan.kickelhahn.core.manager.tap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;

import org.junit.Before;
import org.junit.Test;

public class TapManagerTest {

    @Before
    public void setUp() {
        // Each test needs a fresh TAP in RESET, which the first walk below assumes; otherwise one
        // test's walk would carry over into the next.
        TapManager.init();
    }

    /**
     * The path mixes bits that keep the state (split into clocked runs) with bits that change it
     * (split into edges), and only the state-changing ones may move the TAP.
     */
    @Test
    public void scanTmsWalksTheTapStates() {
        TapManager tap = TapManager.getInstance();
        // RESET -1-> RESET -0-> IDLE -0-> IDLE -1-> DRSELECT -0-> DRCAPTURE -0-> DRSHIFT -0-> DRSHIFT
        tap.scanTms(new boolean[] {true, false, false, true, false, false, false});
        assertSame(TapState.DRSHIFT, tap.getState());
        // five ones reach Test-Logic-Reset from anywhere
        tap.scanTms(new boolean[] {true, true, true, true, true});
        assertSame(TapState.RESET, tap.getState());
    }

    @Test
    public void scanWithoutBoardGivesTdoAllFalse() {
        TapResult result = TapManager.getInstance().scan(
                new boolean[] {false, true, false, false, false}, new boolean[] {true, true, true, true, true});
        // With no board nothing drives TDO, so all five bits read back false; new boolean[5] is
        // that all-false array, the same length as the inputs.
        assertArrayEquals(new boolean[5], result.getValues());
    }
}
