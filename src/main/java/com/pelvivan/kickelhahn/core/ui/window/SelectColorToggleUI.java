package com.pelvivan.kickelhahn.core.ui.window;

import java.awt.Color;

import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * UI for Toggle button, as set color of selected button with color
 *
 */
final class SelectColorToggleUI extends MetalToggleButtonUI {

	/** Selected Color*/
	Color selectColor = null;

	/**
	 * @param diag - current dialog
	 * @param cl - color
	 */
	public SelectColorToggleUI(final TapStateDialog diag, final Color cl) {
		// The dialog argument is not stored; only the colour is kept.
		selectColor = cl;
	}

	/**
	 * Swing uses this colour to paint the button while it is selected.
	 */
	@Override
	public final Color getSelectColor() {
		return selectColor;
	}
}
