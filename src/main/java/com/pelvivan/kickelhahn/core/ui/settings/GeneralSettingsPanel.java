/*
 * Settings page for the working directory, the size of the recent file list, the start-up mode
 * with its optional default project, and the splash screen. The constructor loads every control
 * from the config manager and lays them out in a three-column grid. Edits change only the controls
 * until apply writes them back. The start-up mode is stored as an integer, which the constructor
 * maps to a radio button and apply maps back. The restore button also resets only the controls, so
 * the configuration is unchanged until apply runs.
 */
package com.pelvivan.kickelhahn.core.ui.settings;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.ExtendedFileChooser;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * General application settings
 */
public final class GeneralSettingsPanel extends CaptionedPanel implements SettingsPage {

	private JLabel workingDirLabel = new JLabel("Working directory:");
	private JTextField workingDirField = new JTextField();
	private JButton browseWorkingDirButton = new JButton("Browse...");

	private JTextField defaultProjectField = new JTextField();
	private JButton browseProjectButton = new JButton("Browse...");

	private JPanel startRowPanel = new JPanel();
	private JLabel recentFilesLabel = new JLabel("Recently used file list:");
	private JSpinner recentFilesSpinner = new JSpinner();

	private JLabel startEnvLabel = new JLabel("Start environment with:");
	private JRadioButton emptyWorkspaceRadio = new JRadioButton("Empty workspace", true);
	private JRadioButton defaultProjectRadio = new JRadioButton("Default project", false);
	private JRadioButton recentProjectRadio = new JRadioButton("Most recent project", false);
	/**
	 * Makes the three start-up radios mutually exclusive.
	 */
	private ButtonGroup startModeGroup = new ButtonGroup();

	private JCheckBox splashCheckBox;

	private MainFrame app;
	private ImageIcon icon;

