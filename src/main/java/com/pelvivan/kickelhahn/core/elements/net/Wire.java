package com.pelvivan.kickelhahn.core.elements.net;

import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Visualization of the connection between nodes of a net.
 * A wire consists of a start node, a sequence of bends, which are
 * {@link NetEndpoint}s signaling a change of the wire's direction,
 * and an end node.
 * 
 * @see Net
 * @see NetNode
 * @see NetEndpoint
 * 
 */
public final class Wire {
	private int[] xs, ys;
	private int[] outlineX, outlineY;
	private List points /* bendpoints */= new ArrayList();
	private Net net;
	private NetNode start, end;
	private boolean flipped = false;

	/**
	 * Constructs the wire between two nodes of a net.
	 * @param net the net this wire is part of.
	 * @param start the start node.
	 * @param end the end node.
	 * @param flipped <code>true</code> to keep the nodes in the given order;
	 * <code>false</code> to order them by the z-index of their components.
	 */
	public Wire(Net net, NetNode start, NetNode end, boolean flipped) {
		this.net = net;
		this.flipped = flipped;
		if (flipped) {
			this.start = start;
			this.end = end;
		} else {
			// Without flipping, the node on the lower z-index component becomes the start; equal
			// z-indices make end the start.
			this.start = ((start.getComponent().getIndex() < end.getComponent()
					.getIndex()) ? start : end);
			this.end = ((start.getComponent().getIndex() < end.getComponent()
					.getIndex()) ? end : start);
		}
	}

	/**
	 * Adds a bend to this wire.
	 * @param comp the component to which the bend belongs.
	 * @param x the x coordinate of the bend.
	 * @param y the y coordinate of the bend.
	 */
	public final void addBend(BoardComponent comp, int x, int y) {
		points.add(new NetEndpoint(comp, x, y, net));
	}

	/**
	 * Returns the bend list of this wire.
	 * @return the list of bends.
	 */
	public final List getBends() {
		return points;
	}

	/**
	 * Hittests a set of coordinates against a wire.
	 * @param x x coordinate to be hittested.
	 * @param y y coordinate to be hittested.
	 * @return <code>true</code> if the point is on the line between any 2
	 * points; <code>false</code> otherwise.
	 */
	public final boolean hitTest(int x, int y) {
		// Integer division: the zoom must be non-zero, and a fractional result is truncated.
		x /= net.getBoard().getZoom();
		y /= net.getBoard().getZoom();
		int x1 = start.getPoint().x, y1 = start.getPoint().y, x2, y2;
		// for all bends + 1 additional line from the last bend to the end
		for (int i = 0; i < getBends().size(); i++) {
			// A bend coordinate of 0 repeats the previous one, giving axis-aligned segments.
			if ((x2 = ((NetEndpoint) getBends().get(i)).getX()) == 0)
				x2 = x1;
			if ((y2 = ((NetEndpoint) getBends().get(i)).getY()) == 0)
				y2 = y1;
			// A point within 3 units of any segment counts as a hit.
			if (Line2D.ptSegDist(x1, y1, x2, y2, x, y) <= 3)
				return true;
			x1 = x2;
			y1 = y2;
		}
		// last statement has left x1, y1 to the last bend located
		// now test the segment from the last bend to the end pin
		if (Line2D.ptSegDist(x1, y1, end.getPoint().x, end.getPoint().y, x, y) <= 3)
			return true;

		return false;
	}

	/**
	 * Paints this wire in the color of the net state.
	 * @param g the graphics object to paint on.
	 * */
	public final void paint(Graphics g) {
		if (net.getDirty()) {
			g.setColor(CoreConstants.COLOR_DIRTY);
		} else {
			switch (net.getState()) {
			case '0':
				g.setColor(CoreConstants.COLOR_BLUE);
				break;
			case '1':
				g.setColor(CoreConstants.COLOR_GREEN);
				break;
			case 'Z':
				g.setColor(CoreConstants.COLOR_WHITE);
				break;
			default:
				g.setColor(CoreConstants.COLOR_RED);
			}
		}
		// Bends plus the end node; an unflipped wire also draws from its start node, one slot
		// more.
		int CONNECTION_POINTS = getBends().size() + 1;
		xs = new int[CONNECTION_POINTS];
		ys = new int[CONNECTION_POINTS];

		// A flipped wire does not include its start node, so its polyline begins at the first
		// bend.
		if (!flipped) {
			// additionally, a wire starts from its start pin
			CONNECTION_POINTS++;
			xs = new int[CONNECTION_POINTS];
			ys = new int[CONNECTION_POINTS];
			xs[0] = start.getPoint().x;
			ys[0] = start.getPoint().y;
		}

		// indexing for bends works 1:1, but 1 place ahead at end
		for (int i = 0; i < getBends().size(); i++) {
			xs[flipped ? i : (i + 1)] = ((NetEndpoint) getBends().get(i)).getX();
			ys[flipped ? i : (i + 1)] = ((NetEndpoint) getBends().get(i)).getY();
			// Marks are drawn as dots 5 pixels wide centred on the bend, but not while the net is
			// selected.
			if (((NetEndpoint) getBends().get(i)).isMarked() & !net.getSelected())
				g
						.fillOval((xs[flipped ? i : (i + 1)] - 2), (ys[flipped ? i : (i + 1)]
								- 2), 5, 5);
		}

		// a wire ends at its end pin
		xs[CONNECTION_POINTS - 1] = end.getPoint().x;
		ys[CONNECTION_POINTS - 1] = end.getPoint().y;

		if (net.getSelected())
			fillOutline(g, xs, ys, CONNECTION_POINTS);
		else
			g.drawPolyline(xs, ys, CONNECTION_POINTS);
	}

