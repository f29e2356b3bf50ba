package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * "TRST" command.
 */
public final class TrstCommand extends TapCommand {
    protected TrstMode mode;

    /**
     * This constructor is to allow create "canonical" SVF file.
     *
     * @param mode Mode value
     */
    public TrstCommand(TrstMode mode) {
        this.mode = mode;
    }

    /**
     * Parses TRST SVF command.
     */
    protected TrstCommand(String textLine, ErrorHandler handler) throws SvfException {
        // The text is compared case-insensitively against the TrstMode labels. mode is assigned
        // only when one matches.
        if (textLine.equalsIgnoreCase(TrstMode.ON.toString()))
            this.mode = TrstMode.ON;
        else if (textLine.equalsIgnoreCase(TrstMode.OFF.toString()))
            this.mode = TrstMode.OFF;
        else if (textLine.equalsIgnoreCase(TrstMode.Z.toString()))
            this.mode = TrstMode.Z;
        else if (textLine.equalsIgnoreCase(TrstMode.ABSENT.toString()))
            this.mode = TrstMode.ABSENT;
        else
            handler.onError("Unknown test reset mode: " + textLine);
    }

    /**
     * Returns mode of operation.
     *
     * @return The mode, a constant defined in TrstMode.
     */
    public final TrstMode getMode() {
        return this.mode;
    }

    /**
     * Utility function: convert trst command to SVF string.
     *
     * @return Trst command converted to string.
     */
    public final String toString() {
        // The mode label is written as it appears in SVF.
        return ("TRST " + this.mode.toString());
    }
}
