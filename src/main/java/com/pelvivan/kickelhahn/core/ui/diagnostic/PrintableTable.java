/*
 * Builds a fixed-layout, read-only copy of a diagnostic table and turns it into a Printable. The
 * constructor takes cell and header rendering from the on-screen table through a
 * DelegatingCellRenderer and locks sizing, reordering and selection. createPrintable then swaps in
 * a new model: a pass column, a row-number column, then every source column. It sizes the columns
 * and briefly realizes the table in a tiny frame so getPrintable has a laid-out component to work
 * from.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import java.awt.Font;
import java.awt.print.Printable;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

final class PrintableTable extends JTable {

    /**
     * One renderer serves both cells and header, so printed text follows the source table's
     * rendering. With auto-resize off, the widths set in createPrintable are kept as given.
     */
    public PrintableTable(JTable nonprintable) {
        DelegatingCellRenderer renderer = new DelegatingCellRenderer(nonprintable);
        this.setAutoResizeMode(AUTO_RESIZE_OFF);
        this.setFont(new Font("Monospaced", Font.PLAIN, 12));
        this.setDefaultRenderer(Object.class, renderer);
        this.getTableHeader().setResizingAllowed(false);
        this.getTableHeader().setReorderingAllowed(false);
        this.getTableHeader().setDefaultRenderer(renderer);
        this.setCellSelectionEnabled(false);
        this.setRowSelectionAllowed(false);
        this.setColumnSelectionAllowed(false);
    }

    protected final Printable createPrintable(DiagnosticTableModel source, MessageFormat header,
            MessageFormat footer) {
        this.removeAll();
        // Two leading columns are added, index 0 for the pass result and index 1 for the row
        // number, so source column j lands at j + 2.
        setModel(new DefaultTableModel(source.getRowCount(), source.getColumnCount() + 2));
        for (int i = 0; i < source.getRowCount(); i++) {
            for (int j = 0; j < source.getColumnCount(); j++) {
                setValueAt(source.getValueAt(i, j), i, j + 2);
            }
        }

        for (int i = 0; i < source.getRowCount(); i++) {
            // Numbers start at one: source row 0 prints as "1".
            setValueAt(String.valueOf(i + 1), i, 1);
        }

        for (int i = 0; i < source.getRowCount(); i++) {
            // Rows without an expected value get an empty pass cell instead of YES or NO.
            if (!source.hasExpected(i)) {
                setValueAt("", i, 0);
            } else {
                setValueAt(source.isPassed(i) ? "YES" : "NO", i, 0);
            }
        }

        // The two fixed columns are 40 pixels wide; the data columns below get their width from
        // fitColumn.
        configureColumn(getColumnModel().getColumn(0), 40, new StringBuffer("Passed?"));
        configureColumn(getColumnModel().getColumn(1), 40, new StringBuffer("Nr."));
        for (int i = 0; i < source.getColumnCount(); i++) {
            fitColumn(getColumnModel().getColumn(i + 2), source.getColumnName(i));
        }

        // The table is shown in a frame before getPrintable is called.
        JFrame frame;
        (frame = new JFrame()).getContentPane().add(new JScrollPane(this));
        // pack lays the table out, and setSize(1, 1) then keeps the shown frame to a single pixel.
        frame.pack();
        frame.setSize(1, 1);
        frame.setVisible(true);

        Printable result = this.getPrintable(JTable.PrintMode.NORMAL, header,
                footer);
        frame.setVisible(false);

        // Remove the child components of the table.
        this.removeAll();

        return result;
    }

    /**
     * sizeWidthToFit sizes the column from its header cell; the resulting minimum width then
     * becomes the fixed width, and the header value is set through configureColumn.
     */
    private void fitColumn(TableColumn column, Object value) {
        column.sizeWidthToFit();
        configureColumn(column, column.getMinWidth(), value);
    }

    /**
     * Width is set both as preferred and as current so it applies at once, and resizing is turned
     * off so the printed layout stays as computed.
     */
    private static void configureColumn(TableColumn column, int width, Object headerValue) {
        column.setHeaderValue(headerValue);
        column.setResizable(false);
        column.setPreferredWidth(width);
        column.setWidth(width);
    }

}
