/*
 * Draws column headers as rotated text whose content follows the table's selected row. With no row
 * selected each header reads "<n> bit"; with a row selected it shows that row's bit name, with the
 * chip name and instruction added to the tooltip. A header is grey with no selection, blue for the
 * selected column, and the header colour otherwise. A single panel is reused for every column.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import com.pelvivan.common.ui.RotatedTextPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

final class TableHeaderRenderer extends DefaultTableCellRenderer {

    private RotatedTextPanel headerPanel = new RotatedTextPanel();

    private DiagnosticTableModel tableModel;

    public TableHeaderRenderer(JTable jtable) {
        headerPanel.setOpaque(true);
        // Fixed at 50 pixels tall to leave room for rotated bit names; the width stays at the
        // panel's own preference.
        headerPanel.setPreferredSize(new Dimension(headerPanel.getPreferredSize().width, 50));
        headerPanel.setFont(jtable.getTableHeader().getFont());
        headerPanel.setForeground(jtable.getTableHeader().getForeground());
        headerPanel.setBackground(jtable.getTableHeader().getBackground());
        headerPanel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        tableModel = (DiagnosticTableModel) jtable.getModel();
        CompoundBorder compoundborder = BorderFactory.createCompoundBorder(headerPanel
            .getBorder(), BorderFactory.createEmptyBorder(1, 0, 1, 0));
        headerPanel.setBorder(compoundborder);
    }

    /**
     * StringBuffer values from DelegatingCellRenderer are index-column captions and are shown as
     * given, without touching the tooltip or colour. All other columns take their text from
     * getHeaderText for the selected row.
     */
    public final Component getTableCellRendererComponent(JTable jtable,
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String s1;
        int i = jtable.getSelectedRow();
        if (value instanceof StringBuffer) {
            headerPanel.setText(value.toString());
            return headerPanel;
        }
        // With no selection the row index is -1, giving for example "5 bit" for column 5. Past the
        // selected row's length the text is empty.
        String s = tableModel.getHeaderText(i, column);
        headerPanel.setText(s);
        // The chip hint is added only for a real cell of a result that is not complete, and it
        // goes only into the tooltip, not the visible text.
        if (tableModel.hasCellAt(i, column) && !tableModel.isComplete(i)) {
            s1 = " (" + tableModel.getHintAt(i, column) + ", " + tableModel.getNoteAt(i, column) + ')';
            s += s1;
        }
        headerPanel.setToolTipText(s);
        if (jtable.getSelectedRow() < 0) {
            headerPanel.setForeground(Color.GRAY);
        } else if (jtable.getSelectedColumn() == column) {
            headerPanel.setForeground(Color.BLUE);
        } else {
            headerPanel.setForeground(jtable.getTableHeader().getForeground());
        }
        return headerPanel;
    }
}
