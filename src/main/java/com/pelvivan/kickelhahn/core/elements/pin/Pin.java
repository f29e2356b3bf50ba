package com.pelvivan.kickelhahn.core.elements.pin;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.logic.LogicNode;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * Represents a pin of a board component. Can be linked with a net and a
 * logic element.
 */
public class Pin implements NetNode {

	private BoardComponent board;
	private int kind;
	private int x;
	private int y;
	protected char storedValue;
	private String label;
	private boolean leftSide;
	private Net net;				// indicates net that PIN belongs to
	private LogicNode logicElement = null; 
	private boolean active = false;
	private boolean flagged = false;

	/**
	 * Constructs pin having location on the canvas.
	 * @param component the component this pin belongs to.
	 * @param pinFunction pin kind: 0 for terminal, 2 for tristate.
	 * @param x
	 * @param y
	 * @param label the name of the pin to be displayed near the cell.
	 * @param leftHalf if true pin points to the left
	 */
	public Pin(BoardComponent component, int pinFunction, int x, int y, 
			   String label, boolean leftHalf) {
		
		board = component;
		kind = pinFunction;
		this.x = x;
		this.y = y;
		this.label = label;
		leftSide = leftHalf;
		storedValue = 'X';
	}

	/**
	 * Constructs the pin without a location
	 * @param parent is a component this pin belongs to
	 * @param label
	 * @param leftHalf if true pin points to the left
	 */
	public Pin(BoardComponent parent, String label, boolean leftHalf) {
		board = parent;
		this.label = label;
		leftSide = leftHalf;
	}

	public void draw(Graphics g) {
		if ((g == null) || !board.getBoard().isVisible()) {
			return;
		}

		if ((g.getClipBounds() != null)  && !((g.getClipBounds())
				.intersects(getHitBounds()))) {
			return;
		}

		// Pin offsets are relative to the component, so the component location is added to get
		// board coordinates.
		int x = this.x + board.getLocation().x;
		int y = this.y + board.getLocation().y;

		g.setColor(java.awt.Color.black);

		int[] xpoints = new int[3];
		int[] ypoints = new int[3];

		// Kind 0 draws the arrow pointing toward the component; other kinds point it outward.
		if (kind == 0) {
			if (leftSide) {
				xpoints[0] = x - 10;
				xpoints[1] = x - 5;
				xpoints[2] = x - 10;
			} else {
				xpoints[0] = x + 31;
				xpoints[1] = x + 26;
				xpoints[2] = x + 31;
			}
		} else {
			if (leftSide) {
				xpoints[0] = x - 5;
				xpoints[1] = x - 10;
				xpoints[2] = x - 5;
			} else {
				xpoints[0] = x + 25;
				xpoints[1] = x + 30;
				xpoints[2] = x + 25;
			}
		}

		ypoints[0] = y + 15;
		ypoints[1] = y + 10;
		ypoints[2] = y + 5;
		g.fillPolygon(xpoints, ypoints, 3);
		g.setFont(BoardComponent.FONT_PLAIN);

		if (leftSide) {
			g.drawLine(x - 10, y + 10, x, y + 10);
			g.drawString(getLabel(), x + 2, y + 17);
		} else {
			g.drawLine(x + 19, y + 10, x + 30, y + 10);
			int sWidth = g.getFontMetrics().stringWidth(getLabel());
			// Right-hand labels end near x+18, so the text width is subtracted to right-align
			// them. Example: a 30-pixel label starts at x-12.
			g.drawString(getLabel(), x - 2 - sWidth + 20, y + 17);
		}

		drawHighlight(g);
	}

	protected final void drawHighlight(Graphics g) {
		if (active | flagged) {
			g.setColor(flagged ? Color.YELLOW : com.pelvivan.kickelhahn.core.CoreConstants.COLOR_LIGHT_BLUE);
			g.fillOval(x + board.getLocation().x + (leftSide ? -19 : 30),
					   y + board.getLocation().y + 6, 9, 9);
			g.setColor(Color.BLACK);
		}
	}

