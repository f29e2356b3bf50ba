package com.pelvivan.kickelhahn.core.formats.svf;

import java.util.StringTokenizer;

/**
 * A common SVF command wrapper.
 */
public abstract class SvfCommand {

    protected String text;

    /**
     * Shared handler that turns every reported problem into an SvfException.
     */
    protected final static ErrorHandler defaultHandler = new ThrowingErrorHandler();

    /**
     * Comment text attached to the command.
     */
    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Creates a new instance of <code>SvfCommand</code> object based on the specified line.
     *
     * @param line svf file line
     * @return svf command object
     * @throws com.pelvivan.kickelhahn.core.formats.svf.SvfException if the specified <code>line</code> is not a valid svf line
     */
    public static SvfCommand parse(String line) throws SvfException {
        return parseWith(line, defaultHandler);
    }

    /**
     * Creates a new instance of <code>SvfCommand</code> object based on the specified line.
     *
     * @param line         svf file line
     * @param errorHandler receives parse errors and notices of unsupported commands
     * @return svf command object
     */
    protected static SvfCommand parseWith(String line, ErrorHandler errorHandler) throws SvfException {

        SvfCommand command;

        StringTokenizer st;
        st = new StringTokenizer(line);
        // If the handler does not throw, the nextToken call below fails with
        // NoSuchElementException on a blank line.
        if (!st.hasMoreTokens()) {
            errorHandler.onError("No command specified: " + line);
        }

        String token;
        token = st.nextToken().trim();
        if (!st.hasMoreTokens()) {
            errorHandler.onError("Command has no parameters: " + line);
        }

        // PIOMAP is checked before the TAP commands so it never reaches their parser.
        if (token.equalsIgnoreCase("PIOMAP")) {
            errorHandler.onUnsupported("PIOMAP command is not supported");
            return null;
        }

        // TAP commands are tried first; null means the token was not a TAP command.
        command = TapCommand.parseTapCommand(token, st, errorHandler);
        if (command != null) {
            return command;
        }

        if (token.equalsIgnoreCase("ENDDR")) {
            return new EndStateCommand(st, false);
        }

        if (token.equalsIgnoreCase("ENDIR")) {
            return new EndStateCommand(st, true);
        }

        if (token.equalsIgnoreCase("HDR")) {
            return new ScanDataCommand(st, PaddingKind.headerDr, errorHandler);
        }

        if (token.equalsIgnoreCase("HIR")) {
            return new ScanDataCommand(st, PaddingKind.headerIr, errorHandler);
        }

        if (token.equalsIgnoreCase("TDR")) {
            return new ScanDataCommand(st, PaddingKind.trailerDr, errorHandler);
        }

        if (token.equalsIgnoreCase("TIR")) {
            return new ScanDataCommand(st, PaddingKind.trailerIr, errorHandler);
        }

        if (token.equalsIgnoreCase("FREQUENCY")) {
            return new FrequencyCommand(st, errorHandler);
        }

        errorHandler.onError("Unknown SVF command: " + token);
        return null;
    }
}
