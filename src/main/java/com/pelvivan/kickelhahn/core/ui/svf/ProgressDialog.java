/*
 * A modal progress dialog with a single Stop button for long tasks such as running an SVF script.
 * The caller sets a total with setTotal and then reports positions with setProgress.
 * showIndeterminate switches the bar to animated mode, and setProgress is ignored until setTotal
 * is called again. Stop only hides the dialog, which ends the modal setVisible(true) call that
 * showed it.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

/**
 * This dialog shows progress of time-consuming operations (e.g. execution of
 * large SVF test script) and allows to interrupt the process.
 */
final class ProgressDialog extends JDialog implements ActionListener {
    /**
     * Builds the modal progress dialog with a stop button.
     */
    public ProgressDialog(final JFrame parent, final MainFrame mainWindow) {
        super(parent, "Execution in progress...", true);
        // The window close button does nothing, so Stop is the way out of the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setSize(300, 100);
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
        setLayout(new GridLayout(1, 1));
        final JPanel someTemp2 = new JPanel();
        getContentPane().add(someTemp2);
        someTemp2.setLayout(new BorderLayout(10, 10));
        someTemp2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        progressBar = new JProgressBar();
        // Progress runs from 0 up to the total given to setTotal.
        progressBar.setMinimum(0);
        someTemp2.add(progressBar);
        stopButton = new JButton("Stop");
        stopButton.setMnemonic('S');
        if (mainWindow != null) {
            // The icon is loaded only when a main window is given; otherwise the button shows text
            // only.
            stopButton.setIcon(mainWindow.loadIcon("svf/stop16.png"));
        }
        stopButton.addActionListener(this);
        // Pressing Enter anywhere in the dialog triggers Stop.
        getRootPane().setDefaultButton(stopButton);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        final JPanel someTemp3 = new JPanel();
        someTemp3.setLayout(new FlowLayout(FlowLayout.CENTER));
        someTemp3.add(stopButton);
        someTemp2.add(someTemp3, BorderLayout.SOUTH);
    }

    /**
     * Sets maximum total number for progress bar.
     */
    public final void setTotal(final int total) {
        // Leaving indeterminate mode here lets setProgress updates take effect again.
        progressBar.setIndeterminate(false);
        progressBar.setMaximum(total);
    }

    /**
     * Sets new position for progress bar.
     */
    public final void setProgress(final int progress) {
        // In indeterminate mode positions are dropped rather than stored.
        if (progressBar.isIndeterminate()) {
            return;
        }
        progressBar.setValue(progress);
    }
    
    /**
     * After this call progress bar will be left with undefined state.
     */
    public final void showIndeterminate() {
        progressBar.setIndeterminate(true);
        progressBar.repaint();
    }

    /**
     * Handles button clicks.
     */
    public final void actionPerformed(final ActionEvent event) {
        if (event.getSource() == stopButton) {
            // Hiding a modal dialog returns control to the code that showed it.
            this.setVisible(false);
        }
    }

    private JProgressBar progressBar;

    private JButton stopButton;
}
