package com.pelvivan.kickelhahn.core.elements.pin;

import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.bschip.ScanCellListener;
import com.pelvivan.kickelhahn.core.elements.board.BoardItem;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.SwitchPinIndicator;
import com.pelvivan.kickelhahn.core.formats.bsdl.BoundaryCell;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a boundary pin.
 *
 */
public class BoundaryPin extends Pin implements ScanCellListener, BoardItem {
	private int highlight = 0;
	
	private char displayValue;			// value shown while highlighted
	private char initialValue;
	private char latchedValue;			// value latched on update
	private char currentValue;			// value held in the scan cell

	private BoundaryCell bsdlInfo;      // contains parameters of BSDL

	// reference to the successor in the scan chain
	protected ScanCellListener nextCell;

	private int index = -1;
	private boolean enabled;
	private boolean locked;

    private char defaultValue = ('1');
	private char unknownValue = ('U');

	private boolean latched = false;
	private boolean inputMode = true;

	private boolean outputEnabled = true;

	// pins whose output drive is controlled by this pin
	protected List linkedPins = new ArrayList();

	private Font boldFont;
	private Font plainFont;

	private int multiplier = 1;
	private boolean overlay = false;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the chip that contain this pin
	 * @param label
	 * @param kind
	 * @param half
	 * @param xDapl
	 * @param yDapl
	 * @param initialValue
	 * @param successor
	 */
	public BoundaryPin(BoundaryScanChip parent, String label, int kind, 
	                   boolean half, int xDapl, int yDapl,
	                   char initialValue, ScanCellListener successor) {
		super(parent, kind, xDapl, yDapl, label, half);
		nextCell = successor;
		this.initialValue = initialValue;
		reset();
	}

	/**
	 * Captures the value of this pin into its scan cell and continues with the
	 * next cell of the chain.
	 */
	public final void update() {
		// Input-mode pins capture the net state, with 'Z' stored as 'X'; output-mode pins capture
		// their own stored value. With no net the cell keeps its old content.
		if (isTerminal()) {
			if (getNet() != null) {
				if (getNet().getState() == 'Z') {
					currentValue = 'X';
				} else {
					currentValue = getNet().getState();
				}
			}
		} else {
			currentValue = storedValue;
		}

		refresh();

		// Recursion along nextCell visits the rest of the chain, so calling this on the first cell
		// captures every cell.
		if (nextCell != null) {
			nextCell.update();
		}
	}

	/**
	 * Shifts the new value in and returns the value shifted out.
	 * 
	 * @param shiftIn
	 *            new value that is shifted in.
	 * 
	 * @return the value shifted out of the end of the chain.
	 */
	public final char translate(char shiftIn) {
		// Each cell passes its old value to its successor, so the value returned is whatever
		// leaves the last cell. Example: chain A=0,B=1 shifted with '1' becomes A=1,B=0 and
		// returns '1'.
		char shiftOut = currentValue;
		currentValue = shiftIn;
		repaintArea();

		if (nextCell != null) {
			return nextCell.translate(shiftOut);
		} 
		
		return shiftOut;
	}

	/**
	 * Latches the scan cell value and drives it to the logic element or the
	 * net.
	 */
	public final void advance() {
		// The cell value is copied to the latch before it is driven, so getState in latched mode
		// sees the new value.
		latchedValue = currentValue;

		if (isTerminal()) {
			// getState gives the latch only while latched (a test instruction); otherwise the core
			// keeps reading the pin itself.
			applyToLogic(getState());
			// Only terminal pins update the output drive of their linked pins.
			propagateLinked();
		} else {
			pushToNet();
		}

		refresh();

		if (nextCell != null) {
			nextCell.advance();
		}
	}

