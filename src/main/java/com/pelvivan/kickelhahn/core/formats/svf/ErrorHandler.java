package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * Receives parse errors and notices of unsupported commands.
 */
interface ErrorHandler {
	
    /**
     * May throw to abort parsing or return to let parsing continue.
     */
    void onUnsupported(String message) throws SvfException;

    void onError(String message) throws SvfException;
}
