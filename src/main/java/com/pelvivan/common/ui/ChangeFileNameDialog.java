/*
 * Asks for a new file name and keeps OK enabled only while no file of that name exists in the
 * given directory. Every insert, removal or attribute change in the text field re-runs the check,
 * which sets a status message and toggles the OK button. getNewName then returns the field text.
 * OK starts disabled, and the preselected default name is not checked until the user edits it.
 */
package com.pelvivan.common.ui;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for setting new name of file. Checks whether entered file name
 * is available in the specified (in the constructor) directory.
 */
public final class ChangeFileNameDialog extends OkCancelDialog {

    JLabel promptLabel = new JLabel("New file name:");
    JLabel statusLabel = new JLabel();
    JTextField nameField;
    private String directory;

    public ChangeFileNameDialog(String defaultString, String directory) {
        super();
        this.directory = directory;
        setTitle("Change File Name");
        setSize(530, 120);
        nameField = new JTextField(defaultString);
        // Selecting all of the default text lets the first keystroke replace it.
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(nameField.getText().length());

        contentPanel.setLayout(new GridLayout(1, 1));
        statusLabel.setMinimumSize(new java.awt.Dimension(130, 20));
        statusLabel.setPreferredSize(new java.awt.Dimension(130, 20));
        nameField.setMinimumSize(new java.awt.Dimension(250, 20));
        nameField.setPreferredSize(new java.awt.Dimension(250, 20));
        nameField.getDocument().addDocumentListener(new DocumentListener() {

            public final void changedUpdate(DocumentEvent e) {
                updateStatus();
            }

            public final void removeUpdate(DocumentEvent e) {
                updateStatus();
            }

            public final void insertUpdate(DocumentEvent e) {
                updateStatus();
            }

            private void updateStatus() {
                // Runs on each document event, so the status and button always reflect the current
                // text after any edit.
                if (!isAvailable(nameField.getText())) {
                    statusLabel.setText("File already exists.");
                    okButton.setEnabled(false);
                } else {
                    statusLabel.setText("");
                    okButton.setEnabled(true);
                }
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new java.awt.GridBagLayout());
        panel.add(promptLabel,
                new java.awt.GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
                        new java.awt.Insets(5, 5, 5, 5), 0, 0));
        panel.add(nameField,
                new java.awt.GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL,
                        new java.awt.Insets(5, 5, 5, 5), 0, 0));
        panel.add(statusLabel,
                new java.awt.GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
                        new java.awt.Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(panel);
        // Disabled after the listener is attached so the dialog opens with OK off; the field's
        // initial text fires no document event, so OK stays off until the first edit.
        okButton.setEnabled(false);
        
   }
   

    
   private boolean isAvailable(String fileName) {
        // The name is joined to directory with the platform separator; for example "a/b" plus
        // "x.txt" gives "a/b/x.txt" where the separator is '/'. Only existence is tested, so an
        // existing directory of that name also blocks OK.
        final File file = new File(directory + System.getProperty("file.separator") + fileName);
        if (file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Get new name entered by user.
     * @return A string with new name.
     */
    public final String getNewName() {
        return nameField.getText();
    }
}
