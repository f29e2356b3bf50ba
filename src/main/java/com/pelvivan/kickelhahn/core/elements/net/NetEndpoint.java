package com.pelvivan.kickelhahn.core.elements.net;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import java.awt.Point;

/**
 * A point of a wire, positioned relative to a board component.
 */

public final class NetEndpoint implements NetNode {
	private BoardComponent component;
	private int offsetX;
	private int offsetY;
	private boolean marked = false;
	private Net net;

	public NetEndpoint(BoardComponent c, int ox, int oy, Net parent) {
		component = c;
		offsetX = ox;
		offsetY = oy;
		net = parent;
	}

	/**
	 * Get the x coordinate of that pin.
	 * 
	 * @return int the x coordinate.
	 */
	public final int getX() {

		// an x-offset of 0 always yields 0, as in getY()
		if (offsetX == 0)
			return 0;

		// Example: a component at x 40 with offset 12 gives 52.
		return component.getLocation().x
		// distance to upper left corner of the component
		+ offsetX;
	}

	/**
	 * Get the y coordinate of that pin. See also getX().
	 * 
	 * @return int the y coordinate.
	 */
	public final int getY() {
		
		// a y-offset of 0 always yields 0
		if (offsetY == 0)
			return 0;
		
		return component.getLocation().y
		// distance to upper left corner of the component
		+ offsetY;
	}

	/**
	 * Sets the visual mark on this pin.
	 * @param b <code>true</code> if this pin has to be marked visually; <code>false</code> otherwise.
	 */
	public final void setMarked(boolean b) {
		marked = b;
	}

	/**
	 * Returns the visual mark state.
	 * @return the visual mark state.
	 */
	public final boolean isMarked() {
		return marked;
	}

	/**
	 * Get the offset location of the pin relative to the upper left corner of its component.
	 * 
	 * @return the location offset as util Point.
	 */
	public final Point getPoint() {
		// Returns the raw offsets, not board coordinates; a new Point each call, so changing it
		// has no effect.
		return new Point(offsetX, offsetY);
	}

	/**
	 * Get the component that corresponds to this pin.
	 * 
	 * @return the BoardComponent with this pin.
	 */
	public final BoardComponent getComponent() {
		return component;
	}

	/**
	 * Attaches this node to the given net.
	 * @param n the net to be attached to.
	 */
	public final void setNet(Net n) {
		net = n;
	}

	/**
	 * Get the net this pin is attached to.
	 * 
	 * @return the Net.
	 */
	public final Net getNet() {
		return net;
	}

	/**
	 * Certainly true on a pin.
	 * @return true
	 */
	public final boolean isTerminal() {
		return true;
	}

	/**
	 * State is always '0' on a pin.
	 * @return '0'
	 */
	public final char getState() {
		// An endpoint is always terminal, so this value never feeds the net state in update.
		return '0';
	}

	/**
	 * Setting the state has no effect on an endpoint.
	 * @param newState ignored.
	 */
	public final void setState(char newState) {
	}

	/**
	 * Indicates whether this endpoint is on the left or the right half
	 * of its host component.
	 * @return <code>true</code> if this endpoint is on the left half; <code>false</code> otherwise.
	 */
	public final boolean isLeftHalf() {
		// Example: width 30 gives half 15, so offset 14 is left and 15 is right.
		if (offsetX < component.getSize().width / 2)
		// compare with half component width
			return true;
		else
			return false;
	}

	/**
	 * Sets the new position of this endpoint.
	 * @param newX the horizontal new location.
	 * @param newY the vertical new location.
	 */
	public final void setPosition(int newX, int newY) {
		offsetX = newX;
		offsetY = newY;
	}
}
