/*
 * Provides a small window for driving a JTAG link by hand: TDI and TMS toggles hold the levels,
 * the TCK button clocks once with them and shows the returned TDO bit, and the TRST and Reset
 * buttons forward to the connection. The frame itself is the single ActionListener for every
 * button and menu item and dispatches on the event source. The connection is created through
 * ConnectionDialog from the Device menu; until then the buttons and items that use it stay
 * disabled, and connect and disconnect flip those enabled states together.
 */
package com.pelvivan.kickelhahn.core.ui.device;

import com.pelvivan.kickelhahn.core.hardware.DeviceConnection;
import com.pelvivan.kickelhahn.core.hardware.HardwareException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;

/**
 * Simple GUI test application for work with device.
 * 
 */
public class TestApp extends JFrame implements ActionListener {

	/**
	 * Simple GUI test application
	 */
	public static void main(String[] args) {
		try {
			// Any exception thrown while building and showing the window is printed rather than
			// propagated.
			new TestApp().initialize();
		} catch (Exception ex) {
			System.err.println("Uncatched exception during loading");
			ex.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		try {
			// The toggles only relabel themselves here; their selected state is read when TCK is
			// pressed.
			if (source == tdiToggle || source == tmsToggle) {
				refreshPinLabels();
			} else if (source == tckButton) {
				// select current values for TDI and TMS, call sending
				scanAndShowTdo();
			} else if (source == trstButton) {
				connection.trst();
			} else if (e.getSource() == resetButton || e.getSource() == resetItem) {
				connection.reset();
			} else if (e.getSource() == connectItem) {
				connect();
			} else if (e.getSource() == disconnectItem) {
				disconnect();
			} else if (e.getSource() == exitItem) {
				dispose();
			}

		} catch (HardwareException ex) {
			// Errors from the hardware calls are shown in the status bar instead of escaping the
			// event handler.
			statusLabel.setText(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Initialize and show the window.
	 */
	private void initialize() {
		JFrame.setDefaultLookAndFeelDecorated(true);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setTitle("JTAG Link Test " + "Application");

		buildLayout();

		// pack then sizes the frame to fit this 800 by 200 root pane.
		getRootPane().setPreferredSize(new Dimension(800, 200));
		pack();

		setVisible(true);
	}

	/**
	 * Build GUI
	 */
	private void buildLayout() {
		// build menu
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu deviceMenu = new JMenu("Device");
		menuBar.add(deviceMenu);

		connectItem = new JMenuItem("Connect...");
		disconnectItem = new JMenuItem("Disconnect");
		deviceMenu.add(connectItem);
		deviceMenu.add(disconnectItem);
		deviceMenu.addSeparator();

		resetItem = new JMenuItem("Reset");
		deviceMenu.add(resetItem);
		deviceMenu.addSeparator();

		exitItem = new JMenuItem("Exit");
		deviceMenu.add(exitItem);

		connectItem.addActionListener(this);
		disconnectItem.addActionListener(this);
		resetItem.addActionListener(this);
		exitItem.addActionListener(this);

		// build info panel
		getContentPane().setLayout(new BorderLayout());
		// Non-empty placeholder text gives the label a visible height before any message is shown.
		statusLabel = new JLabel("    ");
		statusLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		getContentPane().add(statusLabel, BorderLayout.SOUTH);

		JPanel toggles = new JPanel();
		getContentPane().add(toggles, BorderLayout.CENTER);
		toggles.add(tdiToggle);
		toggles.add(tmsToggle);
		toggles.add(tckButton);
		toggles.add(trstButton);
		toggles.add(resetButton);
		toggles.add(tdoLabel);

		// These controls need a connection, so they start disabled and connect enables them.
		trstButton.setEnabled(false);
		tckButton.setEnabled(false);
		resetButton.setEnabled(false);
		resetItem.setEnabled(false);
		disconnectItem.setEnabled(false);

		tdiToggle.addActionListener(this);
		tmsToggle.addActionListener(this);
		resetButton.addActionListener(this);
		tckButton.addActionListener(this);
		trstButton.addActionListener(this);

		// Gives the toggles their first text, TDI (0) and TMS (0), since both start unselected.
		refreshPinLabels();
	}

	/** 
	 * Connect to hardware device
	 */
	private void connect() {
		ConnectionDialog cd = new ConnectionDialog(this);
		cd.setVisible(true);
		if (!cd.isConfirmed()) {
			return;
		}
		try {
			connection = cd.createConnection();
		} catch (Exception ex) {
			statusLabel.setText(ex.toString());
			ex.printStackTrace();
			return;
		}
		// Reached only when creation succeeded; TRST is enabled only if the connection reports
		// support for it, and Connect is disabled so a second connection cannot replace this one.
		statusLabel.setText(connection.toString());
		tckButton.setEnabled(true);
		resetButton.setEnabled(true);
		resetItem.setEnabled(true);
		trstButton.setEnabled(connection.isTrstSupported());
		disconnectItem.setEnabled(true);
		connectItem.setEnabled(false);
	}

	/**
	 * Disconnect from hardware device.
	 */
	private void disconnect() {
		// The closed connection is still described in the status bar, and the controls return to
		// the enabled states set in buildLayout.
		connection.close();
		statusLabel.setText(connection.toString());
		tckButton.setEnabled(false);
		resetButton.setEnabled(false);
		resetItem.setEnabled(false);
		trstButton.setEnabled(false);
		disconnectItem.setEnabled(false);
		connectItem.setEnabled(true);
	}

	/**
	 * Clock with the current TMS and TDI values and show TDO.
	 */
	private void scanAndShowTdo() {
		// Selected toggles send true, so TMS set and TDI clear gives clock(true, false); the
		// returned TDO bit is shown as 1 or 0.
		boolean value = connection.clock(tmsToggle.isSelected(),
		tdiToggle.isSelected());
		tdoLabel.setText("TDO: " + (value ? "1" : "0"));
	}

	/**
	 * Refresh board connector labels.
	 */
	private void refreshPinLabels() {
		// A selected toggle reads 1, so a pressed TDI toggle shows TDI (1).
		tdiToggle.setText("TDI ("
				+ (tdiToggle.isSelected() ? "1" : "0") + ")");

		tmsToggle.setText("TMS ("
				+ (tmsToggle.isSelected() ? "1" : "0") + ")");
	}

	private DeviceConnection connection;

	private JMenuItem connectItem;

	private JMenuItem disconnectItem;

	private JMenuItem resetItem;

	private JMenuItem exitItem;

	private JButton tckButton = new JButton("TCK");

	private JButton trstButton = new JButton("TRST");

	private JButton resetButton = new JButton("Reset");

	/** TDI lever 1/0. */
	private JToggleButton tdiToggle = new JToggleButton();

	/** TMS lever 1/0. */
	private JToggleButton tmsToggle = new JToggleButton();

	/** TDO indicator. */
	private JLabel tdoLabel = new JLabel();

	/** Status label for displaying possible error messages. */
	private JLabel statusLabel;
}
