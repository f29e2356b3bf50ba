/*
 * Wraps a board panel in a scroll pane and registers the pane with the board. Whenever either
 * scroll bar moves, it repaints the board and refreshes the outlook window. It reports a visible
 * area reduced by the thickness of any visible scroll bar.
 */
package com.pelvivan.kickelhahn.core.ui.board;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;

import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public final class BoardScrollPane extends JScrollPane {
	private BoardPanel board;

	public BoardScrollPane(BoardPanel boardPanel) {
		super(boardPanel);
		this.board = boardPanel;
		this.board.setScrollPane(this);
		setBackground(boardPanel.getBackground());
		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			public final void adjustmentValueChanged(AdjustmentEvent event) {
				BoardScrollPane.this.refreshBoard();
			}
		});
		getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			public final void adjustmentValueChanged(AdjustmentEvent event) {
				BoardScrollPane.this.refreshBoard();
			}
		});
	}

	/**
	 * Runs on every adjustment of either scroll bar; the outlook window is refreshed only while
	 * the app currently has one.
	 */
	private void refreshBoard() {
		this.board.repaint();
		if (this.board.getOwner().getApp().getOutlookWindow() != null) {
			this.board.getOwner().getApp().getOutlookWindow().refresh();
		}
	}

	/**
	 * Returns only a size at origin 0,0, with each visible bar's thickness plus 3 pixels taken
	 * off; for example, 500 wide with a 15-pixel vertical bar gives 482.
	 */
	public final Rectangle getVisibleRect() {
		Rectangle visibleRect = super.getVisibleRect();
		int i = visibleRect.width;
		if (getVerticalScrollBar().isVisible()) {
			i -= getVerticalScrollBar().getWidth() + 3;
		}
		int j = visibleRect.height;
		if (getHorizontalScrollBar().isVisible()) {
			j -= getHorizontalScrollBar().getHeight() + 3;
		}
		return new Rectangle(i, j);
	}
}
