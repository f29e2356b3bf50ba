package com.pelvivan.kickelhahn.core.elements.net;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.pin.OutputPin;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A Net is a collection of nodes that are connected by wires.
 * When a signal is applied to a NetNode then the propagate
 * method of the Net distributes the signal to the other (passive)
 * nodes.
 * This class defines a net - it does not extend java.awt.Component
 * thus it is not a visual element.
 * The visual representation (wire) is implemented by class Wire.
 */
public class Net {
	private List nodes = new ArrayList();
	private List wires = new ArrayList();
	private char state; // 0,1,U,Z,X
	private String name;
	private boolean selected;
	private boolean dirty;
	protected BoardPanel board;
	private boolean propagating = false;

	/**
	 * Constructs a net with the given name.
	 * 
	 * @param name the name of the net.
	 */
	public Net(String name) {
		this.name = name;
	}

	/**
	 * Constructs a net as copy of another net, sharing its nodes.
	 * @param disp the board panel to attach this instance to.
	 * @param src the net to be copied.
	 */
	public Net(BoardPanel disp, Net src) {
		this.name = src.getName();
		// The node objects are shared with the source net, and attach re-points each of them to
		// this copy.
		nodes.addAll(src.getNodes());
		this.attach(disp);
	}

	/**
	 * Attaches this net to a board panel, creates a wire from the first node
	 * to each other node and sets this net as parent to all nodes.
	 * 
	 * @param disp the board panel to attach this instance to.
	 */
	public void attach(BoardPanel disp) {
		board = disp;
		dirty = false;
		((NetNode) nodes.get(0)).setNet(this);

		for (int i = 1; i < nodes.size(); i++) {
			// Wires form a star from node 0; only the first wire orders its ends by z-index, later
			// ones keep node 0 as start.
			Wire newWire = new Wire(this, (NetNode) nodes.get(0),
					(NetNode) nodes.get(i), i > 1);
			wires.add(newWire);
			((NetNode) nodes.get(i)).setNet(this);
		}
		// The state starts as 'X' until update has computed it from the drivers.
		state = 'X';
		// A null source means every terminal node receives the computed state.
		update(null);
	}

