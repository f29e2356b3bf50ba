/*
 * Renders the status column as the default label with a 20-pixel marker label on its left. The
 * marker shows a break row, a failed row, the current row or a scan result as text and color.
 * markerLabel is static and created in the static initializer, so every renderer shares it. A
 * Swing component has only one parent, so adding it to a panel takes it away from any other panel.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;

final class StatusCellRenderer extends JPanel implements TableCellRenderer {

    private SvfTableModel model;
    private static String currentMarker = ">";
    private static String emptyMarker = "";
    private static String unknownMarker = "?";
    private static String errorMarker = "!";
    private static String passMarker = "+";
    private static String failMarker = "X";
    private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
    protected static JLabel markerLabel;

    public StatusCellRenderer(JTable table) {
        super();

        setLayout(new BorderLayout());

        markerLabel.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY),
                BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        Dimension size = markerLabel.getPreferredSize();
        // Only the width is fixed at 20. The height keeps the label's preferred height.
        size.width = 20;
        markerLabel.setMinimumSize(size);
        markerLabel.setPreferredSize(size);
        markerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        markerLabel.setFont(markerLabel.getFont().deriveFont(Font.BOLD));

        add(markerLabel, BorderLayout.WEST);

        model = (SvfTableModel) table.getModel();
    }

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        defaultRenderer.setBackground(null);
        defaultRenderer.setForeground(null);
        JLabel label = (JLabel) defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The marker color is reset to the table's color first, so a color from an earlier row
        // does not carry over.
        markerLabel.setForeground(table.getForeground());

        int currentRow = model.getCurrentRow();
        int breakRow = model.getBreakRow();
        int errorRow = model.getFailedRow();
        if (row == currentRow) {
            label.setBackground(SvfTableModel.PASS_COLOR);
        }
        if (row == breakRow || row == errorRow) {
            // A scan result below overrides this fail color, because it is applied after.
            markerLabel.setForeground(SvfTableModel.FAIL_COLOR);
        }

        ScanInfo vector = model.getCommand(row);
        if (vector != null) {
            // Green when the ScanInfo is all zero, red otherwise, for the marker color.
            markerLabel.setForeground((vector.isAllZero() ? Color.GREEN : Color.RED));
        }

        // Text precedence: break "?", then error "!", then current ">", then the scan result "+"
        // or "X", else empty.
        if (breakRow == row) {
            markerLabel.setText(unknownMarker);
        } else if (errorRow == row) {
            markerLabel.setText(errorMarker);
        } else if (currentRow == row) {
            markerLabel.setText(currentMarker);
        } else if (vector != null) {
            markerLabel.setText((vector.isAllZero() ? passMarker : failMarker));
        } else {
            markerLabel.setText(emptyMarker);
        }

        // The shared marker is re-added on each call so that it sits in this panel, even if
        // another renderer has taken it.
        add(markerLabel, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);

        return this;
    }

    /**
     * Returns the shared label's laid-out width, which is 0 before layout.
     */
    public static int getMarkerWidth() {
        return markerLabel.getWidth();
    }

    static {
        // The static initializer runs before any constructor, so markerLabel is non-null when a
        // constructor styles it.
        markerLabel = new JLabel(StatusCellRenderer.emptyMarker);
    }
}
