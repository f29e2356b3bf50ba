/*
 * Shows one diagnostic TestResult in a dialog: a three-row grid of monospaced input, output and
 * expected values sits above a large status banner. The constructor builds this layout once, and
 * showResults refills the labels for each new result. It chooses the banner text and colour from
 * whether an expected value exists and whether the test passed, then packs and shows the dialog.
 * Closing only hides the window, so one instance can be reused for later results.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import com.pelvivan.common.ui.BaseDialog;
import com.pelvivan.common.ui.SpringGridUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

final class DiagnosticResultsFrame extends BaseDialog {

	private JLabel inputLabel, outputLabel, expectedLabel;
	private JLabel statusLabel;

	public DiagnosticResultsFrame(JFrame parent) {
		super(parent);
		setTitle("Diagnostic results");
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		contentPanel.setLayout(new BorderLayout(10, 10));

		Font font = Font.decode("Monospaced-BOLD-14");
		inputLabel = new JLabel();
		outputLabel = new JLabel();
		expectedLabel = new JLabel();
		inputLabel.setFont(font);
		outputLabel.setFont(font);
		expectedLabel.setFont(font);

		JPanel panel = new JPanel();
		panel.add(new JLabel("Input:"));
		panel.add(inputLabel);
		panel.add(new JLabel("Output:"));
		panel.add(outputLabel);
		panel.add(new JLabel("Expected:"));
		panel.add(expectedLabel);
		// The layout is set after the six labels are added, so makeCompactGrid arranges them in
		// child order into 3 rows of 2 columns, each a caption followed by its value.
		panel.setLayout(new SpringLayout());
		SpringGridUtils.makeCompactGrid(panel, 3, 2, 0, 0, 10, 10);
		contentPanel.add(panel, BorderLayout.CENTER);

		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		Font labelFont = statusLabel.getFont();
		statusLabel.setFont(labelFont.deriveFont(Font.BOLD,
				labelFont.getSize() * 1.5f));
		statusLabel.setBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.RAISED));
		contentPanel.add(statusLabel, BorderLayout.SOUTH);

		setMinimumSize(new Dimension(300, 250));
	}

	public final void showResults(TestResult testResult) {
		inputLabel.setText(testResult.input);
		outputLabel.setText(testResult.response);
		// Without an expected value, the expected label is cleared so an earlier result doesn't
		// stay visible, and the banner takes the control colour instead of green or red.
		if (!testResult.hasExpected()) {
			expectedLabel.setText("");
			statusLabel.setForeground(SystemColor.control);
			statusLabel.setText("No diagnostic results available");
		} else {
			expectedLabel.setText(testResult.expected);
			if (testResult.passed) {
				statusLabel.setForeground(Color.green);
				statusLabel.setText("PASSED");
			} else {
				statusLabel.setForeground(Color.red);
				statusLabel.setText("FAILED");
			}
		}
		pack();
		showDialog();
		setLocationByPlatform(false);
	}

}
