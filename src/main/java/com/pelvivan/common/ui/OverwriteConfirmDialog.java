/*
 * Modal dialog asking whether to overwrite an existing item named by targetName, offering Yes, Yes
 * to All, No, No to All, an optional Change Name and Cancel. Each button stores an integer code in
 * result and disposes the dialog. The caller shows the dialog, which blocks until it closes, then
 * reads getResult.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OverwriteConfirmDialog extends JDialog implements ActionListener {
    protected JPanel contentPanel;

    protected JButton yesButton;
    protected JButton yesToAllButton;
    protected JButton noButton;
    protected JButton noToAllButton;
    protected JButton renameButton;
    protected JButton cancelButton;

    /**
     * Codes: 0 Yes, 1 Yes to All, 2 No, 3 No to All, 4 Change Name, -1 Cancel or closed without a
     * choice.
     */
    protected int result = -1;

    public OverwriteConfirmDialog(JFrame owner, String targetName, boolean makeRenamePossible) {
        super(owner);

        setModal(true);
        setTitle("Confirm overwriting");

        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        yesButton = new JButton("Yes");
        yesButton.setMnemonic('Y');
        yesToAllButton = new JButton("Yes to All");
        yesToAllButton.setMnemonic('A');
        noButton = new JButton("No");
        noButton.setMnemonic('N');
        noToAllButton = new JButton("No to All");
        noToAllButton.setMnemonic('T');
        renameButton = new JButton("Change Name");
        // Cancel already holds 'C', so Change Name uses its 'h'.
        renameButton.setMnemonic('h');
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');

        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(yesButton);
        bottomPanel.add(Box.createHorizontalStrut(5));
        bottomPanel.add(yesToAllButton);
        bottomPanel.add(Box.createHorizontalStrut(5));
        bottomPanel.add(noButton);
        bottomPanel.add(Box.createHorizontalStrut(5));
        bottomPanel.add(noToAllButton);
        // The rename button is placed in the row only when makeRenamePossible is true; otherwise
        // it is never shown.
        if (makeRenamePossible) {
            bottomPanel.add(Box.createHorizontalStrut(5));
            bottomPanel.add(renameButton);
        }

        bottomPanel.add(Box.createHorizontalStrut(5));
        bottomPanel.add(cancelButton);
        bottomPanel.add(Box.createHorizontalGlue());

        yesButton.addActionListener(this);
        yesToAllButton.addActionListener(this);
        noButton.addActionListener(this);
        noToAllButton.addActionListener(this);
        renameButton.addActionListener(this);
        cancelButton.addActionListener(this);

        contentPanel.add(new JLabel("'" + targetName + "' already exists in the current folder. Do you want to overwrite?"));

        // Cancel is the default button, so Enter cancels with result -1 instead of overwriting.
        getRootPane().setDefaultButton(cancelButton);

        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        setLocationByPlatform(true);
        pack();
    }

    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            // Resetting to -1 on each showing means closing the window from its title bar reports
            // Cancel, even when the dialog is reused.
            result = -1;
        }

        super.setVisible(visible);
    }

    public final int getResult() {
        return result;
    }

    /**
     * Each choose method records its code before dispose so getResult is set once the blocking
     * setVisible returns.
     */
    private void chooseYes() {
        result = 0;
        dispose();
    }

    private void chooseYesToAll() {
        result = 1;
        dispose();
    }

    private void chooseNo() {
        result = 2;
        dispose();
    }

    private void chooseNoToAll() {
        result = 3;
        dispose();
    }

    private void chooseRename() {
        result = 4;
        dispose();
    }

    private void chooseCancel() {
        result = -1;
        dispose();
    }

    // ActionListener methods //
    public final void actionPerformed(ActionEvent e) {
        // Compares the source against each button in turn; at most one test matches, and an
        // unknown source leaves result unchanged.
        Object o = e.getSource();

        if (o == yesButton) {
            chooseYes();
        }
        if (o == yesToAllButton) {
            chooseYesToAll();
        }
        if (o == noButton) {
            chooseNo();
        }
        if (o == noToAllButton) {
            chooseNoToAll();
        }
        if (o == renameButton) {
            chooseRename();
        } else if (o == cancelButton) {
            chooseCancel();
        }
    }
}
