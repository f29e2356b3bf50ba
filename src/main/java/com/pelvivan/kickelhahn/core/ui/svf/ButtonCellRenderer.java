/*
 * Renders a command cell of the SVF table as the default label, with its text color chosen by the
 * kind of command and its background highlighted on the model's current row. For the selected row
 * only, the label is placed into this panel beside a browse button, and the button is enabled
 * unless the model is read-only. Row state is read from the table's model, which must be an
 * SvfTableModel.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import com.pelvivan.kickelhahn.core.formats.svf.SvfCommand;
import com.pelvivan.kickelhahn.core.formats.svf.TapCommand;

final class ButtonCellRenderer extends JPanel implements TableCellRenderer {

    protected JButton browseButton = new JButton(" ... ");
    private SvfTableModel model;
    private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

    public ButtonCellRenderer(JTable table) {
        super();

        setLayout(new BorderLayout());

        browseButton = new JButton(" ... ");
        browseButton.setBorder(BorderFactory.createEtchedBorder());
        add(browseButton, BorderLayout.EAST);

        // The cast fails with a ClassCastException for any other model, and the model is captured
        // once here, so a model set on the table later is not seen.
        model = (SvfTableModel) table.getModel();
    }

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Clearing both colors makes the default renderer fall back to the table's colors instead
        // of colors set for an earlier cell.
        defaultRenderer.setBackground(null);
        defaultRenderer.setForeground(null);
        JLabel localLabel = (JLabel) defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Color localColor;
        // TapCommand is tested before SvfCommand, so a value that is both gets the control-text
        // color, not green.
        if (value instanceof TapCommand)
            localColor = SystemColor.controlText;
        else if (value instanceof SvfCommand)
            localColor = new Color(0, 160, 0);
        else
            localColor = Color.darkGray;

        localLabel.setForeground(localColor);

        int currentRow = model.getCurrentRow();
        // A negative current row means no row is current, so nothing is highlighted.
        if (currentRow >= 0 && row == currentRow) {
            localLabel.setBackground(SvfTableModel.PASS_COLOR);
        }

        browseButton.setEnabled(!model.isReadOnly());

        if (table.getSelectedRow() == row) {
            // The default renderer returns the same label each time, so this moves that one label
            // into the center instead of stacking labels.
            add(localLabel, BorderLayout.CENTER);
            return this;
        } else {
            return localLabel;
        }
    }

    /**
     * Gives the laid-out width, which stays 0 until the button has been laid out.
     */
    protected final int getButtonWidth() {
        return browseButton.getWidth();
    }

}
