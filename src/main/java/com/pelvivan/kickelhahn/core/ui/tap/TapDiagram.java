package com.pelvivan.kickelhahn.core.ui.tap;

import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.manager.tap.TapEvent;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.tap.TapStateListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The sixteen states of the TAP controller with their TMS 0 and TMS 1 transitions, the current
 * state filled. Test-Logic-Reset and Run-Test/Idle stand in the left column, the DR states in the
 * middle one and the IR states in the right one. The states that TapState.TRANSITIONS allows to
 * reach from the current state are outlined in blue; clicking one of them clocks the TMS path to
 * it through the TAP manager.
 */
public final class TapDiagram extends JComponent implements TapStateListener {

	private static final int BOX_WIDTH = 110;
	private static final int BOX_HEIGHT = 22;
	private static final int COLUMN_STEP = 180;
	private static final int ROW_STEP = 40;
	private static final int LEFT = 80;
	private static final int TOP = 36;
	/** Distance between the side lanes that carry the transitions skipping a row. */
	private static final int LANE = 9;

	private Font font = new Font("SansSerif", Font.PLAIN, 11);

	public TapDiagram() {
		setBackground(Color.white);
		setOpaque(true);
		// Room for every box plus the side lanes: 80 + 2*180 + 55 + 5*9 = 540 wide, and 36 + 7*40
		// + 11 + 4*9 = 363 high. Row 7 is the lowest, and the lanes below it reach 3*LANE under
		// its boxes.
		setPreferredSize(new Dimension(LEFT + 2 * COLUMN_STEP + BOX_WIDTH / 2 + 5 * LANE,
				TOP + 7 * ROW_STEP + BOX_HEIGHT / 2 + 4 * LANE));
		TapManager.getInstance().addEventListener(this);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TapState current = TapManager.getInstance().getState();
				for (int i = 0; i < TapState.ALL_STATES.length; i++) {
					// Only states that TRANSITIONS marks as reachable from the current one react.
					// A click anywhere else does nothing. The boxes never overlap, so the first
					// hit is the only one.
					if (TapState.TRANSITIONS[current.index][i] && getBox(TapState.ALL_STATES[i]).contains(e.getPoint())) {
						TapManager.getInstance().scanTms(TapState.pathBetween(current, TapState.ALL_STATES[i]));
						repaint();
						return;
					}
				}
			}
		});
	}

	/**
	 * The manager tells its listeners before it moves to the next state, so the diagram is only
	 * repainted here and reads the state when it paints.
	 */
	public void onEvent(TapEvent event) {
		repaint();
	}

	/** Column 0 holds RESET and IDLE; every other state sits by its index: DR in 1, IR in 2. */
	private static int column(TapState state) {
		// Index 2 goes to column 1 and index 3 to column 2.
		return state.index < 2 ? 0 : 1 + state.index % 2;
	}

	/**
	 * Rows follow the same pairing: indices 2 and 3 share row 1, and 14 and 15 share row 7. So the
	 * first state of each pair stands beside Run-Test/Idle in row 1.
	 */
	private static int row(TapState state) {
		return state.index < 2 ? state.index : state.index / 2;
	}

	private static int centerX(int column) {
		return LEFT + column * COLUMN_STEP;
	}

	private static int centerY(int row) {
		return TOP + row * ROW_STEP;
	}

	/**
	 * The box is centred on its column and row, for example (80, 36) for column 0, row 0.
	 */
	private static Rectangle getBox(TapState state) {
		return new Rectangle(centerX(column(state)) - BOX_WIDTH / 2, centerY(row(state)) - BOX_HEIGHT / 2,
				BOX_WIDTH, BOX_HEIGHT);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		g.setColor(getBackground());
		// The component is opaque, so it must cover its whole area itself.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(font);

		// The transitions are drawn before the boxes, so the filled boxes lie over any line end
		// that overshoots.
		g.setColor(Color.darkGray);
		for (int i = 0; i < TapState.ALL_STATES.length; i++) {
			TapState state = TapState.ALL_STATES[i];
			paintTransition(g, state, state.getNextOnZero(), "0");
			paintTransition(g, state, state.getNextOnOne(), "1");
		}

		TapState current = TapManager.getInstance().getState();
		FontMetrics metrics = g.getFontMetrics();
		for (int i = 0; i < TapState.ALL_STATES.length; i++) {
			TapState state = TapState.ALL_STATES[i];
			Rectangle box = getBox(state);
			g.setColor(state == current ? CoreConstants.COLOR_PEACH : Color.white);
			g.fillRoundRect(box.x, box.y, box.width, box.height, 10, 10);
			boolean target = TapState.TRANSITIONS[current.index][state.index];
			// A reachable state gets a thicker blue outline, and the current state a thicker one
			// as well.
			g.setStroke(new BasicStroke(state == current || target ? 2f : 1f));
			g.setColor(target ? CoreConstants.COLOR_BLUE : Color.black);
			g.drawRoundRect(box.x, box.y, box.width, box.height, 10, 10);
			// Restore the thin stroke so the next transition or box does not inherit the thick
			// one.
			g.setStroke(new BasicStroke(1f));
			g.setColor(Color.black);
			// Centre the text: the baseline sits at y + (height + ascent - descent) / 2.
			g.drawString(state.description, box.x + (box.width - metrics.stringWidth(state.description)) / 2,
					box.y + (box.height + metrics.getAscent() - metrics.getDescent()) / 2);
		}
	}

	/**
	 * Draws one transition as a polyline with an arrow head at its end and the TMS value next to
	 * its start. Neighbours are joined directly; longer transitions run along lanes on the outer
	 * side of the columns (DR on the left, IR on the right) or below the last row, so no line
	 * crosses a state.
	 */
	private void paintTransition(Graphics2D g, TapState from, TapState to, String tms) {
		Rectangle a = getBox(from);
		Rectangle b = getBox(to);
		int fc = column(from), fr = row(from), tc = column(to), tr = row(to);
		int[] x;
		int[] y;
		if (from == to) {
			paintLoop(g, from, tms);
			return;
		} else if (fc == tc && Math.abs(fr - tr) == 1) {
			x = new int[] { centerX(fc), centerX(fc) };
			y = fr < tr ? new int[] { a.y + a.height, b.y } : new int[] { a.y, b.y + b.height };
		} else if (fr == tr && tc - fc == 1) {
			x = new int[] { a.x + a.width, b.x };
			y = new int[] { centerY(fr), centerY(fr) };
		} else if (tc == 0 && fc == 2 && fr == 1) {
			// Select-IR-Scan to Test-Logic-Reset: up to the first row and left
			x = new int[] { centerX(2), centerX(2), b.x + b.width };
			y = new int[] { a.y, centerY(0), centerY(0) };
		} else if (fc == tc) {
			// a longer jump inside a column runs on a side lane: lane 1 down, lane 2 and 3 up
			int side = fc == 1 ? -1 : 1;
			int edge = side < 0 ? a.x : a.x + a.width;
			int lane = edge + side * LANE * (tr > fr ? 1 : fr - tr > 3 ? 3 : 2);
			// The ends sit 5 px off the row centre, so a jump down and a jump up at the same box
			// do not meet in one point.
			int dy = tr > fr ? 5 : -5;
			x = new int[] { edge, lane, lane, edge };
			y = new int[] { centerY(fr) + dy, centerY(fr) + dy, centerY(tr) - dy, centerY(tr) - dy };
		} else if (tc == 0 && fc == 1) {
			// Update-DR to Run-Test/Idle: left, then up into Run-Test/Idle
			x = new int[] { a.x, centerX(0), centerX(0) };
			y = new int[] { centerY(fr), centerY(fr), b.y + b.height };
		} else if (tc == 0) {
			// Update-IR to Run-Test/Idle: down to the lower lane, left and up
			int lane = a.y + a.height + 2 * LANE;
			// This path leaves 10 px left of the centre and the next one 10 px right of it. On
			// lanes 2 and 3 below the box they stay apart.
			x = new int[] { centerX(2) - 10, centerX(2) - 10, centerX(0), centerX(0) };
			y = new int[] { a.y + a.height, lane, lane, b.y + b.height };
		} else {
			// Update-IR to Select-DR-Scan: down to the lowest lane, left to the outer DR lane, up
			int lane = a.y + a.height + 3 * LANE;
			int side = b.x - 3 * LANE;
			x = new int[] { centerX(2) + 10, centerX(2) + 10, side, side, b.x };
			y = new int[] { a.y + a.height, lane, lane, centerY(tr) + 5, centerY(tr) + 5 };
		}
		g.drawPolyline(x, y, x.length);
		// The arrow head follows the direction of the last segment.
		paintArrowHead(g, x[x.length - 2], y[y.length - 2], x[x.length - 1], y[y.length - 1]);
		// the TMS value stands beside the first segment, a few pixels after the start
		int lx = x[1] < x[0] ? x[0] - 6 - g.getFontMetrics().stringWidth(tms) : x[0] + Integer.signum(x[1] - x[0]) * 6 + 3;
		// The label sits 12 px along a vertical first segment, or 3 px above a horizontal one.
		int ly = y[0] + Integer.signum(y[1] - y[0]) * 12 + (y[1] == y[0] ? -3 : 0);
		g.drawString(tms, lx, ly);
	}

	/**
	 * A state that stays where it is on this TMS value gets a small loop: above Test-Logic-Reset,
	 * left of Run-Test/Idle and on the side between the DR and IR columns, away from the lanes.
	 */
	private void paintLoop(Graphics2D g, TapState state, String tms) {
		Rectangle box = getBox(state);
		if (state == TapState.RESET) {
			g.drawArc(box.x + box.width / 2 - 8, box.y - 14, 16, 16, -30, 240);
			g.drawString(tms, box.x + box.width / 2 + 10, box.y - 6);
		} else if (column(state) == 1) {
			g.drawArc(box.x + box.width - 6, box.y + 3, 16, 16, -120, 240);
			g.drawString(tms, box.x + box.width + 12, box.y + 4);
		} else {
			g.drawArc(box.x - 10, box.y + 3, 16, 16, 60, 240);
			g.drawString(tms, box.x - 18, box.y + 4);
		}
	}

	private static void paintArrowHead(Graphics2D g, int x1, int y1, int x2, int y2) {
		double angle = Math.atan2(y2 - y1, x2 - x1);
		// The two back corners lie 7 px from the tip, 0.4 rad on either side of the line.
		int[] xs = { x2, (int) Math.round(x2 - 7 * Math.cos(angle - 0.4)), (int) Math.round(x2 - 7 * Math.cos(angle + 0.4)) };
		int[] ys = { y2, (int) Math.round(y2 - 7 * Math.sin(angle - 0.4)), (int) Math.round(y2 - 7 * Math.sin(angle + 0.4)) };
		g.fillPolygon(xs, ys, 3);
	}
}
