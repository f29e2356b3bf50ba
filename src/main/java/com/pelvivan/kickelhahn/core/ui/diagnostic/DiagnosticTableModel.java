/*
 * Table model over a list of TestResult rows, one per test, with one column per scan bit. The
 * column count is the longest row length seen since the last clear, so shorter rows leave trailing
 * cells null; hasCellAt tells real cells from those padding cells. The header and status renderers
 * read their per-row details through the same row index the table uses.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

final class DiagnosticTableModel extends AbstractTableModel {
    /**
     * Raw Vector holding only TestResult objects, which each accessor casts.
     */
    private Vector rows = new Vector();

    private int columnCount = 0;

    @Override
    public final int getRowCount() {
        return rows.size();
    }

    @Override
    public final int getColumnCount() {
        return columnCount;
    }

    @Override
    public final String getColumnName(int i) {
        return String.valueOf(i) + " bit";
    }

    // column name when no row is selected, otherwise the bit name of that row
    public final String getHeaderText(int j, int i) {
        if (j < 0) {
            return getColumnName(i);
        }
        TestResult testResult = (TestResult) rows.get(j);
        if (i >= testResult.getLength()) {
            return "";
        }
        return testResult.getInputAt(i);
    }

    /**
     * True only for an existing row and a bit index within that row's own length; -1 for either
     * index gives false, which is how an empty selection is detected.
     */
    public final boolean hasCellAt(int j, int i) {
        if (j >= 0 && j < getRowCount()) {
            if (i < 0) {
                return false;
            }
            if (i < ((TestResult) rows.get(j)).getLength()) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public final boolean isComplete(int j) {
        return ((TestResult) rows.get(j)).isComplete();
    }

    public final String getHintAt(int j, int i) {
        return ((TestResult) rows.get(j)).getHintAt(i);
    }

    public final String getNoteAt(int j, int i) {
        return ((TestResult) rows.get(j)).getNoteAt(i);
    }

    @Override
    public final CellValue getValueAt(int j, int i) {
        TestResult testResult = (TestResult) rows.get(j);
        // Padding cell past this row's length: returns null, which FontCellRenderer paints light
        // grey and writeCsv skips.
        if (i >= testResult.getLength()) {
            return null;
        }
        // A new CellValue for each cell, so a caller may keep it.
        CellValue cellValue = new CellValue();
        cellValue.correct = testResult.matchesAt(i);
        cellValue.flagged = testResult.isMarked(i);
        cellValue.character = testResult.getResponse().charAt(i);
        return cellValue;
    }

    public final boolean hasExpected(int j) {
        return ((TestResult) rows.get(j)).hasExpected();
    }

    public final boolean isPassed(int j) {
        return ((TestResult) rows.get(j)).isPassed();
    }

    /**
     * Resets the width too, so the next added row decides the column count from scratch.
     */
    protected final void clearRows() {
        columnCount = 0;
        rows.removeAllElements();
        fireTableStructureChanged();
    }

    /**
     * A full structure change, which rebuilds the columns, is fired only when a row widens the
     * table. For example, lengths 8 then 12 widen it and fire a structure change; adding 10
     * afterwards only fires a single row insert.
     */
    protected final void addRow(TestResult testResult) {
        rows.add(testResult);
        int nc = this.columnCount;
        this.columnCount = Math.max(this.columnCount, testResult.getLength());
        if (nc == this.columnCount) {
            fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
        } else {
            fireTableStructureChanged();
        }
    }

    /**
     * Returns null for out-of-range indices, including -1 when nothing is selected.
     */
    protected final TestResult getRow(int i) {
        if (i >= 0 && i <= rows.size() - 1) {
            return (TestResult) rows.get(i);
        }
        return null;
    }
}
