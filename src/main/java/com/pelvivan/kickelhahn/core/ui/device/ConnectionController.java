package com.pelvivan.kickelhahn.core.ui.device;

import com.pelvivan.kickelhahn.core.hardware.DeviceConnection;
import com.pelvivan.kickelhahn.core.hardware.HardwareException;
import com.pelvivan.kickelhahn.core.manager.tap.TapEvent;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import javax.swing.JOptionPane;

/**
 * Controller for managing the device connection state.
 */
public final class ConnectionController {

	/**
	 * Constructor
	 * 
	 * @param frame main UI controller
	 */
	public ConnectionController(MainFrame frame) {
		this.connection = null;
		this.frame = frame;
		// One dialog is created and reused, so previous choices remain when it is shown again.
		dialog = new ConnectionDialog(frame.getOwnerFrame());
	}

	/**
	 * Check connection for non-null value.
	 * 
	 * @return true if connection exists.
	 */
	public final boolean isConnected() {
		return (connection != null);
	}
	
	/**
	 * Open new connection.
	 */
	public final void connect() {
		dialog.showDialog();
		if (!dialog.isConfirmed()) {
			return;
		}

		try {
			// On failure the old connection value is kept and the error is shown; the status
			// update still runs.
			connection = dialog.createConnection();
		} catch (HardwareException e) {
			frame.getMainFrame().showError(e);
		}

		frame.updateDeviceStatus();
	}

	/**
	 * Disconnect and release resources.
	 */
	public final void disconnect() {
		// Any answer other than Yes, including closing the prompt, leaves the device connected.
		if (JOptionPane.showConfirmDialog(
			frame.getOwnerFrame(),
			"Disconnect device?",
			"Confirmation",
			JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION) {
			return;
		}

		// Assumes a connection exists; callers should check isConnected() first.
		connection.close();
		connection = null;
		// Cleared so stale TDO data is not reported for a later connection.
		tdoBits = null;
		frame.updateDeviceStatus();
	}

	/**
	 * Event handler to update state of the device.
	 * 
	 * @param event Tap change event
	 */
	public final void onTapChanged(TapEvent event) {
		// TAP events arriving while disconnected are ignored.
		if (connection == null) {
			return;
		}
		
		if (event.isClocked()) {
			tdoBits = connection.scan(event.getTms(), event.getTdi());
		} else {
			// A single step yields one TDO bit, stored as a one-element array so callers handle
			// both cases alike.
			tdoBits = new boolean[1];
			tdoBits[0] = connection.clockTck(event.isRising(), event.firstTdi(), event.firstTms());
			System.out.println("" + System.currentTimeMillis() + " TDO: " + tdoBits[0]);
		}
	}

	/**
	 * @return the last TDO value (may be not actual).
	 */
	public final boolean[] getTdoBits() {
		// Returns null while disconnected even if bits were captured earlier.
		return (connection != null) ? tdoBits : null;
	}
	
	/**
	 * Describe connection instance.
	 * 
	 * @return string representation of the connection instance.
	 */
	public final String describeConnection() {
		return (connection == null) ? null : connection.toString();
	}
	
	/** Current TAP connection. */
	private DeviceConnection connection;

	private boolean[] tdoBits;
	private MainFrame frame;
	private ConnectionDialog dialog;
}
