/*
 * Picks a renderer by position for a table whose first two columns are index columns and whose
 * remaining columns hold data. Header cells (row below zero) go to the table header's renderer and
 * data cells to the table's default Object renderer; in both cases the column index passed on is
 * shifted down by two so the delegate sees data-relative columns. Index cells in the first two
 * columns use a plain DefaultTableCellRenderer.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

final class DelegatingCellRenderer extends DefaultTableCellRenderer {

    private TableCellRenderer headerRenderer;

    private TableCellRenderer dataRenderer;

    private TableCellRenderer indexRenderer;

    public DelegatingCellRenderer(JTable jtable) {
    	dataRenderer = jtable.getDefaultRenderer(Object.class);
        headerRenderer = jtable.getTableHeader().getDefaultRenderer();
        indexRenderer = new DefaultTableCellRenderer();
    }

    public final Component getTableCellRendererComponent(JTable jtable,
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // JTable header rendering calls with a negative row, so this branch handles header cells.
        if (row < 0) {
            Component component;
            // Wrapping the text in a StringBuffer makes TableHeaderRenderer show it literally
            // instead of looking up bit names for a column that is not a data column.
            if (column < 2) {
                component = headerRenderer.getTableCellRendererComponent(jtable,
                    new StringBuffer(value.toString()), isSelected, hasFocus,
                    row, column);
            } else {
                // Data header: column 2 becomes column 0 for the delegate, matching the model's
                // bit index.
                component = headerRenderer.getTableCellRendererComponent(jtable,
                    value, isSelected, hasFocus, row, column - 2);
            }
            // Forced to black because TableHeaderRenderer otherwise greys or blues its text
            // depending on the selection.
            component.setForeground(Color.BLACK);
            return component;
        } else if (column < 2) {
            return indexRenderer.getTableCellRendererComponent(jtable, value,
                isSelected, hasFocus, row, column);
        } else {
            // Same shift for data cells: table column 2 is rendered as model column 0.
            return dataRenderer.getTableCellRendererComponent(jtable, value,
                isSelected, hasFocus, row, column - 2);
        }
    }
}
