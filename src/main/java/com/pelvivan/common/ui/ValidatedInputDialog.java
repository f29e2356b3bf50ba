/*
 * Base for single-line input dialogs whose OK button follows a subclass check. Every document
 * change calls validate on the field text. A normal return clears the error label and enables OK,
 * while any thrown Exception puts its message in the error label and disables OK. setPrompt fills
 * the label left of the field, and getInput returns the text.
 */
package com.pelvivan.common.ui;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog class for arbitrary input validation. 
 * User must implement the validate method to do own validation.
 */
public abstract class ValidatedInputDialog extends OkCancelDialog {

    private JLabel promptLabel = new JLabel();
    private JLabel errorLabel = new JLabel();
    private JTextField inputField = new JTextField();

    public ValidatedInputDialog(JFrame parent) {
        super(parent);
        // validate is first called on the first edit, after construction has finished, so subclass
        // state set in its constructor is available to it.
        buildLayout(parent);
    }

    /**
     * Building default GUI layout
     */
    private void buildLayout(JFrame parent) {
        setSize(530, 120);
        setLocationRelativeTo(parent);
        contentPanel.setLayout(new GridLayout(1, 1));
        errorLabel.setMinimumSize(new java.awt.Dimension(130, 20));
        errorLabel.setPreferredSize(new java.awt.Dimension(130, 20));
        inputField.setMinimumSize(new java.awt.Dimension(250, 20));
        inputField.setPreferredSize(new java.awt.Dimension(250, 20));
        inputField.getDocument().addDocumentListener(new DocumentListener() {

            public final void changedUpdate(DocumentEvent e) {
                updateValidation();
            }

            public final void removeUpdate(DocumentEvent e) {
                updateValidation();
            }

            public final void insertUpdate(DocumentEvent e) {
                updateValidation();
            }

            private void updateValidation() {
                try {
                    // The return value is ignored: returning false still enables OK, so input is
                    // rejected only by throwing.
                    validate(inputField.getText());
                    errorLabel.setText("");
                    okButton.setEnabled(true);
                } catch (Exception ex) {
                    errorLabel.setText(ex.getMessage());
                    okButton.setEnabled(false);
                }
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new java.awt.GridBagLayout());
        panel.add(promptLabel, new java.awt.GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
                new java.awt.Insets(5, 5, 5, 5), 0, 0));
        panel.add(inputField, new java.awt.GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL,
                new java.awt.Insets(5, 5, 5, 5), 0, 0));
        panel.add(errorLabel, new java.awt.GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
                new java.awt.Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(panel);
        // OK starts disabled and the empty starting text is never validated, so OK stays off until
        // an edit passes validate.
        okButton.setEnabled(false);
    }

    /**
     * Each implemented validate must check errors and
     * throw an exception if input data is wrong.
     * Use exception's message as an error text.
     * @param input A string to be validated.
     * @throws java.lang.Exception if the input is wrong
     */
    abstract public boolean validate(String input) throws Exception;

    public final String getInput() {
        return inputField.getText();
    }

    public final void setPrompt(String prompt) {
        promptLabel.setText(prompt);
    }


}
