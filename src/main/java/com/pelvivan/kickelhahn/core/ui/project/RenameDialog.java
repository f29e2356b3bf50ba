/*
 * Asks for a new name for an item and, through a checkbox, whether the project folder is renamed
 * too. Name edits run isValidName and then updateStatus, which consults isAvailable on the parent
 * path only while checkExisting holds and the checkbox is selected. The checkbox listener copies
 * its state into renameFolder and repeats the same two checks. getFullName gives the caller the
 * typed name with the extension added when it has no dot, and isRenameFolder reports the checkbox
 * choice as last recorded.
 */
package com.pelvivan.kickelhahn.core.ui.project;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Enter new name entry dialog.
 */

public final class RenameDialog extends BaseDialog {
    private String qualifier = "";
    private String extension = "";
    private String itemType = "File";
    private String initialName = "";
    private boolean checkExisting = true;
    private String verb = "New";
    private JLabel statusLabel = new JLabel();
    private JLabel nameLabel;
    private JTextField nameField = new JTextField();
    private String parentPath;
    /**
     * Mirrors the checkbox; both start true and it changes only through setRenameFolder from the
     * item listener.
     */
    private boolean renameFolder = true;
    private JCheckBox renameFolderCheckBox = new JCheckBox("Also rename project folder", renameFolder);

    public RenameDialog(String parentPath, String qualifier, String extension, String verb, String itemType, String initialName,
                        JFrame frame) {
        super(frame);

        this.verb = verb;
        this.itemType = itemType;
        this.qualifier = qualifier;
        this.extension = extension;
        this.initialName = initialName;
        this.initLayout(parentPath);
    }

    /**
     * With extension "txt", "notes" becomes "notes.txt", while a name containing a dot, or any
     * name when the extension is empty, comes back as typed.
     */
    public String getFullName() {
        if (extension.equals("") | nameField.getText().indexOf(".") > -1) {
            return nameField.getText();
        } else {
            return nameField.getText() + "." + extension;
        }
    }

    private void initLayout(String parentPath) {
        this.parentPath = parentPath;
        if (qualifier.equals("")) {
            this.setTitle(verb + " " + itemType);
        } else {
            this.setTitle(verb + " " + qualifier + " " + itemType);
        }

        this.setSize(530, 120);

        // Selects the whole initial name so typing replaces it; it is set before the listener is
        // added, so it is not validated yet.
        nameField.setText(initialName);
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(nameField.getText().length());

        // UI construction
        contentPanel.setLayout(new GridLayout(1, 1));

        statusLabel.setMinimumSize(new Dimension(130, 20));
        statusLabel.setPreferredSize(new Dimension(130, 20));

        nameField.setMinimumSize(new Dimension(250, 20));
        nameField.setPreferredSize(new Dimension(250, 20));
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

            // Invalid syntax disables OK before any existence check; valid names defer to
            // updateStatus.
            private void validateName() {
                if (!isValidName(nameField.getText())) {
                    statusLabel.setText(itemType + " name is invalid.");
                    okButton.setEnabled(false);
                } else {
                    updateStatus();
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        nameLabel = new JLabel(itemType + " name:");
        // Toggling records the choice before rechecking, so isRenameFolder agrees with the status
        // shown.
        renameFolderCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Toggling re-runs the name syntax check before the existence check.
                setRenameFolder(renameFolderCheckBox.isSelected());
                if (!isValidName(nameField.getText())) {
                    statusLabel.setText(itemType + " name is invalid.");
                    okButton.setEnabled(false);
                } else {
                    updateStatus();
                }
            }
        });
        // name section
        panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The checkbox sits in row 1 under the name field, while the status shares row 0 with the
        // field.
        panel.add(renameFolderCheckBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(statusLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(panel);
        // OK stays disabled until an edit or a checkbox toggle validates the name; pack sizes the
        // window from preferred sizes, replacing the earlier 530x120.
        okButton.setEnabled(false);
        pack();
    }

    /**
     * Checks the raw text, not getFullName, so no extension is appended: name "demo" with the box
     * checked asks isAvailable(parentPath, "demo"). With the box unchecked any syntactically valid
     * name enables OK, so "already exists" only appears while it is checked.
     */
    private void updateStatus () {
        if (checkExisting && renameFolderCheckBox.isSelected()) {
            if (!isAvailable(parentPath, nameField.getText())) {
                statusLabel.setText(itemType + " already exists.");
                okButton.setEnabled(false);
            } else {
                statusLabel.setText("");
                okButton.setEnabled(true);
            }
        } else {
            statusLabel.setText("");
            okButton.setEnabled(true);
        }
    }

    public boolean isRenameFolder() {
        return renameFolder;
    }

    /**
     * Only stores the flag; it neither changes the checkbox nor reruns validation.
     */
    public void setRenameFolder(boolean renameFolder) {
        this.renameFolder = renameFolder;
    }

}
