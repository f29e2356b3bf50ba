/*
 * Modal dialog base whose OK button, Cancel button, Enter key and Escape key all end in dispose,
 * and only OK sets confirmed first. A caller shows it and reads isConfirmed afterwards, because
 * the modal setVisible(true) blocks until the dialog closes. Subclasses place their own controls
 * in contentPanel.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal dialog with OK and Cancel buttons
 */
public class OkCancelDialog extends JDialog implements ActionListener {
    protected JPanel contentPanel;

    protected JButton okButton;
    protected JButton cancelButton;

    /**
     * Stays false on Cancel, Escape or closing the window, since only confirm sets it.
     */
    protected boolean confirmed = false;

    @SuppressWarnings("serial")
    private Action escapeAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            cancel();
        }
    };

    public OkCancelDialog() {
        this((JFrame) null);
    }

    public OkCancelDialog(JFrame owner) {
        super(owner);

        setModal(true);

        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(okButton);
        bottomPanel.add(Box.createHorizontalStrut(40));
        bottomPanel.add(cancelButton);
        bottomPanel.add(Box.createHorizontalGlue());

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Makes Enter trigger OK as the root pane's default button.
        getRootPane().setDefaultButton(okButton);
        // WHEN_IN_FOCUSED_WINDOW lets Escape cancel whichever child has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        getRootPane().getActionMap().put("cancelAction", escapeAction);

        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        setLocationByPlatform(true);
        // Packing happens while contentPanel is still empty, so controls added afterwards need
        // another pack() to be sized.
        pack();
    }

    public OkCancelDialog(JFrame owner, String title) {
        this(owner);
        setTitle(title);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Resets the flag on each showing so a reused dialog does not report an earlier OK.
            confirmed = false;
        }

        super.setVisible(visible);
    }

    public void showDialog() {
        toFront();
        setVisible(true);
    }

    /**
     * This method returns TRUE if OK button was pressed.
     */
    public final boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Sets the flag before dispose so it is already true when the blocking setVisible call
     * returns.
     */
    protected void confirm() {
        confirmed = true;
        dispose();
    }

    protected void cancel() {
        dispose();
    }

    // ActionListener methods //
    public void actionPerformed(ActionEvent e) {
        // Dispatches by comparing the event source with the two buttons; any other source is
        // ignored.
        Object o = e.getSource();

        if (o == okButton) {
            confirm();
        } else if (o == cancelButton) {
            cancel();
        }
    }
}
