/*
 * Lets the user pick a communication method, a parallel port and cable, and a clock frequency,
 * then turns those choices into a DeviceConnection. The constructor lays out the controls, fills
 * the port and cable lists and sets the enabled state of the frequency controls. After that, item
 * events from the radio buttons and the check box come back through itemStateChanged into
 * updatePortChoices and updateFrequencyControls, which keep the controls in step. Callers show the
 * dialog, check that it was confirmed, and only then call createConnection, which reads the
 * current selections.
 */
package com.pelvivan.kickelhahn.core.ui.device;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.kickelhahn.core.hardware.DeviceConnection;
import com.pelvivan.kickelhahn.core.hardware.HardwareException;
import com.pelvivan.kickelhahn.core.hardware.ParallelCable;
import com.pelvivan.kickelhahn.core.hardware.ParallelPort;
import com.pelvivan.kickelhahn.core.hardware.PortDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog for selecting connection options.
 */
public final class ConnectionDialog extends OkCancelDialog implements ItemListener {
	
	private JRadioButton parallelButton = new JRadioButton("Parallel port");
	private JRadioButton usbButton = new JRadioButton("USB port");
	private JRadioButton serialButton = new JRadioButton("Serial port");
	
	private JComboBox portCombo = new JComboBox();
	private JComboBox cableCombo = new JComboBox();
	private JLabel frequencyLabel;
	private JSpinner frequencySpinner;
	private SpinnerNumberModel frequencyModel;
	private JCheckBox maximalCheckBox;

	/**
	 * Port descriptors are read once, when the dialog is built; every later refill of the port
	 * list reuses this array rather than querying the ports again.
	 */
	private PortDescriptor[] ports = ParallelPort.getPortDescriptors();
	
	/**
	 * Constructor
	 */
	public ConnectionDialog(JFrame parent) {
		super(parent, "Select connection options");
		
		contentPanel.setLayout(new BorderLayout(10, 10));
		
		JPanel communicationMethodPanel = new JPanel();
		communicationMethodPanel.setBorder(BorderFactory.createTitledBorder("Communication method"));
		communicationMethodPanel.setLayout(new GridLayout(1,3));
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(parallelButton);
		buttonGroup.add(usbButton);
		buttonGroup.add(serialButton);
		// Selected before the listeners are attached at the end of the constructor, so this does
		// not fire an item event.
		parallelButton.setSelected(true);
		communicationMethodPanel.add(parallelButton);
		communicationMethodPanel.add(usbButton);
		communicationMethodPanel.add(serialButton);
		contentPanel.add(communicationMethodPanel, BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		contentPanel.add(panel, BorderLayout.SOUTH);

		JPanel portPanel = new JPanel();
		portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.X_AXIS));
		
		JLabel portLabel = new JLabel("Port: ");
		JLabel cableLabel = new JLabel("Cable: ");
		
		portPanel.add(portLabel);
		portPanel.add(Box.createHorizontalStrut(10));
		portPanel.add(portCombo);
		portPanel.add(Box.createHorizontalStrut(20));
		portPanel.add(cableLabel);
		portPanel.add(Box.createHorizontalStrut(10));
		portPanel.add(cableCombo);
		portPanel.add(Box.createHorizontalGlue());
		
		panel.add(portPanel);
		
		// Setting minimum, preferred and maximum to one size, keeping the combo's own preferred
		// height, stops the X-axis BoxLayout from stretching it; the horizontal glue takes the
		// spare width instead.
		int comboHeight = portCombo.getPreferredSize().height;
		portCombo.setMaximumSize(new Dimension(70, comboHeight));
		portCombo.setMinimumSize(new Dimension(70, comboHeight));
		portCombo.setPreferredSize(new Dimension(70, comboHeight));

		comboHeight = cableCombo.getPreferredSize().height;
		cableCombo.setMaximumSize(new Dimension(200, comboHeight));
		cableCombo.setMinimumSize(new Dimension(200, comboHeight));
		cableCombo.setPreferredSize(new Dimension(200, comboHeight));

		panel.add(Box.createVerticalStrut(20));
		
		JPanel frequencyPanel = new JPanel();
		frequencyPanel.setLayout(new BoxLayout(frequencyPanel, BoxLayout.X_AXIS));
		frequencyLabel = new JLabel("Frequency (HZ) / Baud rate: ");
		frequencySpinner = new JSpinner();
		frequencyPanel.add(frequencyLabel);
		frequencyPanel.add(Box.createHorizontalStrut(27));
		frequencyPanel.add(frequencySpinner);
		frequencyPanel.add(Box.createHorizontalGlue());
		