	/**
	 * Draws the pin together with its scan cell.
	 */
	@Override
	public final void draw(Graphics g) {
		if ((g == null) || !getComponent().getBoard().isVisible()
				|| getComponent().getBoard().getIgnoreRepaint()) {
			return;
		}

		// Skips drawing when the clip area does not reach this cell.
		if ((g.getClipBounds() != null)
				&& !((g.getClipBounds())
				.intersects(getHitBounds()))) {
			return;
		}

		// Fonts are derived once from the first Graphics and reused for later repaints.
		if (boldFont == null) {
			boldFont = g.getFont().deriveFont(Font.BOLD);
		}

		if (plainFont == null) {
			plainFont = g.getFont().deriveFont(Font.PLAIN);
		}

		int x = getX2() + getComponent().getLocation().x ;
		int y = getY2() + getComponent().getLocation().y ;

		g.setColor(java.awt.Color.black);

		// Locked pins draw the cell without leads.
		if (!locked) {
			drawLeads(g, x, y);
		}

		if (!getChip().isCompact()) {
			g.setColor(java.awt.Color.black);

			if (!locked) {
				g.drawLine(x + 19, y + 10, x + 25, y + 10);
				g.drawLine(x - 6, y + 10, x + 0, y + 10);
			}

			g.drawLine(x + 5, y - 5, x + 5, y + 25);
			g.setColor(highlight == 1 ? java.awt.Color.white
					: com.pelvivan.kickelhahn.core.CoreConstants.COLOR_PEACH);
			
			g.fillRect(x, y, 10, 20);
			g.setColor(com.pelvivan.kickelhahn.core.CoreConstants.COLOR_MINT);
			g.fillRect(x + 10, y, 10, 20);
			
			if (overlay) {
				getChip().getBoard().highlightCell(this, g);
			}
			
			g.setColor(java.awt.Color.black);
			g.drawRect(x, y, 10, 20);
			g.drawRect(x + 10, y, 10, 20);

			if (highlight == 1) {
				g.setColor(java.awt.Color.black);
				g.setFont(boldFont);
				
				g.drawString("" + displayValue, x + 2, y + 15);
			} else {
				g.setFont(plainFont);
				
				if (currentValue == '0') {
					g.setColor(java.awt.Color.blue);
				}
				
				if (currentValue == '1') {
					g.setColor(new java.awt.Color(0, 128, 0));
				}
				
				g.drawString("" + currentValue, x + 2, y + 15);
			}

			g.setFont(plainFont);
			g.setColor(java.awt.Color.black);
			g.drawString("" + latchedValue, x + 12, y + 15);
		} else {
			g.setFont(plainFont);
			g.drawString(getLabel(), isLeftHalf() ? x : x - 10, y + 15);
		}

		drawHighlight(g);
	}

	protected void drawLeads(Graphics g, int x, int y) {
		int pinLength = isLeftHalf() ? -10 : 30;
		drawArrow(g, true, 5, x + pinLength, y + 10);
		drawArrow(g, false, 5, x + pinLength, y + 10);
	}

	protected static void drawArrow(Graphics g, boolean inward, int length,
			int x2, int y2) {
		int[] x = new int[3];
		int[] y = new int[3];

		if (!inward) {
			length = -length;
		}

		x[0] = x2 - length;
		x[1] = x2;
		x[2] = x2 - length;
		y[0] = y2 + length;
		y[1] = y2;
		y[2] = y2 - length;

		g.fillPolygon(x, y, 3);
	}

	@Override
	public final char getState() {
		// In latched mode the pin reports its latch instead of the net or stored value.
		return isLatched() ? latchedValue : super.getState();
	}

	public final BoundaryCell getBsdlInfo() {
		return bsdlInfo;
	}

