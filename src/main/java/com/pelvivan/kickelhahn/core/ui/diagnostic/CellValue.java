package com.pelvivan.kickelhahn.core.ui.diagnostic;

/**
 * Mutable view of one table cell; the model reuses a single instance for every cell.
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