	public boolean hitTest(Point p) {
		// The hit area is a 15x10 box at the lead end, scaled by the board zoom. Example: at zoom
		// 2 it is 30x20.
		return new java.awt.Rectangle(getScreenX() + (new Double((leftSide ? -19
				: 25)
				* getComponent().getBoard().getZoom())).intValue(),
				getScreenY()
						+ ((new Double(5 * getComponent().getBoard().getZoom()))
								.intValue()), new Double(15
						* getComponent().getBoard().getZoom()).intValue(),
				new Double(10 * getComponent().getBoard().getZoom()) .intValue())
				.contains(p);
	}

	public final void repaintArea() {
		if ((getComponent() == null) || (getComponent().getBoard() == null)) {
			return;
		}

		getComponent().getBoard().repaint(getHitBounds());
	}

	public Point getPoint() {
		int xDapl = leftSide ? x - 10 : x + 30;
		int yDapl = y + 10;
		return new Point(xDapl + board.getLocation().x,
						 yDapl + board.getLocation().y);
	}

	/**
	 * Connects this pin with the net.
	 * @param net
	 */
	public final void setNet(Net net) {
		this.net = net;
	}

	public final Net getNet() {
		return net;
	}

	/**
	 * Kind 0 is a terminal; any other kind is treated as driving the net from its stored value.
	 */
	public boolean isTerminal() {
		return kind == 0 ? true : false;
	}

	public char getState() {
		// A terminal with a net reads the net state; otherwise it returns the stored value.
		if (isTerminal() && (getNet() != null)) {
			return getNet().getState();
		} else {
			return storedValue;
		}
	}

	public void setState(char state) {
		// A terminal passes the state to its logic element. A driving pin ignores the argument and
		// only asks its net to re-evaluate.
		if (isTerminal()) {
			applyToLogic(state);
		} else {
			pushToNet();
		}
	}

	/**
	 * Sets up link between pin and the logical element of actual topology of a board.
	 * @param logic
	 */
	public final void setLogicElement(com.pelvivan.kickelhahn.core.elements.logic.LogicNode logic) {
		logicElement = logic;

		// Terminals push their stored value into the new logic element, while driving pins read
		// their initial value from it. logic must be non-null.
		if (isTerminal()) {
			try {
				logic.setValue(storedValue);
			} catch (VariableException ex) {
				// Runs while the component is built, before it has a board.
				Logger.getLogger("main").warning(ex.getMessage());
			}
		} else {
			storedValue = logic.getValue();
		}
	}

	public void setStoredValue(char c) {
		storedValue = c;

		if (getNet() != null) {
			getNet().update(this);
		}
	}

	public final int getKind() {
		return kind;
	}

	public final boolean isLeftHalf() {
		return leftSide;
	}

	public final String getLabel() {
		return label;
	}

	public final int getX2() {
		return x;
	}

	public final int getY2() {
		return y;
	}

	public final BoardComponent getComponent() {
		return board;
	}

	public final com.pelvivan.kickelhahn.core.elements.logic.LogicNode getLogicElement() {
		return logicElement;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final void setFlagged(boolean z) {
		flagged = z;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean z) {
		active = z;
	}

	protected final void applyToLogic(char c) {
		if (getLogicElement() == null) {
			return;
		}

		// The logic element never receives 'Z' or an undriven 'U'; it is given 'X' instead.
		if (c == 'Z' || c == 'U') {
			c = 'X';
		}

		try {
			getLogicElement().setValue(c);
		} catch (VariableException ex) {
			getComponent().getBoard().getOwner().getApp().showWarning(ex);
		}
	}

	protected final void pushToNet() {
		if (getNet() != null) {
			getNet().update(this);
		}
	}

	protected final int getScreenX() {
		return new Double((x + getComponent().getLocation().x)
				* getComponent().getBoard().getZoom()).intValue();
	}

	protected final int getScreenY() {
		return new Double((y + getComponent().getLocation().y)
				* getComponent().getBoard().getZoom()).intValue();
	}

	protected final boolean isTristate() {
		return getKind() == 2 ? true : false;
	}

	/**
	 * A 30x30 box 5 pixels beyond the 20x20 cell, used for repainting and clip tests.
	 */
	protected final Rectangle getHitBounds() {
		return new Rectangle(x + getComponent().getX() - 5, y
				+ getComponent().getY() - 5, 30, 30);
	}
}
