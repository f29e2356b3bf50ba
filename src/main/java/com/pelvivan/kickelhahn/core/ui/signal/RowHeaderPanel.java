package com.pelvivan.kickelhahn.core.ui.signal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
final class RowHeaderPanel extends JPanel
{
	private SignalContext context;

	private Font font;

	private int selectedRow = -1;

	/**
	 * Creates a row header panel.
	 * 
	 * @param context the {@link SignalContext}
	 */
	public RowHeaderPanel(SignalContext context)
	{
		this.context = context;

		setOpaque(true);
		setBorder(BorderFactory.createLineBorder(SystemColor.controlHighlight));

		// The header font is the context's font in bold, taken once here, so a later font change
		// on the context does not reach it.
		this.font = context.getFont().deriveFont(Font.BOLD);
	}

	@Override
	public final Dimension getMinimumSize()
	{
		// Height is one row height per row, so it grows and shrinks with the number of rows; the
		// width stays fixed at 75 pixels.
		return new Dimension(75, context.getRowCount() * context.getRowHeight());
	}

	@Override
	public final Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

	/**
	 * Returns the row that is currently selected.
	 * 
	 * @return the selected row, or -1 if no row is selected
	 */
	public final int getSelectedRow()
	{
		return selectedRow;
	}

	/**
	 * Invoke this method to explicitly set the currently selected row.
	 * 
	 * @param selectedRow the selected row to set, or -1 to deselect all rows
	 */
	public final void setSelectedRow(int selectedRow)
	{
		this.selectedRow = selectedRow;
		repaint();
	}

	/**
	 * Returns the index of the row corresponding to the given y coordinate.
	 * 
	 * @param y the y coordinate
	 * @return the row index, or -1 if the y coordinate lies below the last
	 *         row
	 */
	public final int rowAt(int y)
	{
		int yy = y - getInsets().top;
		// With a row height of 20 and a top inset of 1, y = 45 gives (45 - 1) / 20 = row 2.
		int index = yy / context.getRowHeight();
		if (index >= context.getRowCount())
			index = -1;
		return index;
	}

	@Override
	public final void paintComponent(Graphics g)
	{
		super.paintComponent(g); // fills the background

		g.setFont(font);

		int w = getWidth() - 1, h;
		int y = h = context.getRowHeight();
		for (int row = 0; row < context.getRowCount(); row++)
		{
			if (row == selectedRow)
			{
				g.setColor(UIManager.getColor("List.selectionBackground"));
				// Each row occupies the band from y - h to y, so y is that row's bottom edge and
				// also the text baseline after subtracting 3.
				g.fillRect(0, y - h, w - 1, h - 1);
			}
			g.setColor(SystemColor.controlText);
			g.drawString(context.getRowName(row), 3, y - 3);
			g.setColor(SystemColor.control);
			g.draw3DRect(0, y - h, w - 1, h - 1, true);
			y += h;
		}
	}
}