		// Starts at 20 within 1 to 1000 in steps of 10; the upper bound is replaced by
		// ParallelPort.maxFrequency() when the parallel choices are filled in.
		frequencyModel = new SpinnerNumberModel(20, 1, 1000, 10);
		frequencySpinner.setModel(frequencyModel);
		
		int height = frequencySpinner.getPreferredSize().height;
		frequencySpinner.setMaximumSize(new Dimension(100, height));
		frequencySpinner.setMinimumSize(new Dimension(100, height));
		frequencySpinner.setPreferredSize(new Dimension(100, height));
		
		JPanel maximalPanel = new JPanel();
		maximalPanel.setLayout(new BorderLayout(5, 5));
		// Checked by default, so the spinner starts disabled and createConnection passes -1 unless
		// the user clears the box.
		maximalCheckBox = new JCheckBox("Maximal frequency", true);
		maximalPanel.add(maximalCheckBox, BorderLayout.NORTH);
		maximalPanel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		maximalPanel.add(frequencyPanel, BorderLayout.CENTER);

		panel.add(maximalPanel);

		// only the parallel port can be chosen
		usbButton.setEnabled(false);
		serialButton.setEnabled(false);

		// Listeners are attached only after every control and frequencyModel exist, because the
		// handlers they trigger touch all of them.
		parallelButton.addItemListener(this);
		usbButton.addItemListener(this);
		serialButton.addItemListener(this);
		maximalCheckBox.addItemListener(this);

		// Sets the first enabled states and list contents directly, since no item event has fired
		// yet.
		updateFrequencyControls();
		updatePortChoices();
		
		setSize(420, 250);
	}
	
	/**
	 * Handle events.
	 */
	public final void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// Switching radio buttons fires one event for the button being deselected and one for the
		// newly selected one, so updatePortChoices can run twice; it clears both lists before
		// refilling, so the repeat does not duplicate entries.
		if (source instanceof JRadioButton) {
			updatePortChoices();
		} else if (source instanceof JCheckBox) {
			updateFrequencyControls();
		}
	}

	/**
	 * Create connection based on selected properties.
	 * 
	 * @return Connection hardware instance
	 */
	public final DeviceConnection createConnection() throws HardwareException {
		// The casts rely on updatePortChoices having filled the combos with PortDescriptor and
		// ParallelCable entries; if a list is empty its selected item is null and null is passed
		// on.
		ParallelPort ioc = null;
		if (parallelButton.isSelected()) {
			ioc =
				new ParallelPort(
					(PortDescriptor) portCombo.getSelectedItem(),
					(ParallelCable) cableCombo.getSelectedItem());
		} else if (serialButton.isSelected()) {
			ioc = null;
		} else if (usbButton.isSelected()) {
			ioc = null;
		}

		DeviceConnection connection =
			new DeviceConnection(ioc);
		// When the check box is selected, -1 is passed instead of the spinner value; otherwise the
		// spinner's current number is used, 20 if the user never changed it.
		connection.setFrequency(
			(maximalCheckBox.isSelected())
				? -1
				: frequencyModel.getNumber().intValue());
		return connection;
	}
	
	/**
	 * Enable or disable the frequency controls depending on the maximal frequency check box.
	 */
	private void updateFrequencyControls() {
		if (maximalCheckBox.isSelected()) {
			frequencySpinner.setEnabled(false);
			frequencyLabel.setEnabled(false);
		} else {
			frequencySpinner.setEnabled(true);
			frequencyLabel.setEnabled(true);
		}
	}

	/**
	 * Update port choice.
	 */
	private void updatePortChoices() {
		if (parallelButton.isSelected()) {
			portCombo.setEnabled(true);
			cableCombo.setEnabled(true);
			portCombo.removeAllItems();
			for (int i = 0; i < ports.length; i++) {
				portCombo.addItem(ports[i]);
			}

			cableCombo.removeAllItems();
			for (int i = 0; i < ParallelCable.cables.length; i++) {
				cableCombo.addItem(ParallelCable.cables[i]);
			}

			// Replaces the 1000 upper bound set in the constructor with the parallel port's limit.
			frequencyModel.setMaximum(ParallelPort.maxFrequency());
		} else if (serialButton.isSelected() || usbButton.isSelected()) {
			// Ports and cables are only offered for the parallel method, so both lists are emptied
			// and disabled for the others.
			portCombo.removeAllItems();
			cableCombo.removeAllItems();
			portCombo.setEnabled(false);
			cableCombo.setEnabled(false);
		}
	}
}
