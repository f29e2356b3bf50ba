package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * Modes of operation of TRST command.
 */
public final class TrstMode {
    /**
     * Mode ON.
     */
    public static final TrstMode ON = new TrstMode("ON");

    /**
     * Mode OFF.
     */
    public static final TrstMode OFF = new TrstMode("OFF");

    /**
     * Mode Z.
     */
    public static final TrstMode Z = new TrstMode("Z");

    /**
     * Mode ABSENT.
     */
    public static final TrstMode ABSENT = new TrstMode("ABSENT");

    /**
     * Collection of modes of operation.
     */
    public static final TrstMode[] values = {ON, OFF, Z, ABSENT};

    /**
     * Instances exist only as the four constants, so they can be compared by reference.
     */
    private final String label;

    /**
     * Sole constructor.
     *
     * @param label String for this mode, as it appears in string SVF
     */
    private TrstMode(String label) {
        this.label = label;
    }

    /**
     * Returns string representation of this mode.
     *
     * @return String representation of this mode.
     */
    public final String toString() {
        return this.label;
    }
}
