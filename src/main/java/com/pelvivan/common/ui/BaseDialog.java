package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * The class is a base for any dialog in the application.
 */
public class BaseDialog extends JDialog implements ActionListener {

    /**
     * This panel is visible to inheritors of the base dialog
     */
    protected JPanel contentPanel;

    /**
     * This panel is visible to inheritors of the base dialog
     */
    protected JPanel buttonPanel;

    /**
     * This button is visible to inheritors of the base dialog
     */
    protected JButton okButton;

    /**
     * No owner frame: the dialog gets a shared hidden owner.
     */
    public BaseDialog() {
        this((Frame) null);
    }

    /**
     * The basic constructor.
     * Frame can be null.
     */
    public BaseDialog(Frame parent) {
        super(parent);
        setModal(true);
        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        buttonPanel = new JPanel();
        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(okButton);
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        // Escape is bound to "cancelAction", but no action with that key is put in the ActionMap
        // here, so it does nothing unless a subclass adds one.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setLocationByPlatform(true);
        // pack sizes the dialog to its empty panels; subclasses that add content call pack or
        // setSize again.
        pack();
    }

    /**
     * This dialog additionally sets a title.
     */
    public BaseDialog(String title, Frame parent) {
        this(parent);
        setTitle(title);
    }

    public void setVisible(boolean f) {
        super.setVisible(f);
    }

    /**
     * Additional method to display the dialog correctly.
     */
    public final void showDialog() {
        toFront();
        setVisible(true);
    }

    /**
     * Additional method to dispose the dialog correctly.
     */
    protected final void closeDialog() {
        dispose();
    }

    /**
     * Processes actions with ok button.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj;
        if ((obj = e.getSource()) == okButton) {
            closeDialog();
        }
    }

}
