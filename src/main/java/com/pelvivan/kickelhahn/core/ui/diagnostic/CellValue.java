package com.pelvivan.kickelhahn.core.ui.diagnostic;

/**
 * Mutable view of one table cell; the model makes a new instance for each cell it returns.
 */
final class CellValue {

    protected char character;

    protected boolean correct;

    protected boolean flagged;

    @Override
    public final String toString() {
        return String.valueOf(character);
    }
}
