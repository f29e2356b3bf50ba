/*
 * Abstract Swing base for board elements that routes wires into lanes, scales its logical geometry
 * by the board's zoom and links to parent and child elements. Horizontal lanes start at -30 and
 * new ones open 5 further negative; vertical lanes start at +30 and open 5 further positive. Each
 * lane keeps the spans already placed in it, and assignment picks the first lane where a new span
 * overlaps none. reset returns all of this to the start state. setBoard must be called before the
 * pixel methods or getBounds.
 */
package com.pelvivan.kickelhahn.core.elements.board;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;

public abstract class BoardComponent extends JComponent {

	private BoardPanel board;

	private int offset = 0;

	/**
	 * Outermost horizontal lane opened so far; it only moves further negative until reset.
	 */
	private int horizontalMin = -30;

	private int verticalMax = 30;

	private int horizontalStart = -30;

	private int verticalStart = 30;

	/**
	 * Maps a lane offset to the list of spans in that lane. Each span is stored as a Line2D at x=0
	 * running from..to, so overlap can be tested with intersectsLine.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap horizontalLanes = new HashMap();

	@SuppressWarnings("rawtypes")
	private HashMap verticalLanes = new HashMap();

	protected int level = 0;

	private int index;

	// heirarchy circuit data
	protected BoardComponent parentElement = null;

	private BoardComponent childElement = null;

	protected Point anchor;

	public static Font FONT_BOLD = new Font("Arial", Font.BOLD, 12);
	public static Font FONT_PLAIN = new Font("Arial", Font.PLAIN, 12);

	public final void setBoard(BoardPanel board) {
		this.board = board;
	}

	/**
	 * Moves the offset 5 further negative and returns it, so the first call after reset gives -5.
	 */
	public final int stepOffset() {
		offset = offset - 5;
		return offset;
	}

	@SuppressWarnings("unchecked")
	public final int assignHorizontalLane(int from, int to) {
		if (from > to) {
			int temp = to;
			to = from;
			from = temp;
		}
		Line2D.Double line = new Line2D.Double(0, from, 0, to);
		if (horizontalLanes.isEmpty()) {
			// add to horizontal lines list
			List<Line2D.Double> lanes = new ArrayList<Line2D.Double>();
			lanes.add(line);
			horizontalLanes.put(new Integer(horizontalMin), lanes);
			horizontalStart = horizontalMin;
			return horizontalMin;
		}
		// For example, (10,50) on an empty map gets -30 and (60,80) also fits -30. Then (40,70)
		// overlaps, the scan fails and lane -35 is opened.
		for (int i = horizontalStart; i >= horizontalMin; i -= 5) {
			List<Line2D.Double> lanes = (List<Line2D.Double>) horizontalLanes
					.get(new Integer(i));
			boolean canAssign = true;
			for (int j = 0; j < lanes.size(); j++) {
				// Spans that touch at an endpoint also count as intersecting, so they cannot share
				// a lane.
				if (line.intersectsLine((Line2D) (lanes.get(j)))) {
					canAssign = false;
					break;
				}
			}
			if (canAssign) {
				lanes.add(new Line2D.Double(0, from, 0, to));
				horizontalLanes.put(new Integer(i), lanes);
				return i;
			}
		}
		// No existing lane fits, so a new one is opened 5 beyond the outermost.
		horizontalMin -= 5;
		List<Line2D.Double> lanes = new ArrayList<Line2D.Double>();
		lanes.add(line);
		horizontalLanes.put(new Integer(horizontalMin), lanes);
		return horizontalMin;
	}

