package com.pelvivan.kickelhahn.core.ui.common;

import com.pelvivan.common.ui.BaseDialog;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Help &gt; About: the program's name and version, closed with OK.
 */
public class AboutDialog extends BaseDialog {

    /** The version the update check compares against (MainFrame.checkForNewVersion). */
    private static final String VERSION = "1.0RC2";

    /** The program's name, the title of the main window before a project opens. */
    private static final String NAME = "Trainer 1149 by Example Works";

    public AboutDialog(MainFrame frame) {
        super("About", frame);
        JLabel titleLabel = new JLabel(NAME, frame.loadIcon("kick16x16.png"),
                SwingConstants.CENTER);
        // Derived from the label's own font, so only the size and weight change.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
        JLabel versionLabel = new JLabel("Version " + VERSION, SwingConstants.CENTER);
        // The gaps leave 10 px between the title and the version.
        contentPanel.setLayout(new BorderLayout(10, 10));
        // The panel's existing border stays outside; the padding inside is 10 px top and bottom,
        // 20 px left and right.
        contentPanel.setBorder(BorderFactory.createCompoundBorder(contentPanel.getBorder(),
                BorderFactory.createEmptyBorder(10, 20, 10, 20)));
        contentPanel.add(titleLabel, BorderLayout.NORTH);
        contentPanel.add(versionLabel, BorderLayout.CENTER);
        setResizable(false);
        // Packed after all content is added, so the fixed size fits both labels.
        pack();
    }
}
