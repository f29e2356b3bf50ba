/*
 * Lets the user step a TAP by hand and watch its state diagram. The TDI and TMS toggles hold the
 * two input bits, and their labels show 0 or 1. Pressing TCK calls TapManager.scanBit with true
 * and the current bits, then logs the first returned value as TDO. Releasing it calls scanBit with
 * false and the same bits. Each press and release also starts the small waveform animation beside
 * the buttons. The diagram fills the centre in a scroll pane, with the button bar above it.
 */
package com.pelvivan.kickelhahn.core.ui.window;

import com.pelvivan.kickelhahn.core.manager.tap.TapResult;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.tap.TapDiagram;
import com.pelvivan.kickelhahn.core.CoreConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * TAP-state window
 *
 */
public final class TapStateDialog extends JDialog {
	
	// UI ELEMENTS
	private JScrollPane scrollPane = new JScrollPane(); // Scroll Pane to scroll diagram
	private JPanel center = new JPanel(); // Center Panel
	private JPanel controlBar = new JPanel(); // Control Bar
	
	private IconToggleButton tdiButton; // TDI toggle Button
	private IconToggleButton tmsButton; // TMS toggle Button button
	private IconButton tckButton; // TCK button
	
	/**
	 * Sits at the right end of the control bar and is restarted by the TCK mouse handlers.
	 */
	private WaveformPanel waveform = new WaveformPanel(); // Waveform Panel

	/**
	 * Small panel that animates the TCK pulse: a rising edge on press, the
	 * falling edge on release.
	 */
	private class WaveformPanel extends JPanel {
		private Timer stepTimer; // advances the animation
		private int mode = 0; // 0 - nothing, 1 - first edge, 2 - both edges
		/**
		 * Starts at 25 so that a full polyline length is the resting value before any animation
		 * has run.
		 */
		private int step = 25; // number of points drawn so far

		/**
		 * Point arrays for the rising half of the pulse, and in xPoints2/yPoints2 the falling
		 * half, each drawn one point per timer tick.
		 */
		int[] xPoints = new int[25];
		int[] yPoints = new int[25];
		int[] xPoints2 = new int[25];
		int[] yPoints2 = new int[25];

