package com.pelvivan.kickelhahn.core.ui.signal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * This panel is used to show signal rows.
 */
@SuppressWarnings("serial")
final class SignalRowsPanel extends JPanel
{
	/** Required Context **/
	private SignalContext context;

	/**
	 * Creates a signal row panel. It has no layout manager; the rows are
	 * stacked vertically by doLayout.
	 * 
	 * @param context the signal context
	 */
	public SignalRowsPanel(SignalContext context)
	{
		this.context = context;
		// With no layout manager, doLayout below is the only thing that sizes the rows.
		setLayout(null);
		setBackground(Color.WHITE);
	}

	/**
	 * A convenience method that casts the child at the given index to a 
	 * SignalRow.
	 * 
	 * @param row the row to return
	 * @return the row
	 */
	public final SignalRow getRow(int row)
	{
		return (SignalRow) getComponent(row);
	}

	/**
	 * Returns the minimum size.
	 */
	@Override
	public final Dimension getMinimumSize()
	{
		// One cell per buffered sample, plus 3 pixels of margin in each direction.
		return new Dimension(context.getBufferSize() * context.getCellWidth() + 3,
				context.getRowCount() * context.getRowHeight() + 3);
	}

	@Override
	public final Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

	@Override
	public final void doLayout()
	{
		// Rows start at this panel's own origin, and each row takes the full panel width.
		int x = 0, y = 0, w = getWidth();

		for (int i = 0; i < getComponentCount(); i++)
		{
			Component c = getComponent(i);
			c.setBounds(x, y, w, context.getRowHeight());
			y += context.getRowHeight();
		}
	}
}
