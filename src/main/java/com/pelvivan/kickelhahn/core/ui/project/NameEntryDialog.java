/*
 * Asks the user for a name for a new item under a parent path, builds the window title from verb,
 * qualifier and item type, and checks the typed name on each edit. The field's document listener
 * runs isValidName first and then, while checkExisting holds, isAvailable on the parent path with
 * the name getFullName produces. The status label and the OK button's enabled state follow that
 * result. The caller reads the accepted name through getFullName, which adds the extension when
 * the typed name has no dot.
 */
package com.pelvivan.kickelhahn.core.ui.project;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Enter new name entry dialog.
 */

public final class NameEntryDialog extends BaseDialog {
    private JTextField nameField = new JTextField();
    private JLabel nameLabel;
    private JLabel statusLabel = new JLabel();
    private String extension = "";
    private String initialName = "";
    private String verb = "New";
    private String itemType = "File";
    /**
     * Placed between verb and item type in the title when not empty.
     */
    private String qualifier = "";
    private String parentPath;
    /**
     * When false, only the syntax check decides the OK button; it starts true.
     */
    private boolean checkExisting = true;

    /**
     * Keeps the default verb "New", item type "File" and an empty initial name, so the title reads
     * "New File", or "New Java File" with qualifier "Java".
     */
    public NameEntryDialog(String parentPath, String qualifier, String extension, JFrame frame) {
        super(frame);
        this.qualifier = qualifier;
        this.extension = extension;
        this.initLayout(parentPath);
    }

    /**
     * Name entry dialog constructor
     *
     * @param frame the frame where to show the dialog
     */
    public NameEntryDialog(String parentPath, String qualifier, String extension, String verb, String itemType, String initialName,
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
     * Adds the extension only when one is set and the text holds no dot: with extension "txt",
     * "notes" gives "notes.txt" while "notes.md" comes back unchanged; with an empty extension the
     * text is returned as typed.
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

        // The initial name is set before the listener is attached, so it is not validated here;
        // selecting all of it lets the first keystroke replace it.
        nameField.setText(initialName);
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(nameField.getText().length());

        // UI construction
        contentPanel.setLayout(new GridLayout(1, 1));

        // A fixed 130-pixel width keeps the row from shifting when the status message changes
        // length.
        statusLabel.setMinimumSize(new Dimension(130, 20));
        statusLabel.setPreferredSize(new Dimension(130, 20));

        nameField.setMinimumSize(new Dimension(250, 20));
        nameField.setPreferredSize(new Dimension(250, 20));
        // Insert, remove and attribute changes all re-run the same validation.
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

            // An invalid name disables OK at once, so the existence check only runs for names
            // isValidName accepts.
            private void validateName() {
                if (!isValidName(nameField.getText())) {
                    statusLabel.setText(itemType + " name is invalid.");
                    okButton.setEnabled(false);
                } else {
                    if (checkExisting) {
                        // Checks the name the file will get, with the extension getFullName adds.
                        if (!isAvailable(parentPath, getFullName())) {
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
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Row 0 holds label, field and status in columns 0, 1 and 2.
        nameLabel = new JLabel(itemType + " name:");
        panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        panel.add(statusLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        contentPanel.add(panel);

        // OK starts disabled and stays so until the first edit triggers validation, even when the
        // initial name would pass.
        okButton.setEnabled(false);
    }
}
