/*
 * Draws the TAP state history as a bus-style band with the newest sample at the left, merging each
 * run of equal consecutive samples into one segment labelled with the state name. The samples are
 * state indices, and the constructor's lookup table turns them into names.
 */
package com.pelvivan.kickelhahn.core.ui.signal;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;

import java.awt.Graphics;
import java.awt.Rectangle;

@SuppressWarnings("serial")
final class TapStateRow extends SignalRow
{
	/** State names **/
	private String[] stateNames;
	
	public TapStateRow(String name, SignalContext context)
	{
		super(name, context);
		// Names are stored by each state's index rather than by array position, so the table does
		// not depend on the order of ALL_STATES.
		stateNames = new String[TapState.ALL_STATES.length];
		TapState state;
		for (int i = 0; i < stateNames.length; i++)
		{
			state = TapState.ALL_STATES[i];
			stateNames[state.index] = state.name;
		}
	}

	@Override
	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g); // fills the background

		int n = samples.length - unfilledCount;
		int index = head - 1;

		if (index < 0)
			index = samples.length - 1;

		// index is the sample being drawn and nextIndex is its older neighbour; both walk
		// backwards through the circular buffer.
		int nextIndex = index - 1;

		boolean first = true;
		int runLength = 0;
		// This head is the left x of the current segment and is separate from the buffer field of
		// the same name.
		int head = 0, w = context.getCellWidth();
		int t = 3, b = getHeight() - 3;
		int h = t + (b - t) / 2;
		int l = 0, r = 0;

		for (int col = 0; col < n; col++)
		{
			if (context.getSelectedIndex() == col)
			{
				g.setColor(HIGHLIGHT_COLOR);
				g.fillRect(col * w, 0, w, getHeight());
			}

			runLength++;

			// wrap to right end
			if (nextIndex < 0)
				nextIndex = samples.length - 1;

			// The run grows while the older sample matches, and the col + 1 < n test stops at the
			// last filled sample. Example: samples 5, 5, 3 (newest first) with w = 21 give a
			// 42-pixel segment for state 5, then a 21-pixel one for state 3.
			if (col + 1 < n && samples[index] == samples[nextIndex])
			{
				index = nextIndex;
				nextIndex--;
				continue;
			}

			int width = w * runLength;
			l = head + 3;
			r = head + width - 3;
			runLength = 0;

			g.setColor(LINE_COLOR);
			g.drawLine(l, t, r, t);
			g.drawLine(l, b, r, b);

			// Segments meet in slanted edges at mid height h; the newest segment has no left edge.
			if (!first)
			{
				g.drawLine(l, t, head, h);
				g.drawLine(l, b, head, h);
			}
			
			g.drawLine(r, t, r + 3, h);
			g.drawLine(r, b, r + 3, h);

			// draw label...
			// cliping needed to avoid overwriting adjacent cells
			Rectangle old = g.getClipBounds();
			g.setFont(context.getFont());
			g.setColor(TEXT_COLOR);
			g.setClip(old.intersection(new Rectangle(head, old.y, width - 1, old.height)));
			String s = stateNames[samples[index]];
			g.drawString(s, l, b - 3);
			g.setClip(old);

			first = false;
			head += width;
			index = nextIndex;
			nextIndex--;

		}
	}
}