	public final void setBsdlInfo(BoundaryCell bsdlInfo) {
		this.bsdlInfo = bsdlInfo;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Sets the highlight mode; 1 shows the display value in the cell.
	 */
	public final void setHighlight(int var) {
		highlight = var;
	}

	public final void setLatched(boolean var) {
		latched = var;
	}

	public final void reset() {
		currentValue = initialValue;
		latchedValue = initialValue;
		displayValue = initialValue;
		refresh();
	}

	public final void setDisplayValue(char var) {
		displayValue = var;
	}

	@Override
	public final void setState(char state) {
		// In latched mode a state is taken into the scan cell, with 'Z' stored as 'X'; the unknown
		// value is ignored and nothing reaches the logic or linked pins.
		if (isLatched()) {
			if (state != unknownValue) {
				if (state == 'Z') {
					state = 'X';
				}

				currentValue = state;
				refresh();
			}

			return;
		}

		super.setState(state);
		propagateLinked();
	}

	public final char getDisplayValue() {
		return displayValue;
	}

	public final BoundaryScanChip getChip() {
		return (BoundaryScanChip) getComponent();
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean var) {
		enabled = var;
	}

	public final void setLocked(boolean z) {
		locked = z;
	}

	public final boolean isLocked() {
		return locked;
	}

	@Override
	public Point getPoint() {
		int xDapl = isLeftHalf() ? getX2() - 15 : getX2() + 35;
		int yDapl = getY2() + 10;
		return new Point(xDapl + getComponent().getLocation().x, yDapl
				+ getComponent().getLocation().y);
	}

	@Override
	public final boolean hitTest(Point p) {
		if (isLocked()) {
			return false;
		}

		return super.hitTest(p);
	}

	public final char getUnknownValue() {
		return unknownValue;
	}

	public final void setUnknownValue(char var) {
		unknownValue = var;
	}

	public final void setDefaultValue(char var) {
		defaultValue = var;
	}

	// enables or disables the output drive of this pin
	private void applyDrive(boolean value) {
		outputEnabled = value;

		// A tristate pin with drive turned off becomes an input, and the output indicators on its
		// net show this. A pin of another kind has its net recomputed, which takes its unknown
		// value while the drive is off, also while the pin is latched. getNet() must be non-null
		// here.
		if (isTristate()) {
			inputMode = !value;

			for (int i = 0; i < getNet().getNodes().size(); i++) {
				if (getNet().getNode(i) instanceof SwitchPinIndicator) {
					((SwitchPinIndicator) getNet()
							.getNode(i)).setActive(!inputMode);
				}
			}

			getNet().update(this);
		} else {
			pushToNet();
		}
	}

	private void refresh() {
		if (getNet() != null) {
			getNet().update(this);
			repaintArea();
		}
	}

	public final boolean isOutputEnabled() {
		// Tristate pins always report enabled output because their drive is shown through
		// inputMode instead. HIGHZ disables every other output of the chip.
		return isTristate() ? true : outputEnabled && !getChip().isHighZ();
	}

	public final boolean isLatched() {
		return latched;
	}

	@Override
	public boolean isTerminal() {
		// This overrides the kind-based rule in Pin; inputMode starts true and only applyDrive
		// changes it.
		return inputMode;
	}

	public final char getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Adds a pin whose output drive is controlled by this pin.
	 * 
	 * @param pin
	 *            the controlled pin.
	 */
	public final void addLinkedPin(BoundaryPin pin) {
		linkedPins.add(pin);
	}

	public final void propagateLinked() {
		// Linked pins are left untouched while this pin is disabled.
		if (!isEnabled()) {
			return;
		}

		// A linked pin is driven only while this pin's state differs from that pin's default value
		// (default '1').
		for (int i = 0; i < linkedPins.size(); i++) {
			((BoundaryPin) linkedPins.get(i))
					.applyDrive(getState() != ((BoundaryPin) linkedPins
							.get(i)).getDefaultValue());
		}
	}

	public final boolean inRegion(Point p) {
		return new Rectangle(getScreenX(), getScreenY(),
				new Double(20 * getComponent().getBoard().getZoom())
						.intValue(),
				new Double(20 * getComponent().getBoard().getZoom())
						.intValue()).contains(p);
	}

	@Override
	public final void setStoredValue(char newValue) {
		// In latched mode the value is stored without updating the net.
		if (isLatched()) {
			storedValue = newValue;
		} else {
			super.setStoredValue(newValue);
		}
	}

	/**
	 * Set the next cell to this PIN.
	 * @param c successor of this pin
	 */
	public final void setNextCell(ScanCellListener c) {
		nextCell = c;
	}

	/**
	 * @return Returns the multiplier.
	 */
	public final int getLength() {
		return multiplier;
	}

	/**
	 * @param multiplier
	 *            The multiplier to set.
	 */
	public final void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	/**
	 * @param f
	 *            whether the cell overlay is drawn.
	 */
	public final void setHighlighted(boolean f) {
		overlay = f;
	}

	/**
	 * Returns the selection rectangle of this pin.
	 */
	public final Rectangle getSelectionBounds() {
		return new Rectangle(getX2() + getComponent().getX(), getY2()
				+ getComponent().getY(), 20, 20);
	}

	public final char getInitialValue() {
		return initialValue;
	}
}
