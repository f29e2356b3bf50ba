/*
 * Base for commands that drive the TAP: TRST, RUNTEST, SDR, SIR and STATE. The data field holds
 * the SvfState in effect just before the command, which CommandList's linkData fills in.
 * parseTapCommand maps a keyword to its subclass and returns null for other keywords, so
 * SvfCommand.parseWith goes on matching them.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import java.util.StringTokenizer;

/**
 * This class describes a JTAG command
 */
public abstract class TapCommand extends SvfCommand {
	
    protected SvfState data;

    public TapCommand() {
        this(null, new String());
    }

    public TapCommand(SvfState data, String line) {
        this.text = line;
        this.data = data;
    }

    /**
     * All current SVF data where this TAP commands is applied.
     */
    public final SvfState getData() {
        return data;
    }

    protected static TapCommand parseTapCommand(String token, StringTokenizer st, ErrorHandler errorHandler)
            throws SvfException {

        if (!st.hasMoreTokens()) {
            errorHandler.onError("No command parameters specified");
        }

        if (token.equalsIgnoreCase("TRST")) {
            // TRST reads only the next token as its mode.
            return new TrstCommand(st.nextToken().trim(), errorHandler);
        }

        if (token.equalsIgnoreCase("RUNTEST")) {
            return new RunTestCommand(st, errorHandler);
        }

        if (token.equalsIgnoreCase("SDR")) {
            return new ScanCommand(new ScanData(st, errorHandler), false);
        }

        if (token.equalsIgnoreCase("SIR")) {
            return new ScanCommand(new ScanData(st, errorHandler), true);
        }

        if (token.equalsIgnoreCase("STATE")) {
            return new StateCommand(st, errorHandler);
        }

        // PIO is reported to the handler; the default handler throws, and otherwise null is
        // returned, as for any other keyword.
        if (token.equalsIgnoreCase("PIO")) {
            errorHandler.onUnsupported("PIO command is not supported");
        }

        return null;
    }
}
