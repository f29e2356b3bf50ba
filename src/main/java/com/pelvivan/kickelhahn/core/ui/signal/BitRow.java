package com.pelvivan.kickelhahn.core.ui.signal;

import java.awt.Graphics;

@SuppressWarnings("serial")
final class BitRow extends SignalRow
{
	// display modes supported directly by this class: 
	protected boolean waveVisible = true;
	protected boolean valuesVisible = true;

	/**
	 * Creates a row of this class.
	 * 
	 * @param name the signal name
	 * @param context the signal context
	 */
	public BitRow(String name, SignalContext context)
	{
		super(name, context);
	}

	@Override
	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g); // fills the background

		int n = samples.length - unfilledCount;
		int index = head - 1;

		int l, r, t, b, w = context.getCellWidth();
		int head = 0;
		int prev_m = 0;
		// Centres a single digit within its cell.
		int offset = (w - context.getCharWidth()) / 2;

		t = 3;
		b = getHeight() - t;

		for (int i = 0; i < n; i++)
		{
			if (index < 0)
				index = samples.length - 1;
			int value = samples[index];
			// Low values are drawn at the bottom edge, high values at the top.
			int m = value == 0 ? b : t;

			l = head;
			r = head += w;

			if (context.getSelectedIndex() == i)
			{
				g.setColor(HIGHLIGHT_COLOR);
				g.fillRect(l, 0, w, getHeight());
			}

			if (waveVisible)
			{
				g.setColor(LINE_COLOR);
				g.drawLine(l, m, r, m);
				// A vertical edge joins the previous level; the first column has none before it.
				if (i > 0)
					g.drawLine(l, prev_m, l, m);
			}

			if (valuesVisible)
			{
				g.setFont(context.getFont());
				g.setColor(TEXT_COLOR);
				g.drawString(value == 0 ? "0" : "1", l + offset, b - 3);
			}

			prev_m = m;
			index--;
		}
	}

	/**
	 * Determines whether the signal wave is drawn.
	 * 
	 * @param visible is true or false
	 */
	public final void setWaveVisible(boolean visible)
	{
		waveVisible = visible;
	}

	/**
	 * Determines whether the sample values are drawn.
	 * 
	 * @param visible is true or false
	 */
	public final void setValuesVisible(boolean visible)
	{
		valuesVisible = visible;
	}
}