		{
			setMinimumSize(new Dimension(60, 24));
			setMaximumSize(new Dimension(60, 24));
			setSize(new Dimension(60, 24));
			
			// The panel was just sized to 60×24, so x0 = (60-30)/2 = 15 and y0 = (24-10)/2 = 7,
			// which centres a 30×10 pulse.
			int x0 = (getWidth() - 30) / 2;
			int y0 = (getHeight() - 10) / 2;
			
			for(int i = 0; i < 25; i++) {
				// Points 0–10 run low along y0+10 from x0 to x0+10, points 11–20 climb up x0+10 to
				// y0, and points 21–24 run high out to x0+15.
				xPoints[i] = x0 + ((i<= 10)?(i):((i>20)?(i - 10 + 1):(10)));
				yPoints[i] = (i <= 10)?(y0 + 10):((i < 20)?(y0 + 20 - i):(y0));
			}
			
			for(int i = 0; i < 25; i++) {
				// Continues from x0+15: points 0–5 run high to x0+20, points 6–15 drop down to
				// y0+10, and points 16–24 run low out to x0+30.
				xPoints2[i] = x0 + ((i<= 5)?(15 + i):((i>15)?(5 + i + 1):(20)));
				yPoints2[i] = (i <= 5)?(y0):((i < 15)?(y0 + i - 5):(y0 + 10));
			}

			stepTimer = new Timer(10, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					step++;
					if(step >= 25) {
						// Once the release animation has drawn all 25 points, mode 0 erases the
						// pulse, so the panel ends up blank after a full click.
						if(mode == 2) {
							mode = 0;
							repaint();
						}
						stepTimer.stop();
					}
					repaint();
				}
			});
		}

		public void startAnimation(int mode) {
			this.mode = mode;
			// Resets the point count so the chosen edge is redrawn from its first point, 25 ticks
			// of 10 ms each.
			step = 0;
			stepTimer.restart();
		}

		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(Color.red);
			if(mode == 1) {
				g.drawPolyline(xPoints, yPoints, step);
			}
			if(mode >= 2) {
				// The rising half is drawn in full here, because mode 2 only follows a press that
				// already animated it.
				g.drawPolyline(xPoints, yPoints, 25);
				g.drawPolyline(xPoints2, yPoints2, step);
			}
		}
	}

	private TapDiagram diagram; // main component TAP window
	
	private MainFrame mainWindow;
	

	/**
	 * Creates TAP-State Window.
	 * @param rWindow - main window
	 * @throws HeadlessException
	 */
	public TapStateDialog(MainFrame rWindow) throws HeadlessException {
		super(rWindow.getOwnerFrame());
		
		mainWindow = rWindow;
		
		setTitle("TAP State Diagram");
		
		setModal(false);

		// Puts the dialog at the owner frame's top-left corner rather than centring it.
		setLocation(rWindow.getOwnerFrame().getX(), rWindow.getOwnerFrame().getY());
		
		diagram = new TapDiagram();

		tdiButton = new IconToggleButton("TDI(0)", new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				tdiButton.setText("TDI(" + (tdiButton.isSelected() ? 1 : 0) + ")");
			}
		}, new Dimension(60, 24));

		tmsButton = new IconToggleButton("TMS(1)", new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				tmsButton.setText("TMS(" + (tmsButton.isSelected() ? 1 : 0) + ")");
			}
		}, new Dimension(60, 24));
		// TMS starts at 1, which matches its initial "TMS(1)" label.
		tmsButton.setSelected(true);

		// With this UI, a selected toggle paints green instead of the default select colour.
		tdiButton.setUI(new SelectColorToggleUI(this, Color.green));
		tmsButton.setUI(new SelectColorToggleUI(this, Color.green));

		setLayout(new BorderLayout());

		add(center, BorderLayout.CENTER);
		add(controlBar, BorderLayout.NORTH);

		center.setLayout(new BorderLayout());
		scrollPane.setViewportView(diagram);
		scrollPane.setBackground(diagram.getBackground());
		setBackground(diagram.getBackground());
		center.add(scrollPane, BorderLayout.CENTER);

		tdiButton.setBackground(CoreConstants.COLOR_BLUE);
		tmsButton.setBackground(CoreConstants.COLOR_BLUE);

		tckButton = new IconButton("TCK", null, new Dimension(60, 24));
		tckButton.setForeground(Color.white);
		tckButton.setBackground(Color.red);
		tckButton.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent arg0) {
				// On release, false is passed together with the current TMS and TDI selection, and
				// any result is ignored.
				TapManager.getInstance().scanBit(false, tmsButton.isSelected(), tdiButton.isSelected());
				waveform.startAnimation(2);
			}

			public void mousePressed(MouseEvent arg0) {
				TapResult res = TapManager.getInstance().scanBit(true, tmsButton.isSelected(),
						tdiButton.isSelected());
				waveform.startAnimation(1);
				// An empty result means there is no TDO bit to report. Otherwise only the first
				// bit is logged, as "TDO: 1" or "TDO: 0".
				if (res.size() > 0) {
					mainWindow.getFrameInstance().logWarningMessage("TDO: " + (res.valueAt(0) ? '1' : '0'));
				}
			}

			public void mouseEntered(MouseEvent arg0) {}
			public void mouseExited(MouseEvent arg0) {}
			public void mouseClicked(MouseEvent arg0) {}
		});
		
		controlBar.setBorder(new EmptyBorder(2, 2, 2, 2));
		controlBar.setLayout(new BoxLayout(controlBar, BoxLayout.X_AXIS));
		controlBar.add(tdiButton);
		controlBar.add(Box.createHorizontalStrut(2));
		controlBar.add(tmsButton);
		controlBar.add(Box.createHorizontalStrut(2));
		controlBar.add(tckButton);
		controlBar.add(Box.createHorizontalStrut(2));
		controlBar.add(waveform);
		// Sizes the dialog to the preferred sizes of the diagram and control bar.
		pack();
	}
}