	/**
	 * Same scheme as assignHorizontalLane, but lanes grow positive from +30 in steps of 5 and the
	 * scan runs upward from verticalStart to verticalMax.
	 */
	@SuppressWarnings("unchecked")
	public final int assignVerticalLane(int from, int to) {
		if (from > to) {
			int temp = to;
			to = from;
			from = temp;
		}
		Line2D.Double line = new Line2D.Double(0, from, 0, to);

		if (verticalLanes.isEmpty()) {
			// add to vertical lines list
			List<Line2D.Double> lanes = new ArrayList<Line2D.Double>();
			lanes.add(line);
			verticalLanes.put(new Integer(verticalMax), lanes);
			verticalStart = verticalMax;
			return verticalMax;
		}
		for (int i = verticalStart; i <= verticalMax; i += 5) {
			List<Line2D.Double> lanes = (List<Line2D.Double>) verticalLanes
					.get(new Integer(i));
			boolean canAssign = true;
			for (int j = 0; j < lanes.size(); j++) {
				if (line.intersectsLine((Line2D) (lanes.get(j)))) {
					canAssign = false;
					break;
				}
			}
			if (canAssign) {
				lanes.add(new Line2D.Double(0, from, 0, to));
				verticalLanes.put(new Integer(i), lanes);
				return i;
			}
		}
		verticalMax += 5;
		List<Line2D.Double> lanes = new ArrayList<Line2D.Double>();
		lanes.add(line);
		verticalLanes.put(new Integer(verticalMax), lanes);
		return verticalMax;
	}

	/**
	 * Records a span at a lane the caller chooses, with no overlap check, creating the lane if
	 * needed; the first span ever placed also sets where later scans start.
	 */
	@SuppressWarnings("unchecked")
	public final void addHorizontalSegment(int where, int from, int to) {
		if (horizontalLanes.isEmpty())
			horizontalStart = where;
		List<Line2D.Double> lanes = (List<Line2D.Double>) horizontalLanes
				.get(new Integer(where));
		if (lanes == null)
			lanes = new ArrayList<Line2D.Double>();
		lanes.add(new Line2D.Double(0, from, 0, to));
		horizontalLanes.put(new Integer(where), lanes);
	}

	/**
	 * Vertical counterpart of addHorizontalSegment.
	 */
	@SuppressWarnings("unchecked")
	public final void addVerticalSegment(int where, int from, int to) {
		if (verticalLanes.isEmpty())
			verticalStart = where;
		List<Line2D.Double> lanes = (List<Line2D.Double>) verticalLanes
				.get(new Integer(where));
		if (lanes == null)
			lanes = new ArrayList<Line2D.Double>();
		lanes.add(new Line2D.Double(0, from, 0, to));
		verticalLanes.put(new Integer(where), lanes);
	}

	public final int getHorizontalMin() {
		return horizontalMin;
	}

	public final int getVerticalMax() {
		return verticalMax;
	}

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final void setVerticalMax(int verticalMax) {
		this.verticalMax = verticalMax;
	}

	public abstract void paint(Graphics graphics);

	public abstract NetNode findNet(String name) throws NetLabel;

	public final BoardPanel getBoard() {
		return board;
	}

	/**
	 * Restores the initial offset and lane bounds, forgets every span and moves the component back
	 * to the origin.
	 */
	@SuppressWarnings("unchecked")
	public void reset() {
		offset = 0;
		horizontalMin = -30;
		verticalMax = +30;
		horizontalStart = -30;
		verticalStart = +30;
		horizontalLanes.clear();
		verticalLanes.clear();
		setLocation(0, 0);
	}

	public final int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String toString() {
		return getName();
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Logical size and location are multiplied by the board zoom and truncated by intValue, so
	 * height 15 at zoom 0.5 gives 7.
	 */
	public final int getPixelHeight() {
		return new Double(getSize().height
				* getBoard().getZoom()).intValue();
	}

	public final int getPixelWidth() {
		return new Double(getSize().width
				* getBoard().getZoom()).intValue();
	}

	public final int getPixelX() {
		return new Double(getLocation().x
				* getBoard().getZoom()).intValue();
	}

	public final int getPixelY() {
		return new Double(getLocation().y
				* getBoard().getZoom()).intValue();
	}

	public final BoardComponent getParentElement() {
		return parentElement;
	}

	public final BoardComponent getChildElement() {
		return childElement;
	}

	public final void setParentElement(BoardComponent parentElement) {
		this.parentElement = parentElement;
	}

	public final void setChildElement(BoardComponent childElement) {
		this.childElement = childElement;
	}

	public String getToolTipText(MouseEvent event) {
		return getName();
	}

	public final void setAnchor(int x, int y) {
		anchor = new Point(x, y);
	}

	/**
	 * Ignores rv and returns a new zoomed rectangle instead of filling the one passed in.
	 */
	public Rectangle getBounds(Rectangle rv) {
		return new Rectangle(getPixelX(), getPixelY(), getPixelWidth(),
				getPixelHeight());
	}
}