	/**
	 * Colorizes the wire outline.
	 * This method analyses a set of coordinates and fills its outline.
	 * @param g the graphics object to paint this wire.
	 * @param x an array of x-coordinates.
	 * @param y an array of y-cordinates.
	 * @param ptCount the number of points in the given set of coordinates.
	 */
	private void fillOutline(Graphics g, int[] x, int[] y, int ptCount) {
		g.setColor(CoreConstants.COLOR_YELLOW);
		// The outline runs forward along one side and back along the other, so slot pt pairs with
		// slot length-1-pt.
		outlineX = new int[ptCount * 2];
		outlineY = new int[ptCount * 2];
		// go through all points that make up this net
		for (int pt = 0; pt < y.length; pt++)
		// but leave out points with zero representation
			if (!(y[pt] == 0 | x[pt] == 0)) {
				if (pt + 1 >= x.length)
					// the last point closes both edges of the outline
					outlineX[outlineX.length - 1 - pt] = outlineX[pt] = x[pt];
				else if (x[pt] == x[pt + 1]) {
					// a vertical line - 2 points of the same x coordinate
					// - offset on both sides to form the outline edges
					int eps = y[pt + 1] > y[pt] ? -2 : 2;
					
					outlineX[pt] = x[pt] - eps;
					outlineX[outlineX.length - pt - 2] = x[pt] + eps;
					
					outlineX[pt + 1] = x[pt] - eps;
					outlineX[outlineX.length - 1 - pt] = x[pt] + eps;
				} else {
					// horizontal lines are handled at the y coordinates
					if (outlineX[pt] == 0)
						outlineX[pt] = x[pt];
					outlineX[pt + 1] = x[pt];
					if (outlineX[outlineX.length - 1 - pt] == 0)
						outlineX[outlineX.length - 1 - pt] = x[pt];
					outlineX[outlineX.length - pt - 2] = x[pt];
				}

				if ((pt + 1) >= y.length) {
					// the last point is offset depending on the direction
					// of the previous segment
					int eps = (pt > 0 && x[pt - 1] > x[pt]) ? -2 : 2;

					outlineY[pt] = y[pt] - eps;
					outlineY[outlineY.length - pt - 1] = y[pt] + eps;
				}

				else if (y[pt] == y[pt + 1]) {
					// a horizontal line - 2 points of the same y coordinate
					// - offset on both sides to form the outline edges
					int eps = (x[pt + 1] < x[pt]) ? -2 : 2;

					outlineY[pt] = y[pt] - eps;
					outlineY[outlineY.length - pt - 2] = y[pt] + eps;

					outlineY[pt + 1] = y[pt] - eps;
					outlineY[outlineY.length - 1 - pt] = y[pt] + eps;
				} else {
					// vertical lines are handled at the x coordinates
					if (outlineY[pt] == 0)
						outlineY[pt] = y[pt];
					outlineY[pt + 1] = y[pt];
					if (outlineY[outlineY.length - 1 - pt] == 0)
						outlineY[outlineY.length - 1 - pt] = y[pt];
					outlineY[outlineY.length - 1 - pt - 1] = y[pt];
				}
			}

		g.fillPolygon(outlineX, outlineY, ptCount * 2);
	}

	/**
	 * Returns the start node of this wire.
	 * @return the start node.
	 */
	public final NetNode getStart() {
		return start;
	}

	/**
	 * Returns the end node of this wire.
	 * @return the end node.
	 */
	public final NetNode getEnd() {
		return end;
	}
}
