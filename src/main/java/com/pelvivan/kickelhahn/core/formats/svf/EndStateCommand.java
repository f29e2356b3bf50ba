package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import java.util.StringTokenizer;

/**
 * ENDIR, ENDDR commands.
 */
public final class EndStateCommand extends SvfCommand {

    private TapState state;
    protected boolean isIr;

    /**
     * This constructor is to create "canonical" SVF file.
     *
     * @param state     New state to set
     * @param isIr      True if ENDIR should be used, false means ENDDR.
     */
    public EndStateCommand(TapState state, boolean isIr) {
        this.isIr = isIr;
        this.state = state;
    }

    /**
     * Processes end state command.
     *
     * @param tokens  String tokenizer starting right after the ENDIR or ENDDR keyword.
     * @param isIr  True for ENDIR.
     */
    protected EndStateCommand(StringTokenizer tokens, boolean isIr) throws SvfException {
        this.isIr = isIr;

        // Read stable state
        this.state = TapStateParser.parseTapState(tokens.nextToken().trim());

        // Check that it's stable
        if (!this.state.isStable())
            throw new IllegalArgumentException("Only IRPAUSE, DRPAUSE, RESET and IDLE are permitted as stable state");
    }

    /**
     * Returns state after the scan.
     *
     * @return Stable state after the scan.
     */
    public final TapState getState() {
        return this.state;
    }

    /**
     * Utility function: convert end state command to SVF string.
     *
     * @return End state command converted to string.
     */
    public final String toString() {
        return (this.isIr ? "ENDIR" : "ENDDR") + " " + this.state;
    }
}
