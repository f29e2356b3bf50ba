/*
 * Draws the numbered header above the signal rows, with one bold label per clock cycle, where each
 * cycle spans two sample cells. Its size comes from the context's buffer size, cell width and row
 * height, so it lines up with the rows below.
 */
package com.pelvivan.kickelhahn.core.ui.signal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

@SuppressWarnings("serial")
final class ColumnHeader extends JPanel
{
	private SignalContext context;

	private Font font;
	
	/**
	 * Creates a column header panel.
	 * 
	 * @param context the signal context
	 */
	public ColumnHeader(SignalContext context)
	{
		this.context = context;
		
		setOpaque(true);
		setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, SystemColor.controlHighlight));

		this.font = context.getFont().deriveFont(Font.BOLD);
	}

	@Override
	public final Dimension getMinimumSize()
	{
		// The extra 10 pixels leave room past the last cell, and the height matches one signal
		// row.
		return new Dimension(context.getBufferSize() * context.getCellWidth() + 10, context.getRowHeight());
	}

	@Override
	public final Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

	@Override
	public final void paintComponent(Graphics g)
	{
		super.paintComponent(g); // fills the background

		g.setFont(font);

		int x = 0, h;
		h = getHeight() - 1;
		// Each label covers two cells: bufferSize 100 with cellWidth 21 draws 50 boxes, each 42
		// pixels wide, numbered 1 to 50.
		int dx = context.getCellWidth() * 2;
		int baseline = h - 3;
		for (int i = 0; i < context.getBufferSize() / 2; i++)
		{
			g.setColor(SystemColor.controlText);
			g.drawString(String.valueOf(i + 1), x + 3, baseline);
			g.setColor(SystemColor.control);
			g.draw3DRect(x, 0, dx - 1, h, true);
			x += dx;
		}
	}
}
