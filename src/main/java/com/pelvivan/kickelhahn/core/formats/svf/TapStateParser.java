package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;

/**
 * Maps SVF state names to TapState constants; matching ignores case, so "idle", "IDLE" and "Idle"
 * all give TapState.IDLE.
 */
final class TapStateParser {
    /**
     * Parses given string for TAP state description and returns respective TAP
     * state.
     * 
     * @param stateName
     *            a string to parse.
     * @return parsed TAP state.
     * @throws SvfException
     *             if TAP state name is not recognized.
     */
    public static TapState parseTapState(String stateName) throws SvfException {
        // A null stateName throws NullPointerException here instead of SvfException; callers must
        // pass a non-null string.
        if (stateName.equalsIgnoreCase(TapState.RESET.name)) {
            return TapState.RESET;
        } else if (stateName.equalsIgnoreCase(TapState.IDLE.name)) {
            return TapState.IDLE;
        } else if (stateName.equalsIgnoreCase(TapState.DRSELECT.name)) {
            return TapState.DRSELECT;
        } else if (stateName.equalsIgnoreCase(TapState.DRCAPTURE.name)) {
            return TapState.DRCAPTURE;
        } else if (stateName.equalsIgnoreCase(TapState.DRSHIFT.name)) {
            return TapState.DRSHIFT;
        } else if (stateName.equalsIgnoreCase(TapState.DREXIT1.name)) {
            return TapState.DREXIT1;
        } else if (stateName.equalsIgnoreCase(TapState.DRPAUSE.name)) {
            return TapState.DRPAUSE;
        } else if (stateName.equalsIgnoreCase(TapState.DREXIT2.name)) {
            return TapState.DREXIT2;
        } else if (stateName.equalsIgnoreCase(TapState.DRUPDATE.name)) {
            return TapState.DRUPDATE;
        } else if (stateName.equalsIgnoreCase(TapState.IRSELECT.name)) {
            return TapState.IRSELECT;
        } else if (stateName.equalsIgnoreCase(TapState.IRCAPTURE.name)) {
            return TapState.IRCAPTURE;
        } else if (stateName.equalsIgnoreCase(TapState.IRSHIFT.name)) {
            return TapState.IRSHIFT;
        } else if (stateName.equalsIgnoreCase(TapState.IREXIT1.name)) {
            return TapState.IREXIT1;
        } else if (stateName.equalsIgnoreCase(TapState.IRPAUSE.name)) {
            return TapState.IRPAUSE;
        } else if (stateName.equalsIgnoreCase(TapState.IREXIT2.name)) {
            return TapState.IREXIT2;
        } else if (stateName.equalsIgnoreCase(TapState.IRUPDATE.name)) {
            return TapState.IRUPDATE;
        } else {
            // Any name not equal, ignoring case, to one of the sixteen states listed above lands
            // here, including an empty string.
            throw new SvfException("Unknown TAP state: " + stateName);
        }
    }

    /**
     * Parses given string for TAP state description and returns respective TAP
     * state. If string is not recognized as TAP state, reports parse error with
     * given error handler.
     * 
     * @param stateName
     *            a string to parse.
     * @param errorHandler
     *            error handler to report parse errors.
     * @return a parsed TAP state or {@code null} if string is not TAP state
     *         name.
     */
    public static TapState parseTapStateOrReport(String stateName,
            ErrorHandler errorHandler) throws SvfException {
        // Turns the unknown-name exception into a report through the handler, so the caller gets
        // null and must check for it before use.
        try {
            return parseTapState(stateName);
        } catch (SvfException e) {
            // Only the message is passed on; the exception's code is dropped.
            errorHandler.onError(e.getMessage());
            return null;
        }
    }
}
