package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * Throws an exception if <code>onUnsupported</code> or <code>onError</code> is called.
 */
final class ThrowingErrorHandler implements ErrorHandler {
	
    /**
     * Every error aborts parsing.
     */
    public final void onError(String text) throws SvfException {
        throw new SvfException(text);
    }

    /**
     * Unsupported commands are treated the same as errors.
     */
    public final void onUnsupported(String text) throws SvfException {
        throw new SvfException(text);
    }
}
