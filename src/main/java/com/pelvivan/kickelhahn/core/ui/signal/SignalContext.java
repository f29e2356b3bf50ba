package com.pelvivan.kickelhahn.core.ui.signal;

import java.awt.Font;

/**
 * This interface declares methods implemented by the context of signal
 * components (e.g., panels). It is used by the different subparts of signal
 * panels to access attributes of their context. Examples are drawing metrics
 * that communicate important rendering attributes to subcomponents.
 */
interface SignalContext
{
	/**
	 * Returns the size of the sample buffer in each row.
	 */
	int getBufferSize();

	/**
	 * Returns the width of a char in the current font.
	 */
	int getCharWidth();

	/**
	 * Returns the cell width.
	 */
	int getCellWidth();

	/**
	 * Returns the height of a row in pixels.
	 */
	int getRowHeight();

	/**
	 * Returns the current selection index. An invalid index (less than zero) is
	 * returned if no selection currently exists.
	 */
	int getSelectedIndex();

	/**
	 * Convenience method that returns the name of the signal.
	 * 
	 * @param row the row number
	 */
	String getRowName(int row);

	/**
	 * Returns current font object.
	 */
	Font getFont();

	/**
	 * Returns the number of rows.
	 */
	int getRowCount();
}
