package com.pelvivan.kickelhahn.core.formats.svf;

import java.util.StringTokenizer;

/**
 * Represents FREQUENCY command.
 */
public final class FrequencyCommand extends SvfCommand {
    private double frequency;

    protected FrequencyCommand(double frequency) {
        // Zero is allowed; only negative values are rejected.
        if (frequency < 0)
            throw new IllegalArgumentException("Invalid frequency: " + frequency);
        this.frequency = frequency;
    }

    protected FrequencyCommand(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        this.frequency = parseFrequency(tokens, handler);
    }

    /**
     * Utility function: convert frequency command to SVF string.
     *
     * @return Frequency command converted to string.
     */
    public final String toString() {
        return "FREQUENCY " + this.frequency + " HZ";
    }

    /**
     * Returns frequency.
     *
     * @return Positive number of frequency
     */
    public final double getFrequency() {
        return this.frequency;
    }

    /**
     * Parse frequency.
     *
     * @param tokens  String tokens.
     * @param handler Error handler
     */
    private static double parseFrequency(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        try {
            double f = Double.parseDouble(tokens.nextToken());
            if (f < 0)
                throw new NumberFormatException();
            // A missing HZ suffix is reported as unsupported rather than as an error.
            if (!tokens.hasMoreTokens() || !tokens.nextToken().equalsIgnoreCase("HZ"))
                handler.onUnsupported("FREQUENCY command doesn't has 'HZ' postfix");
            return f;
        } catch (NumberFormatException e) {
            handler.onError("invalid frequency specified:" + e.toString());
        }
        // Reached only when onError returns instead of throwing.
        return 0;
    }
}
