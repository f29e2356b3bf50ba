/*
 * Settings dialog whose button bar adds an Export button beside OK and Cancel; Export copies the
 * XML configuration file to a place the user picks through the project manager.
 */
package com.pelvivan.kickelhahn.core.ui.settings;

import com.pelvivan.common.settings.ui.SettingsDialog;
import com.pelvivan.kickelhahn.core.manager.configuration.XmlConfiguration;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Settings Dialog
 */
public final class ExportSettingsPanel extends SettingsDialog {

	private MainFrame app;

	public ExportSettingsPanel(MainFrame app) {
		super(app.getOwnerFrame());

		this.app = app;
	}

	@Override
	protected void initButtonBar() {
		JButton exportButton = new JButton("Export...");
		exportButton.setMnemonic('E');
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Yes applies the selected page and saves the configuration first, so the copy
				// holds the current edits. No exports the file as last saved, and Cancel stops.
				int confirmResult = JOptionPane.showConfirmDialog(app.getOwnerFrame(), "Do you want to apply current settings before export?",
						"Confirm apply", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirmResult == JOptionPane.CANCEL_OPTION) return;
				if (confirmResult == JOptionPane.YES_OPTION) {
					getSelectedPage().apply();
					XmlConfiguration.getInstance().save();
				}
				// A null destination means no file was chosen, and nothing is copied.
				File destinationFile = app.getProjectManager().exportDialog(XmlConfiguration.getInstance().getFile(), new String[] { "xml" }, "Configuration File");
				if (destinationFile != null) {
					app.getProjectManager().copyFile(XmlConfiguration.getInstance().getFile(), destinationFile);
				}
			}
		});
		// One row of five equal cells: two empty panels fill the left so that Export, OK and
		// Cancel sit on the right.
		buttonPanel.setLayout(new GridLayout(1, 5, 5, 0));
		buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

		buttonPanel.add(new JPanel());
		buttonPanel.add(new JPanel());
		buttonPanel.add(exportButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
	}

}
