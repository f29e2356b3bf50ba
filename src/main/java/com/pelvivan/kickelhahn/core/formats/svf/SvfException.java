/*
 * An IOException that carries an optional integer code: the message-only constructor stores -1,
 * and hasCode counts only non-negative codes as present.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import java.io.IOException;

public final class SvfException extends IOException {
    private int code;

    public SvfException(int code, String message) {
        super(message);

        this.code = code;
    }

    public SvfException(String message) {
        this(-1, message);
    }

    public final int getCode() {
        return code;
    }

    public final boolean hasCode() {
        return code >= 0;
    }
}
