package com.pelvivan.kickelhahn.core.elements.net;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import java.awt.Point;

/**
 * A NetNode is a member of a Net.
 * Used to assemble the netlist (each net has a List of NetNodes).
 * A net can be in one of 5 states (shared by all NetNodes):
 * - ONE, HIGH
 * - ZERO, LOW
 * - UNKNOWN, unwatched, floating, still not set
 * - HIGH IMPEDANCE
 * - INDETERMINATE
 */
public interface NetNode {

	/**
	 * The component whose z-index orders a wire's ends and whose location positions endpoints.
	 */
	BoardComponent getComponent();

	/**
	 * Informs whether this node is terminating or passing by.
	 * Terminal nodes receive the state propagated by the net;
	 * non-terminal nodes determine it.
	 * @return <code>true</code> if this node is at the end of the netsegment;
	 * <code>false</code> if this node passes a signal along.
	 */
	boolean isTerminal();

	/**
	 * Iindicates whether this node is on the left half of the component.
	 * @return <code>true</code> if the node is on the left half of the component;
	 * <code>false</code> if the node is on the right half of the component.
	 */
	boolean isLeftHalf();

	/**
	 * Returns the signal state of this node.
	 * @return the node state.
	 */
	char getState();

	/**
	 * Sets the net state on this node.
	 * @param newState the state to be set on this node.
	 */
	void setState(char newState);

	/**
	 * Wire uses this point directly as a drawing coordinate for start and end nodes.
	 */
	Point getPoint();

	/**
	 * Called by Net.attach so the node points back to the net that owns it.
	 */
	void setNet(Net net);

	Net getNet();
	
}
