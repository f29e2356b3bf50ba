/*
 * Renders each bit cell from its CellValue. Matching bits use the table font and colour,
 * mismatching bits are bold red, and bits flagged as the last bit of a chip get a blue right edge.
 * Null padding cells are painted light grey, and every cell in the selected row is drawn as
 * selected.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

final class FontCellRenderer extends DefaultTableCellRenderer {
	private Font normalFont;

	private Font boldFont;

	private Border markerBorder;

	public FontCellRenderer(JTable jtable) {
		normalFont = jtable.getFont();
		// Style 1 is Font.BOLD.
		boldFont = normalFont.deriveFont(1);

		setHorizontalAlignment(SwingConstants.CENTER);
		setBackground(jtable.getBackground());

		markerBorder = BorderFactory.createMatteBorder(0, 0, 0, 2, Color.BLUE);
	}

	@Override
    public final Component getTableCellRendererComponent(JTable t,
			Object obj, boolean selected, boolean focus,
			int row, int column) {
		// Clearing the stored colours makes the superclass fall back to the table's colours, so a
		// red foreground or grey background from the previous cell does not carry over.
		setBackground(null);
		setForeground(null);

		// ORing in the row test shows every cell of the selected row as selected, not only the
		// selected cell.
		JLabel label = (JLabel) super.getTableCellRendererComponent(t,
				obj, selected | (t.getSelectedRow() == row), focus,
				row, column);

		if (obj == null) {
			setBackground(Color.lightGray);
			return label;
		}

		CellValue cellValue = (CellValue) obj;
		if (cellValue.correct) {
			setFont(normalFont);
			setForeground(t.getForeground());
		} else {
			setFont(boldFont);
			setForeground(Color.red);
		}

		// The superclass sets a fresh border on each call, so wrapping it here does not pile up
		// borders across calls.
		if (cellValue.flagged) {
			label.setBorder(BorderFactory.createCompoundBorder(
					markerBorder, label.getBorder()));
		}

		return label;
	}
}