	public GeneralSettingsPanel(MainFrame app) {
		super();
		this.app = app;
		setText("General");
		icon = app.loadIcon("generalSettings.png");

		this.getContentPanel().setLayout(new GridBagLayout());
		startRowPanel.setLayout(new BoxLayout(startRowPanel, BoxLayout.X_AXIS));

		// The spinner holds 0 to 99 in steps of 1, starting from the stored size; apply casts its
		// value back to Integer.
		SpinnerNumberModel mdl = new SpinnerNumberModel(app.getConfigManager()
				.getRecentFilesSize(), 0, 99, 1);
		recentFilesSpinner.setModel(mdl);

		recentFilesSpinner.setMinimumSize(new Dimension(40, 20));
		recentFilesSpinner.setPreferredSize(new Dimension(40, 20));
		recentFilesSpinner.setMaximumSize(new Dimension(40, 20));

		workingDirField.setText(app.getConfigManager().getWorkingDir());

		workingDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		workingDirLabel.setMinimumSize(new Dimension(110, 20));
		workingDirLabel.setPreferredSize(new Dimension(110, 20));
		workingDirLabel.setMaximumSize(new Dimension(110, 20));

		workingDirField.setMinimumSize(new Dimension(140, 20));
		workingDirField.setPreferredSize(new Dimension(140, 20));
		workingDirField.setMaximumSize(new Dimension(140, 20));

		browseWorkingDirButton.setMinimumSize(new Dimension(90, 20));
		browseWorkingDirButton.setPreferredSize(new Dimension(90, 20));
		browseWorkingDirButton.setMaximumSize(new Dimension(90, 20));
		browseWorkingDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Directory chooser that opens at the path in the field. A chosen directory is
				// taken only if it exists; otherwise an error is shown and the field keeps its
				// text.
				ExtendedFileChooser fc = new ExtendedFileChooser(new String[] {}, "All Folders", workingDirField.getText());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setDialogTitle("Select Working Directory");
				fc.setAcceptAllFileFilterUsed(false);
				fc.setApproveButtonText("Select");
				if (fc.showOpenDialog(GeneralSettingsPanel.this) == JFileChooser.APPROVE_OPTION) {
					if (fc.getSelectedFile().exists()) {
						workingDirField.setText(fc.getSelectedFile().getAbsolutePath());
					}
					else {
						JOptionPane.showMessageDialog(GeneralSettingsPanel.this, "Directory do not exist!", "Error Selecting Directory", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		/** Start env group */
		startModeGroup.add(emptyWorkspaceRadio);
		// Adding radios to the group leaves the selection as is. emptyWorkspaceRadio starts
		// selected from its constructor, so a stored start-up type other than 0, 1 or 2 leaves it
		// selected.
		startModeGroup.add(recentProjectRadio);
		startModeGroup.add(defaultProjectRadio);
		// Start-up types: 0 = empty workspace, 1 = default project, 2 = most recent project
		switch (app.getConfigManager().getStartUpType()) {
		case 0: emptyWorkspaceRadio.setSelected(true);
		break;
		case 1: defaultProjectRadio.setSelected(true);
		break;
		case 2: recentProjectRadio.setSelected(true);
		}
		// The listener fires only on changes, so the initial enabled state of the field and button
		// is set separately below.
		defaultProjectRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				defaultProjectField.setEnabled(defaultProjectRadio.isSelected());
				browseProjectButton.setEnabled(defaultProjectRadio.isSelected());
			}
		});
		defaultProjectField.setText(app.getConfigManager().getDefaultProject());
		defaultProjectField.setEnabled(defaultProjectRadio.isSelected());
		defaultProjectField.setMinimumSize(new Dimension(140, 20));
		defaultProjectField.setPreferredSize(new Dimension(140, 20));
		defaultProjectField.setMaximumSize(new Dimension(140, 20));

		browseProjectButton.setEnabled(defaultProjectRadio.isSelected());
		browseProjectButton.setMinimumSize(new Dimension(90, 20));
		browseProjectButton.setPreferredSize(new Dimension(90, 20));
		browseProjectButton.setMaximumSize(new Dimension(90, 20));
		browseProjectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ExtendedFileChooser fileChooser;
				// An empty field opens the chooser in the working directory from the
				// configuration, not the one typed on this page.
				if (defaultProjectField.getText().equals("")) {
					fileChooser = new ExtendedFileChooser(getApp().getConfigManager().getWorkingDir());
				}
				else {
					fileChooser = new ExtendedFileChooser(defaultProjectField.getText());

				}
				// Only files with the properties extension are listed, and a selection is taken
				// only if it exists.
				fileChooser.addExtensionFilter(new String[] { "properties" }, "Project File");
				fileChooser.setDialogTitle("Select Default Project");
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.setApproveButtonText("Select");
				if (fileChooser.showOpenDialog(GeneralSettingsPanel.this) == JFileChooser.APPROVE_OPTION) {
					if (fileChooser.getSelectedFile().exists()) {
						defaultProjectField.setText(fileChooser.getSelectedFile().getAbsolutePath());
					}
					else {
						JOptionPane.showMessageDialog(GeneralSettingsPanel.this, "Project do not exist!", "Error Selecting Project", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		/** Splash screen */
		splashCheckBox = new JCheckBox("Show the splash screen on start", app.getConfigManager().getSplash());

		JButton restoreDefaultsButton = new JButton("Restore Defaults");
		restoreDefaultsButton.setMargin(new Insets(0, 0, 0, 0));
		restoreDefaultsButton.setMinimumSize(new Dimension(90, 20));
		restoreDefaultsButton.setPreferredSize(new Dimension(90, 20));
		restoreDefaultsButton.setMaximumSize(new Dimension(90, 20));
		restoreDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Defaults: 3 recent files, the projects folder of the application, most recent project.
				recentFilesSpinner.setValue(3);
				// Resets only the spinner, the working directory and the start-up mode; the splash
				// box and the default project field keep their values.
				workingDirField.setText(app.getAppPath() + "projects");
				recentProjectRadio.setSelected(true);
			}
		});

		// Grid columns: 0 holds labels, 1 holds fields and radios, and 2 holds buttons. Rows run
		// down from 0.
		this.getContentPanel().add(workingDirLabel, new GridBagConstraints(0, 0, 1, 1, 2.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
		this.getContentPanel().add(workingDirField, new GridBagConstraints(1, 0, 1, 1, 3.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		this.getContentPanel().add(browseWorkingDirButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		this.getContentPanel().add(recentFilesLabel, new GridBagConstraints(0, 1, 1, 1, 2.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(2, 0, 2, 2), 0, 0));
		this.getContentPanel().add(recentFilesSpinner, new GridBagConstraints(1, 1, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
		this.getContentPanel().add(startEnvLabel, new GridBagConstraints(0, 2, 1, 1, 2.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(2, 0, 2, 2), 0, 0));
		this.getContentPanel().add(emptyWorkspaceRadio, new GridBagConstraints(1, 2, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
		// Most recent project is shown above Default project, unlike the numeric order of the
		// stored types.
		this.getContentPanel().add(recentProjectRadio, new GridBagConstraints(1, 3, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
		this.getContentPanel().add(defaultProjectRadio, new GridBagConstraints(1, 4, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
		this.getContentPanel().add(defaultProjectField, new GridBagConstraints(1, 5, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		this.getContentPanel().add(browseProjectButton, new GridBagConstraints(2, 5, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		this.getContentPanel().add(splashCheckBox, new GridBagConstraints(0, 8, 3, 1, 3.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		// An empty panel with vertical weight 80 takes the spare height and pushes the restore
		// button to the bottom right.
		this.getContentPanel().add(new JPanel(), new GridBagConstraints(1, 9, 1, 1, 5.0, 80.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
		this.getContentPanel().add(restoreDefaultsButton, new GridBagConstraints(2, 10, 1, 1, 3.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

	}

	@Override
	public void apply() {
		// The working directory and list size are saved as shown, with no checks beyond those the
		// browse dialog made.
		app.getConfigManager().setWorkingDir(workingDirField.getText());
		app.getConfigManager().setRecentFilesSize((Integer) recentFilesSpinner.getValue());
		// The group allows only one selected radio, so startType ends as 0, 1 or 2; e.g. Most
		// recent project gives 2. The default project path is stored only when its radio is
		// selected.
		int startType = 0;
		if (defaultProjectRadio.isSelected()) {
			startType = 1;
			app.getConfigManager().setDefaultProject(defaultProjectField.getText());
		}
		if (recentProjectRadio.isSelected()) {
			startType = 2;
		}
		app.getConfigManager().setStartUpType(startType);
		app.getConfigManager().setSplash(splashCheckBox.isSelected());
	}

	/**
	 * Returns the page itself as its component.
	 */
	public JPanel getPanel() {
		return this;
	}

	/**
	 * Overrides the component name with the caption text, General.
	 */
	public String getName() {
		return this.getText();
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public MainFrame getApp() {
		return app;
	}
}
