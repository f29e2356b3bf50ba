package com.pelvivan.kickelhahn.core.ui.common;

import com.pelvivan.common.ui.SplashWindow;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The splash window shown while the main frame starts: the program's name and icon, and below
 * them the message set with {@link #setMessage(String)}.
 */
public class LoadingDialog extends SplashWindow {

    public LoadingDialog(MainFrame frame) {
        super(frame);
        // Takes the frame's title at construction; a later title change does not reach the splash.
        JLabel titleLabel = new JLabel(frame.getTitle(), frame.loadIcon("kick16x16.png"),
                SwingConstants.CENTER);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
        // The title fills the centre of the layout.
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(titleLabel, BorderLayout.CENTER);
    }

    /**
     * Hides the splash and releases its resources; it is not shown again.
     */
    public final void close() {
        // Hidden first, then disposed; the window cannot be shown again afterwards.
        hideWindow();
        dispose();
    }
}
