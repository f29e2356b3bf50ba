/*
 * Boundary pin that always counts as terminal, so update captures the net's state into its scan
 * cell and advance drives the logic element rather than the net. It draws a single arrow whose tip
 * points toward the cell.
 */
package com.pelvivan.kickelhahn.core.elements.pin;

import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.bschip.ScanCellListener;

import java.awt.Graphics;
import java.awt.Point;

public final class InputPin extends BoundaryPin {
	public InputPin(BoundaryScanChip owner, String name, int kind, boolean half,
			int xDapl, int yDapl, char initialValue, ScanCellListener successor) {
		super(owner, name, kind, half, xDapl, yDapl, initialValue, successor);
	}

	@Override
	protected final void drawLeads(Graphics g, int x, int y) {
		drawArrow(g, isLeftHalf(), 5, isLeftHalf() ? x - 5 : x + 25, y + 10);
	}

	@Override
	public final Point getPoint() {
		int xDapl = isLeftHalf() ? getX2() - 10 : getX2() + 30;
		int yDapl = getY2() + 10;
		return new Point(xDapl + getComponent().getLocation().x,
				yDapl
				   + getComponent().getLocation().y);
	}

	@Override
	public final boolean isTerminal() {
		// Fixing this to true ignores inputMode, so a drive change from a controlling pin never
		// makes this pin stop reading its net.
		return true;
	}
}
