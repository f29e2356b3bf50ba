package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import java.util.StringTokenizer;

/**
 * "RUNTEST" command.
 */
public final class RunTestCommand extends TapCommand {
    /**
     * Unset markers are -1 for counts and times and null for states. Every constructor path
     * replaces both null states before it returns.
     */
    protected TapState runState = null;
    protected TapState endState = null;
    protected int runCount = -1;
    protected boolean useScanClock = false;
    protected double minSeconds = -1;
    protected double maxSeconds = -1;

    /**
     * This constructor is to make possible to create "canonical" SVF file, if you need.
     *
     * @param runCount      Number of run clock cycles. -1 if not present.
     * @param useScanClock  True if SCK should be used instead of TCK.
     * @param minSeconds    Number of minimum seconds to run. -1 if not present.
     * @param maxSeconds    Number of maximum seconds to run. -1 if not present.
     * @param runState      Run state.
     * @param endState      Resulting state after this command.
     */
    public RunTestCommand(int runCount, boolean useScanClock,
                          double minSeconds, double maxSeconds, TapState runState, TapState endState) {

        this.runCount = runCount;
        this.useScanClock = useScanClock;
        this.minSeconds = minSeconds;
        this.maxSeconds = maxSeconds;
        this.runState = runState;
        this.endState = endState;

        // At least a clock count or a minimum time is required. For example, runCount -1 with
        // minSeconds 0.5 is accepted.
        if ((runCount < 0) && (minSeconds < 0))
            throw new IllegalArgumentException("One of the following should be specified: run count/minimum time");

        // A maximum time is only an upper bound on a minimum time, so a maximum without a minimum
        // is rejected.
        if ((minSeconds < 0) && (maxSeconds >= 0))
            throw new IllegalArgumentException("Minimum time should be specified together maximum time");

        // A missing run state defaults to IDLE. A missing end state then takes the run state, so
        // neither is null afterwards.
        if (this.runState == null)
            this.runState = TapState.IDLE;

        if (this.endState == null)
            this.endState = this.runState;
    }

    /**
     * Parses RUNTEST SVF command.
     */
    protected RunTestCommand(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        // Read run state
        if (tokens.countTokens() < 2)
            handler.onError("Insufficient number of parameters for RUNTEST command");

        // The first token is tried as a TAP state. If it does not parse, IDLE is used and this
        // token is kept as the number.
        String st1 = tokens.nextToken().trim();
        try {
            this.runState = TapStateParser.parseTapState(st1);
            // The next token is consumed only after a successful state parse. Either way st1 holds
            // the number and st2 becomes the word after it.
            st1 = tokens.nextToken().trim();
        } catch (SvfException ex) {
            this.runState = TapState.IDLE;
        }
        if (!runState.isStable())
            handler.onError("Only IRPAUSE, DRPAUSE, RESET and IDLE are permitted as run state");

        // Number of run clocks
        String st2 = null;
        if (tokens.countTokens() < 1)
            handler.onError("Insufficient number of parameters for RUNTEST command");
        st2 = tokens.nextToken().trim();
        // "n SEC" gives a minimum time. Any other word goes through the clock-count path, which
        // expects TCK or SCK.
        if (st2.equalsIgnoreCase("SEC"))
            this.minSeconds = parseSeconds(st1, st2, handler);
        else 
            parseRunCount(st1, st2, handler);

        // Check optionals
        parseOption(tokens, handler);
        // At most three optional clauses are read, such as a time, then MAXIMUM, then
        // ENDSTATE. Each call returns at once when no tokens remain.
        parseOption(tokens, handler);
        parseOption(tokens, handler);

        // endState is still null only when no ENDSTATE clause was read.
        if (this.endState == null)
            this.endState = this.runState;
    }

    /**
     * Returns number of clocks.
     *
     * @return Number of clocks, -1 means undefined
     */
    public final int getRunCount() {
        return this.runCount;
    }

    /**
     * Returns whether the clocks are SCK.
     *
     * @return True if SCK is used instead of TCK.
     */
    public final boolean isScanClock() {
        return this.useScanClock;
    }

    /**
     * Returns minimum number of seconds.
     *
     * @return Minimum number of seconds, -1 means that it is not used
     */
    public final double getMinSeconds() {
        return this.minSeconds;
    }

    /**
     * Returns maximum number of seconds.
     *
     * @return Maximum number of seconds, -1 means that it is not used
     */
    public final double getMaxSeconds() {
        return this.maxSeconds;
    }

    /**
     * Returns run state.
     *
     * @return Run state.
     */
    public final TapState getRunState() {
        return this.runState;
    }

    /**
     * Returns end state, when this command is finished.
     *
     * @return End state.
     */
    public final TapState getEndState() {
        return this.endState;
    }

