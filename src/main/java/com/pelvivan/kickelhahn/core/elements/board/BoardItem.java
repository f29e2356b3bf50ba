/*
 * Contract for items that can be highlighted and that report a rectangle used for selection.
 */
package com.pelvivan.kickelhahn.core.elements.board;

import java.awt.Rectangle;

public interface BoardItem {

	public void setHighlighted(boolean value);

	public Rectangle getSelectionBounds();
}
