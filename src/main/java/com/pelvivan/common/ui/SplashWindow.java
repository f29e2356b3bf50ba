/*
 * Borderless window centered on its parent, with an etched border, a padded content panel for
 * subclasses to fill, and a blue centered message line along the bottom. setMessage updates that
 * line, display shows and raises the window, and hideWindow hides it without disposing it.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The splash window
 */
public class SplashWindow extends JWindow {

    /**
     * This panel is visible to inheritors of this splash window
     */
    protected JPanel contentPanel;

    /**
     * This label is visible to inheritors of this splash window
     */
    protected JLabel messageLabel;

    public SplashWindow(JFrame parent) {
        super(parent);
        getRootPane().setBorder(BorderFactory.createEtchedBorder());
        getContentPane().setLayout(new BorderLayout());
        messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setVerticalAlignment(SwingConstants.CENTER);
        messageLabel.setForeground(Color.blue);
        getContentPane().add(messageLabel, BorderLayout.SOUTH);
        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Size is set before centering because setLocationRelativeTo places the window using its
        // current size; 500x395 is the default.
        setSizeAndCenter(500, 395);
    }

    public final void setSizeAndCenter(final int width, final int height) {
        this.setSize(width, height);
        // Call this again after any size change, since the position is computed from the size at
        // this moment.
        this.setLocationRelativeTo(this.getParent());
    }

    public final void display() {
        setVisible(true);
        toFront();
    }

    public final void hideWindow() {
        setVisible(false);
    }

    public final void setMessage(final String m) {
        messageLabel.setText(m);
        messageLabel.repaint();
    }
}