    /**
     * Parse number of clocks.
     *
     * @param st1     First string containing number.
     * @param st2     Second string containing TCK/SCK.
     * @param handler Error handler
     */
    private void parseRunCount(String st1, String st2, ErrorHandler handler) throws SvfException {
        try {
            // A negative count is routed through the same error path as text that is not a number.
            this.runCount = Integer.parseInt(st1);
            if (this.runCount < 0)
                throw new NumberFormatException();
        } catch (NumberFormatException ex) {
            handler.onError("Invalid number of clock cycles specified:" + st1);
        }
        if (st2.equalsIgnoreCase("SCK")) {
            this.useScanClock = true;
        } else if (st2.equalsIgnoreCase("TCK")) {
            this.useScanClock = false;
        } else
            handler.onError("TCK or SCK should be specified after clock cycles");
    }

    /**
     * Parse optional statement.
     *
     * @param tokens  String tokens.
     * @param handler Error handler
     */
    private void parseOption(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        if (!tokens.hasMoreTokens()) return;

        String st = tokens.nextToken().trim();
        // ENDSTATE and MAXIMUM are matched case-insensitively, like TCK, SCK and SEC.
        if (st.equalsIgnoreCase("ENDSTATE")) {
            if (this.endState != null)
                handler.onError("Duplicate ENDSTATE statement");
            if (!tokens.hasMoreTokens())
                handler.onError("No end state specified");
            this.endState = TapStateParser.parseTapStateOrReport(tokens.nextToken().trim(), handler);
            if (!this.endState.isStable())
                handler.onError("Only IRPAUSE, DRPAUSE, RESET and IDLE are permitted as run state");
        } else if (st.equalsIgnoreCase("MAXIMUM")) {
            // MAXIMUM is accepted only after a minimum time has been read, so clause order
            // matters.
            if (this.minSeconds < 0)
                handler.onError("MAXIMUM cannon be specified without minimum number of seconds");
            if (this.maxSeconds >= 0)
                handler.onError("Duplicate MAXIMUM statement");
            this.maxSeconds = parseSeconds(tokens, handler);
            // For example, a minimum of 0.5 with a maximum of 0.2 is reported.
            if (this.maxSeconds < this.minSeconds)
                handler.onError("Maximum seconds is less than minimum seconds");
        } else {
            // An unrecognised word is taken as the number of an "n SEC" minimum time, but only
            // when no time has been read yet and another token follows.
            if ((this.minSeconds < 0) && tokens.hasMoreTokens()) {
                this.minSeconds = parseSeconds(st, tokens.nextToken(), handler);
                return;
            }
            handler.onError("Unknown statement: " + st);
        }
    }

    /**
     * Parse integer and time before SEC statement.
     *
     * @param tokens  String tokens.
     * @param handler Error handler
     * @return Number of seconds
     */
    private double parseSeconds(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        // Both the number and the SEC word must be present.
        if (tokens.countTokens() < 2)
            handler.onError("Insufficient number of parameters for specifying time");
        String s1 = tokens.nextToken().trim();
        String s2 = tokens.nextToken().trim();
        return parseSeconds(s1, s2, handler);
    }

    /**
     * Parse integer and time before SEC statement.
     *
     * @param st      Number first.
     * @param sec     Word SEC second.
     * @param handler Error handler
     * @return Number of seconds.
     */
    private static double parseSeconds(String st, String sec, ErrorHandler handler) throws SvfException {
        double s = 0.0;
        try {
            // parseDouble also accepts exponent forms such as "1E-3".
            s = Double.parseDouble(st);
            if (s < 0)
                throw new NumberFormatException();
        } catch (NumberFormatException ex) {
            handler.onError("Invalid number of seconds specified:" + st);
        }
        if (!sec.equalsIgnoreCase("SEC"))
            handler.onError("'SEC' expected, got:" + sec);
        return s;
    }

    /**
     * Utility function: convert run test command to SVF string.
     *
     * @return Run test command converted to string.
     */
    public final String toString() {
        String answer = "RUNTEST";
        // IDLE is left out because parsing defaults to it. ENDSTATE is left out when it equals the
        // run state, which matches the parse default.
        if (this.runState != TapState.IDLE)
            answer += " " + this.runState.name;
        if (this.runCount >= 0)
            answer += " " + this.runCount + (this.useScanClock ? " SCK" : " TCK");
        if (this.minSeconds >= 0)
            answer += " " + this.minSeconds + " SEC";
        if (this.maxSeconds >= 0)
            answer += " MAXIMUM " + this.maxSeconds + " SEC";
        if (this.endState != this.runState)
            answer += " ENDSTATE " + this.endState.name;

        return answer;
    }
}
