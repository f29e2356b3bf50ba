/*
 * Collects a project name, a project folder and a choice between default folders and an empty
 * project. With the default-location box checked, the location follows the name as defaultLocation
 * plus name; unchecked, the user edits the location or picks a parent folder with the browse
 * chooser. Two document listeners share the status label and OK button: the name listener checks
 * syntax and, for a custom location, whether isAvailable accepts project.properties there, while
 * the location listener only adds or clears the "Project already exists." message. Callers read
 * the results through getProjectName, getProjectLocation and isEmptyProject.
 */
package com.pelvivan.kickelhahn.core.ui.project;

import com.pelvivan.common.ui.ExtendedFileChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Creates new Project.
 */

public final class NewProjectDialog extends BaseDialog {
    // UI variables
    private JLabel nameLabel = new JLabel("Project name:");
    private JLabel statusLabel = new JLabel();
    private JLabel locationLabel = new JLabel("Project location:");
    private JLabel contentsLabel = new JLabel("Project contents:");
    private JTextField nameField = new JTextField();
    private JTextField locationField;
    private JButton browseButton = new JButton("Browse...");
    private JCheckBox defaultLocationCheckBox = new JCheckBox("Default location", true);
    /**
     * Groups the two radio buttons so selecting one clears the other; create-folders starts
     * selected.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton createFoldersRadio = new JRadioButton("Create default project folders", true);
    private JRadioButton emptyProjectRadio = new JRadioButton("Empty Project", false);

    /**
     * Holds the dialog for the browse listener, where this would name the listener, so the chooser
     * opens over the dialog.
     */
    private NewProjectDialog self;

    /**
     * Project dialog constructor
     *
     * @param frame the frame where to show the dialog
     */
    public NewProjectDialog(final String defaultLocation, JFrame frame) {
        super(frame);
        self = this;
        this.setTitle("New Project");

        // UI construction
        contentPanel.setLayout(new GridLayout(1, 1));

        statusLabel.setMinimumSize(new Dimension(130, 20));
        statusLabel.setPreferredSize(new Dimension(130, 20));

        nameField.setMinimumSize(new Dimension(250, 20));
        nameField.setPreferredSize(new Dimension(250, 20));
        // This listener reads locationField, which is assigned further down; it only runs on edits
        // after construction, when the field already exists.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                validateName();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateName();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateName();
            }

            private void validateName() {
                if (!isValidName(nameField.getText())) {
                    statusLabel.setText("Name is invalid.");
                    okButton.setEnabled(false);
                } else if (!defaultLocationCheckBox.isSelected()
                        && !isAvailable(locationField.getText(), "project.properties")) {
                    statusLabel.setText("Project already exists.");
                    okButton.setEnabled(false);
                } else {
                    statusLabel.setText("");
                    okButton.setEnabled(true);
                }
                // Runs after the status is set, so the location listener fired by this setText
                // sees the fresh status. Example: defaultLocation "/home/u/projects/" and name
                // "demo" give "/home/u/projects/demo"; no separator is inserted, so
                // defaultLocation needs its own trailing one.
                if(defaultLocationCheckBox.isSelected()) {
                    locationField.setText(defaultLocation + nameField.getText());
                } 
            }
        });

        browseButton.setMnemonic('B');
        browseButton.setEnabled(false);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Starts the chooser at the current location text, limited to folders.
                ExtendedFileChooser fc = new ExtendedFileChooser(new String[]{}, "All Folders", locationField.getText());
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setDialogTitle("Select Project Folder");
                fc.setAcceptAllFileFilterUsed(false);
                fc.setApproveButtonText("Select");
                if (fc.showOpenDialog(self) == JFileChooser.APPROVE_OPTION) {
                    // Appends the name to the chosen parent: "/data" and "demo" give "/data/demo".
                    // Later name edits do not update this path while the box is unchecked.
                    locationField.setText(fc.getSelectedFile().getAbsolutePath() + File.separator + nameField.getText());
                }
            }
        });

        // Disabled while the default location is checked; its initial text is not validated
        // because its listener is added afterwards.
        locationField = new JTextField(defaultLocation);
        locationField.setEnabled(false);
        locationField.setMinimumSize(new Dimension(250, 20));
        locationField.setPreferredSize(new Dimension(250, 20));

        locationField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                validateLocation();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateLocation();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateLocation();
            }

            // Touches the status only when it is empty or exactly the exists message, so a "Name
            // is invalid." message and its disabled OK are never overwritten. Example: empty
            // status and a taken location give the exists message and disable OK; status "Name is
            // invalid." leaves everything unchanged.
            private void validateLocation() {
                if (!isAvailable(locationField.getText(), "project.properties")) {
                    if (statusLabel.getText().equals("")) {
                        statusLabel.setText("Project already exists.");
                        okButton.setEnabled(false);
                    }
                } else {
                    if (statusLabel.getText().equals("Project already exists.")) {
                        statusLabel.setText("");
                        okButton.setEnabled(true);
                    }
                }
            }
        });

        // Unchecking enables manual entry and browsing; checking again resets the location to
        // defaultLocation plus the current name, which re-runs the location listener.
        defaultLocationCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                locationField.setEnabled(!defaultLocationCheckBox.isSelected());
                browseButton.setEnabled(!defaultLocationCheckBox.isSelected());
                if (defaultLocationCheckBox.isSelected()) {
                    locationField.setText(defaultLocation + nameField.getText());
                }
            }
        });

        buttonGroup.add(createFoldersRadio);
        buttonGroup.add(emptyProjectRadio);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // name section
        panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(statusLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // location section
        panel.add(locationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(locationField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(defaultLocationCheckBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // options section
        panel.add(contentsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(createFoldersRadio, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(emptyProjectRadio, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(panel);

        // OK stays disabled until the first name edit validates it; pack then sizes the window
        // from the preferred sizes set above.
        okButton.setEnabled(false);
        pack();
    }

    public String getProjectName() {
        return nameField.getText();
    }

    /**
     * Returns the location as shown, which in default mode already ends with the project name.
     */
    public String getProjectLocation() {
        return locationField.getText();
    }

    public boolean isEmptyProject() {
        return emptyProjectRadio.isSelected();
    }

}
