package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import java.util.StringTokenizer;

/**
 * Represents STATE command - traverse TAP states.
 */
public final class StateCommand extends TapCommand {
    protected TapState[] states;
    protected TapState stableState;

    /**
     * Creates complete state command, asked by caller.
     *
     * @param states      States to traverse.
     * @param stableState Stable state
     */
    public StateCommand(TapState[] states, TapState stableState) {
        if (!stableState.isStable())
            throw new IllegalArgumentException("Only IRPAUSE, DRPAUSE, RESET and IDLE are permitted as stable state");

        // The caller's array is copied, so later changes to it do not affect this command.
        this.states = new TapState[states.length];
        System.arraycopy(states, 0, this.states, 0, states.length);
        this.stableState = stableState;
    }

    /**
     * Processes complete state command.
     *
     * @param tokens  String tokenizer starting right after the STATE keyword.
     * @param handler Error handler
     */
    protected StateCommand(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        // Read states
        this.states = new TapState[tokens.countTokens() - 1];
        // Every token except the last is a path state. The last token is the stable state read
        // below.
        for (int i = 0; i < this.states.length; ++i)
            this.states[i] = TapStateParser.parseTapStateOrReport(tokens.nextToken().trim(), handler);

        // Read stable state
        this.stableState = TapStateParser.parseTapStateOrReport(tokens.nextToken().trim(), handler);

        // Check that it's stable
        if (!this.stableState.isStable())
            handler.onError("Only IRPAUSE, DRPAUSE, RESET and IDLE are permitted as stable state");
    }

    /**
     * Returns stable state in the sequence.
     *
     * @return Stable state.
     */
    public final TapState getStableState() {
        return this.stableState;
    }

    /**
     * Returns single state from state sequence.
     *
     * @param i Index of the state to read.
     * @return State at index i.
     */
    public final TapState getState(int i) {
        return this.states[i];
    }

    /**
     * Returns count of states in the sequence.
     *
     * @return State count.
     */
    public final int getStateCount() {
        return this.states.length;
    }

    /**
     * Utility function: convert state command to SVF string.
     *
     * @return State command converted to string.
     */
    public final String toString() {
        String answer = "STATE ";
        for (int i = 0; i < this.states.length; ++i)
            answer += this.states[i].name + ' ';
        // The stable state is printed via toString, while path states use name.
        return answer + this.stableState;
    }
}
