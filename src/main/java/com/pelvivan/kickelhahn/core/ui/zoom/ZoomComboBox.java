/*
 * Editable zoom combo box that turns a typed percentage or a "Fit Width", "Fit Height" or "Fit
 * Page" choice into a zoom factor and passes it to ZoomManager. The box is also a ZoomListener, so
 * zoom changes made elsewhere are mirrored in its text as "N%". Every choice is rewritten as a
 * percentage while this item listener is detached, and unchanged factors are dropped before
 * reaching the manager.
 */
package com.pelvivan.kickelhahn.core.ui.zoom;

import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomEvent;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomListener;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomManager;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;

/**
 * Editable zoom combo box; publishes the chosen zoom factor to the zoom
 * manager and follows zoom changes made elsewhere.
 */

public final class ZoomComboBox extends JComboBox implements ZoomListener, ItemListener {
	private BoardPanel board;

	public ZoomComboBox(Object[] o, BoardPanel panel) {
		super(o);
		board = panel;
		setEditable(true);
		setMinimumSize(new Dimension(80, 20));
		setMaximumSize(new Dimension(80, 20));
		setPreferredSize(new Dimension(80, 20));
		setSelectedItem("100%");
		addItemListener(this);
	}

	
	// Listeners
	public void onZoomChanged(ZoomEvent e) {
		// The factor is truncated, so 1.257 shows as "125%". Returning early on equal text avoids
		// selecting the same item again.
		int zoom = (int) (e.getZoom() * 100);
		String newValue = zoom + "%";
		if (newValue.equals(getSelectedItem())) {
			return;
		}
		setSelectedItem(newValue);
	}

	public void itemStateChanged(ItemEvent arg0) {
		// The fit choices need the board's sizes, so without a board nothing is published.
		if (board == null)
			return;

		double newZoom = 0;
		String sel = (String) getSelectedItem();

		// The ratio of visible width to board width is rounded to two decimals, so 600/800 gives
		// "0.75", then 0.75, then "75". Replacing ',' handles locales where DecimalFormat writes a
		// comma.
		if (sel.equals("Fit Width")) {
			DecimalFormat decim = new DecimalFormat("0.00");
			String st;
			st = decim.format((double) board.getScrollPane().getVisibleRect().width / board.getBoardSize().width);
			newZoom = Double.parseDouble(st.replace(',', '.'));
			sel = (int) (newZoom * 100) + "";
		} else if (sel.equals("Fit Height")) {
			DecimalFormat decim = new DecimalFormat("0.00");
			String st;
			st = decim.format((double) board.getScrollPane().getVisibleRect().height / board.getBoardSize().height);
			newZoom = Double.parseDouble(st.replace(',', '.'));
			sel = (int) (newZoom * 100) + "";
			
		} else if (sel.equals("Fit Page")) {
			// A 10-pixel margin is taken off each scroll-pane dimension before the board computes
			// its fit factor.
			newZoom = board.computeFitZoom(new Dimension(board.getScrollPane().getSize().width - 10, board.getScrollPane()
					.getSize().height - 10));
			sel = (int) (newZoom * 100) + "";
			
		} else {
			sel = TextUtils.extractDigits(sel);
			// When extractDigits leaves nothing, the zoom falls back to 100%.
			if (sel.equals("")) {
				sel = "100";
			}
			newZoom = Double.parseDouble(sel) / 100;
		}

		// Update the shown text without re-entering this listener
		removeItemListener(this);
		setSelectedItem(sel + "%");
		addItemListener(this);

		// Event spam protection
		if (newZoom == ZoomManager.getInstance().getZoom()) {
			return;
		}

		// Reached only for a new factor, because Swing reports both the deselection and the
		// selection of a single change.
		ZoomManager.getInstance().setZoom(new ZoomEvent(newZoom));
	}
}
