/*
 * Renders each entry of the row-header list as a panel with a status mark and the row's label. The
 * mark is read from the table model at the same index: a green check for a passing test, a red X
 * for a failing one, and blank when the test has no expected data. One panel and its labels are
 * reused for every entry, so each call sets every piece it shows.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

final class RowStatusRenderer extends JPanel implements ListCellRenderer {
    private static String blankText = "";

    private static String checkText = "\u2713";

    private static String crossText = "X";

    /**
     * Per instance, so each renderer keeps its own label in its own panel.
     */
    protected JLabel statusLabel = new JLabel(blankText);

    private DiagnosticTableModel tableModel;

    private JLabel textLabel;

    /**
     * Takes its font and colours from the table header so the row header matches the column
     * header, and fixes the status column at 20 pixels wide.
     */
    public RowStatusRenderer(JTable jtable) {
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        textLabel = new JLabel();
        textLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 1));
        textLabel.setFont(jtable.getTableHeader().getFont());
        textLabel.setForeground(jtable.getTableHeader().getForeground());
        textLabel.setBackground(jtable.getTableHeader().getBackground());

        statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createMatteBorder(0, 0, 0, 1, Color.GRAY),
            BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        Dimension dimension = statusLabel.getPreferredSize();
        dimension.width = 20;
        statusLabel.setMinimumSize(dimension);
        statusLabel.setPreferredSize(dimension);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setFont(getFont().deriveFont(Font.BOLD));

        setLayout(new BorderLayout());
        add(statusLabel, BorderLayout.WEST);
        add(textLabel, BorderLayout.CENTER);

        // Requires the table's model to be a DiagnosticTableModel; the list index is used directly
        // as its row index.
        tableModel = (DiagnosticTableModel) jtable.getModel();
    }

    /**
     * The label text is the list value, the 1-based row number. The selection and focus arguments
     * are ignored, so selected entries look the same as others.
     */
    public final Component getListCellRendererComponent(JList jlist,
        Object value, int i, boolean selectedValue, boolean cellHasFocus) {
        textLabel.setText(value == null ? "" : value.toString());
        if (tableModel.hasExpected(i)) {
            if (tableModel.isPassed(i)) {
                statusLabel.setText(checkText);
                statusLabel.setForeground(Color.GREEN);
            } else {
                statusLabel.setText(crossText);
                statusLabel.setForeground(Color.RED);
            }
        } else {
            statusLabel.setText(blankText);
        }
        return this;
    }

}
