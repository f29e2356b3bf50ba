/*
 * Builds a captioned box: a black-bordered gradient header holding a text label sits above a
 * content area, and empty side panels inset the whole box. Callers set the caption through setText
 * and fill the box by adding to the panel returned by getContentPanel.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class CaptionedPanel extends JPanel {
	private GradientPanel gradientHeader;
	private AntialiasedLabel text;
	private JPanel contentPanel = new JPanel();

	public CaptionedPanel() {
		super();

		this.setLayout(new BorderLayout());
		this.gradientHeader = new GradientPanel();
		this.text = new AntialiasedLabel();

		gradientHeader.setBorder(new LineBorder(Color.black));
		gradientHeader.setBackground(Color.white);
		gradientHeader.add(text);

		contentPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
		// A 1x1 grid makes a single added component fill the whole content area.
		contentPanel.setLayout(new GridLayout(1, 1));

		final JPanel captionPanel = new JPanel();
		captionPanel.setLayout(new BorderLayout());
		captionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		captionPanel.add(gradientHeader, BorderLayout.NORTH);
		captionPanel.add(contentPanel, BorderLayout.CENTER);

		// Empty panels on both sides add horizontal margin around the captioned box.
		this.add(new JPanel(), BorderLayout.WEST);
		this.add(new JPanel(), BorderLayout.EAST);
		this.add(captionPanel, BorderLayout.CENTER);
	}

	public final void setText(String newText) {
		text.setText(newText);
	}

	public final String getText() {
		return text.getText();
	}

	public final JPanel getContentPanel() {
		return contentPanel;
	}
}
