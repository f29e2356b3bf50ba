/*
 * Shows the outcome of one scan shift: input, actual output and expected bits as monospaced
 * labels, with a large PASSED or FAILED banner below. The constructor builds four tabs (whole
 * pattern, header, pattern, trailer), each a three-row caption and value grid, and disables every
 * tab but the first. showResult fills the whole-pattern labels from a ScanInfo, picks the banner
 * text and colour from isAllZero, then packs and shows the dialog. A null ScanInfo clears the
 * whole-pattern labels and resets the tabs to their starting state.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.common.ui.BaseDialog;
import com.pelvivan.common.ui.SpringGridUtils;
import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;

final class ShiftResultsDialog extends BaseDialog {

    private JLabel wholeInput;
    private JLabel wholeOutput;
    private JLabel wholeExpected;

    private JLabel headerInput;
    private JLabel headerOutput;
    private JLabel headerExpected;

    private JLabel patternInput;
    private JLabel patternOutput;
    private JLabel patternExpected;

    private JLabel trailerInput;
    private JLabel trailerOutput;
    private JLabel trailerExpected;

    private JTabbedPane tabbedPane;
    private JLabel statusLabel;

    public ShiftResultsDialog(JFrame owner) {
        super(owner);
        setTitle("Results of shift operation");

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        contentPanel.setLayout(new BorderLayout(10, 10));

        tabbedPane = new JTabbedPane();
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        // A bold 14-point monospaced font keeps the input, output and expected bits lined up
        // character by character.
        Font font = Font.decode("Monospaced-BOLD-14");

        wholeInput = new JLabel();
        wholeOutput = new JLabel();
        wholeExpected = new JLabel();

        wholeInput.setFont(font);
        wholeOutput.setFont(font);
        wholeExpected.setFont(font);

        tabbedPane.addTab("Whole pattern", createRowPanel(wholeInput, wholeOutput, wholeExpected));

        headerInput = new JLabel();
        headerOutput = new JLabel();
        headerExpected = new JLabel();

        headerInput.setFont(font);
        headerOutput.setFont(font);
        headerExpected.setFont(font);

        tabbedPane.addTab("Header", createRowPanel(headerInput, headerOutput, headerExpected));
        // Tabs are indexed in the order they are added, so 1 is the header tab just added, 2 the
        // pattern tab and 3 the trailer tab.
        tabbedPane.setEnabledAt(1, false);

        patternInput = new JLabel();
        patternOutput = new JLabel();
        patternExpected = new JLabel();

        patternInput.setFont(font);
        patternOutput.setFont(font);
        patternExpected.setFont(font);

        tabbedPane.addTab("Pattern", createRowPanel(patternInput, patternOutput, patternExpected));
        tabbedPane.setEnabledAt(2, false);

        trailerInput = new JLabel();
        trailerOutput = new JLabel();
        trailerExpected = new JLabel();

        trailerInput.setFont(font);
        trailerOutput.setFont(font);
        trailerExpected.setFont(font);

        tabbedPane.addTab("Trailer", createRowPanel(trailerInput, trailerOutput, trailerExpected));
        tabbedPane.setEnabledAt(3, false);

        statusLabel = new JLabel();
        statusLabel.setHorizontalAlignment(JLabel.CENTER);

        Font font2 = statusLabel.getFont();
        // The banner is bold at one and a half times the label's default size, for example 12
        // points becomes 18.
        statusLabel.setFont(font2.deriveFont(Font.BOLD, 1.5f * font2.getSize()));
        statusLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        contentPanel.add(statusLabel, BorderLayout.SOUTH);
    }

    // shows the dialog with the results of the given scan
    public final void showResult(ScanInfo scanInfo) {
        // With no result, the banner turns the control colour and the first tab is selected again
        // with the others disabled.
        if (scanInfo == null) {
            wholeInput.setText("");
            wholeOutput.setText("");
            wholeExpected.setText("");

            statusLabel.setForeground(SystemColor.control);
            statusLabel.setText("No results available");

            tabbedPane.setSelectedIndex(0);
            tabbedPane.setEnabledAt(1, false);
            tabbedPane.setEnabledAt(2, false);
            tabbedPane.setEnabledAt(3, false);
        } else {
            // A ScanInfo whose isAllZero is true is reported as PASSED in green; anything else is
            // FAILED in red.
            if (scanInfo.isAllZero()) {
                statusLabel.setForeground(Color.green);
                statusLabel.setText("PASSED");
            } else {
                statusLabel.setForeground(Color.red);
                statusLabel.setText("FAILED");
            }

            wholeInput.setText(scanInfo.getTdiText());
            wholeOutput.setText(scanInfo.getPatternText());
            wholeExpected.setText(scanInfo.getExpectedText());
        }

        // Packing before each showing resizes the window to the length of the new bit strings.
        pack();
        super.showDialog();
    }
    
    /**
     * Components are added caption, value, caption, value, so the three-row, two-column grid puts
     * each caption to the left of its label; the layout is set after adding them and the grid call
     * then positions them.
     */
    private static JPanel createRowPanel(JComponent inputLabel, JComponent outputLabel, JComponent expectedLabel) {
        JPanel panel = new JPanel();
        panel.add(new JLabel("Input:"));
        panel.add(inputLabel);
        panel.add(new JLabel("Output:"));
        panel.add(outputLabel);
        panel.add(new JLabel("Expected:"));
        panel.add(expectedLabel);

        panel.setLayout(new SpringLayout());
        SpringGridUtils.makeCompactGrid(panel, 3, 2, 0, 0, 10, 10);

        return panel;
    }
}
