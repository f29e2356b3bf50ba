/*
 * Four fixed instances name the HDR, HIR, TDR and TIR padding commands; callers compare them with
 * ==, and toString returns the SVF keyword.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * Identifies a header or trailer padding command (HDR, HIR, TDR, TIR).
 */
public final class PaddingKind {
	
    public final static PaddingKind headerDr = new PaddingKind("HDR");
    public final static PaddingKind headerIr = new PaddingKind("HIR");
    public final static PaddingKind trailerDr = new PaddingKind("TDR");
    public final static PaddingKind trailerIr = new PaddingKind("TIR");
    
    private final String text;

    /**
     * The private constructor keeps the set of instances to the four constants above.
     */
    private PaddingKind(String text) {
        this.text = text;
    }

    public final String toString() {
        return text;
    }
}