	/**
	 * Marks this net as not connected or connected to the model.
	 * 
	 * @param dirty the visual state - <code>true</code> means disconnected.
	 */
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
		board.repaint();
	}

	/**
	 * Informs whether this net is connected to the model or not.
	 * 
	 * @return the dirty state.
	 */
	public final boolean getDirty() {
		return dirty;
	}

	/**
	 * Hittests the wires of this net against a set of coordinates.
	 * If any wire is hit, then <code>true</code> is returned.
	 * @param x the x coordinate to be hittested against.
	 * @param y the y coodinates to be hittested against.
	 * @return <code>true</code> if any wire of this net is hit;
	 * <code>false</code> otherwise.
	 */
	public final boolean hitTest(int x, int y) {
		for (int i = 0; i < wires.size(); i++) {
			if (((Wire) wires.get(i)).hitTest(x, y))
				return true;
		}
		return false;
	}

	/**
	 * Paints all wires of this net.
	 * @param g the graphics object to paint on.
	 * */
	public final void paint(Graphics g) {
		if (g != null && board.isVisible() && !board.getIgnoreRepaint()) {
			for (int i = 0; i < wires.size(); i++) {
				((Wire) wires.get(i)).paint(g);
			}
		}
	}

	/**
	 * Returns the bends of all wires of this net.
	 * @return the wire bends.
	 */
	public final List getPins() {
		List result = new ArrayList();
		for (int i = 0; i < wires.size(); i++) {
			result.addAll(((Wire) wires.get(i)).getBends());
		}
		return result;
	}

	/**
	 * Distributes the state to all passive nodes and sets its own state to the
	 * given value.
	 * 
	 * @param newState
	 *            one of the states '0', '1', 'U', 'Z', 'X'.
	 * @param source
	 *            the origin of the signal (NetNode).
	 */
	protected void propagate(char newState, NetNode source) {
		state = newState;
		board.repaint();

		for (int i = 0; i < nodes.size(); i++) {
			// Only terminal nodes are written to; non-terminal nodes are the ones the state was
			// computed from.
			if (((NetNode) nodes.get(i)).isTerminal()
			// the source node shall not receive a duplicate signal
			& nodes.get(i) != source)

				((NetNode) nodes.get(i)).setState(newState);
		}
	}

	/**
	 * Returns the net state - as distributed to all ternimals.
	 * @return the net state.
	 */
	public final char getState() {
		return state;
	}

	/**
	 * Iterates through all nodes of the net and sets it's state accordingly:
	 * If an output pin that is not enabled is found, the net is set to its value.
	 * If a non-terminal node is found with an other state then the net has to be 
	 * set to 'X'.
	 * If no non-terminal node is found, then the net has to be set to 'U'.
	 * Else the net is set to the state of the first found non-terminal node.
	 * 
	 * @param source the node that triggers this method call.
	 */
	public final void update(NetNode source) {
		// The flag stops re-entry: propagate calls setState on terminal nodes, which may call back
		// into update on this same net; without it that cycle would recurse without end.
		if (propagating)
			return;
		propagating = true;

		char expected = 'U';
		NetNode node;
		// The first output pin that is not enabled decides the state outright, even if other nodes
		// disagree; with no non-terminal node at all the result stays 'U'.
		for (int i = 0; i < nodes.size(); i++) {
			if (((node = (NetNode) nodes.get(i)) instanceof OutputPin
					&& !((OutputPin) node).isOutputEnabled())) {
				expected = ((OutputPin) node).getUnknownValue();
				break;
			}
			if (!node.isTerminal()) {
				if (expected == 'U') {
					expected = node.getState();
				} else
					if (expected != node.getState()) {
						// Two drivers with different states give 'X'; the rest of the nodes need
						// not be inspected.
						expected = 'X';
						break;
				}
			}
		}
		propagate(expected, source);

		propagating = false;
	}

	/**
	 * Returns the net name.
	 * @return the net name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Signals to highlight the net.
	 * @param selected <code>true</code> to select the net, <code>false</code> to deselect it. 
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
		board.repaint();
	}

	/**
	 * Returns whether the net is selected.
	 * @return <code>true</code> if the net is selected, <code>false</code> if not.
	 */
	public final boolean getSelected() {
		return selected;
	}

	/**
	 * Returns the board panel that this instance is attached to.
	 * @return the board panel instance.
	 */
	public final BoardPanel getBoard() {
		return board;
	}

	/**
	 * Shows the net name.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Returns all wires connected to this net. 
	 * 
	 * @return the wire list.
	 */
	public final List getWires() {
		return wires;
	}

	/**
	 * Moves pins from an old position to a new position.
	 * 
	 * @param c BoardComponent
	 * @param oldX int
	 * @param newX int
	 * @param leftHalf boolean
	 */
	public final void movePins(BoardComponent c, int oldX, int newX,
			boolean leftHalf) {
		// getPins builds a fresh list on every call, so this loop rebuilds it several times per
		// element; the bends themselves are shared, so setPosition changes the wires.
		for (int i = 0; i < getPins().size(); i++) {
			if (leftHalf) {
				if ((((NetEndpoint) getPins().get(i)).getPoint().x == oldX & ((NetEndpoint) getPins().get(i)).getComponent() == c)) {
					((NetEndpoint) getPins().get(i)).setPosition(newX,
							((NetEndpoint) getPins().get(i)).getPoint().y);
				}
			} else if ((((NetEndpoint) getPins().get(i)).getPoint().y == oldX & ((NetEndpoint) getPins().get(i)).getComponent() == c)) {
				((NetEndpoint) getPins().get(i)).setPosition(
						((NetEndpoint) getPins().get(i)).getPoint().x, newX);
			}
		}
	}

	/**
	 * Returns the number of nodes attached to this instance.
	 * @return the number of attached nodes.
	 */
	public final int getNodeCount() {
		return nodes.size();
	}

	/**
	 * Indicates whether this instance is equal to another net based on the
	 * name.
	 * A Net is equal to another Net if their names are equal.
	 * @param other the other net to be compared to.
	 * @return <code>true</code> if the other net equals this net.;
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Net))
			return false;
		// Equality uses only the name; a null name throws here, and hashCode is not overridden to
		// match.
		return name.equals(((Net) other).getName());
	}

	/**
	 * Returns all nodes of this net.
	 * @return the net node list.
	 */
	public final List getNodes() {
		return nodes;
	}

	/**
	 * Adds a node to this Net.
	 * This method does not attach the net to the node;
	 * this service is provided be {@link #attach(BoardPanel)},
	 * which is also called when cloning the net.
	 * @param node the net node to be added to this net
	 */
	public final void addNode(NetNode node) {
		nodes.add(node);
	}

	/**
	 * Returns the node referenced by the given index.
	 * @param id the index to reference to the node.
	 * @return the net node, or <code>null</code> if the index is out of range.
	 */
	public final NetNode getNode(int id) {
		// Out of range, including negative, gives null instead of an exception.
		if (id < 0 | id >= nodes.size())
			return null;
		return (NetNode) nodes.get(id);
	}

	/**
	 * Hittests against a point of a BoardComponent.
	 * @param p a point on a board component.
	 * @return <code>true</code> if a point of this net is hit; <code>false</code> otherwise.
	 */
	public final boolean hitTest(Point p) {
		return hitTest(p.x, p.y);
	}
}
