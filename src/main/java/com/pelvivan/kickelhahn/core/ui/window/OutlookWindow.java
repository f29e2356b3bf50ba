package com.pelvivan.kickelhahn.core.ui.window;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomEvent;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomListener;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Outlook window: the whole board drawn small enough to fit, with a frame around the part the
 * board viewer currently shows. It is redrawn when the board is scrolled, repainted or zoomed.
 */
public final class OutlookWindow extends JDialog implements ZoomListener {

	private BoardPanel board;

	/**
	 * Draws the board at the zoom that fits this panel.
	 */
	private JPanel view = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintOutlook(g);
		}
	};

	public OutlookWindow(MainFrame app, BoardPanel board) {
		// The dialog is owned by the main frame and stays non-modal, so the board can be scrolled
		// while it is open.
		super(app.getOwnerFrame());
		this.board = board;
		setTitle("Outlook");
		setModal(false);
		view.setBackground(board.getBackground());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(view, BorderLayout.CENTER);
		setSize(300, 200);
	}

	/**
	 * The visible part of the board is taken from the board's scroll pane in zoomed board pixels
	 * and scaled by the ratio of the outlook zoom to the board zoom.
	 */
	private void paintOutlook(Graphics g) {
		double fit = board.computeFitZoom(view.getSize());
		// Without a usable fit zoom only the background painted by super is left.
		if (fit <= 0) {
			return;
		}
		board.paintScaled(g, fit);
		Rectangle shown = board.getScrollPane().getViewport().getViewRect();
		// The view rect is in board pixels at the board zoom. With board zoom 2 and fit 0.5 the
		// ratio is 0.25, so a view rect at x = 400 is framed at x = 100.
		double ratio = fit / board.getZoom();
		g.setColor(Color.red);
		// drawRect covers width + 1 pixels, so subtracting 1 keeps the frame inside the scaled
		// area.
		g.drawRect((int) (shown.x * ratio), (int) (shown.y * ratio),
				(int) (shown.width * ratio) - 1, (int) (shown.height * ratio) - 1);
	}

	/**
	 * Redraws the miniature; nothing is drawn while the window is hidden.
	 */
	public final void refresh() {
		// Calls made while the window is hidden are skipped. Swing paints the view anew once it is
		// shown.
		if (isVisible()) {
			view.repaint();
		}
	}

	public final void onZoomChanged(ZoomEvent e) {
		refresh();
	}
}
