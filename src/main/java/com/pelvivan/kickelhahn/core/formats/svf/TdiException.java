package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * A specific <code>Exception</code> that can be thrown when a TDI is expected but missing.
 */
public final class TdiException extends Exception {
	
    public TdiException(String text) {
        super(text);
    }
}
