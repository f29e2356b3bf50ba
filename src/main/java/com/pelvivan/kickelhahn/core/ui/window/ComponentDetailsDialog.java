/*
 * Shows a single icon in a non-modal 375×275 dialog centred over the main window's owner frame.
 * The icon sits centred in a label inside a borderless scroll pane, and each setIcon call replaces
 * whatever icon the label showed before.
 */
package com.pelvivan.kickelhahn.core.ui.window;

import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.GridLayout;
import java.awt.HeadlessException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Dialog window with component's icons
 *
 *
 */
public final class ComponentDetailsDialog extends JDialog {
	
	/* UI ELEMENTS */
	private JScrollPane scrollPane;
	private JLabel iconLabel = new JLabel();

	/**
	 * Creates window
	 * @param rWindow - main window
	 * @throws HeadlessException
	 */
	public ComponentDetailsDialog(MainFrame rWindow) throws HeadlessException {
		super(rWindow.getOwnerFrame());
		
		setTitle("Component Details");

		setModal(false);

		setSize(375, 275);
		
		toFront();

		setLocationRelativeTo(rWindow.getOwnerFrame());
		
		layoutComponents();
	}

	/**
	 * Do layout components
	 */
	private void layoutComponents() {

		// A 1×1 grid gives the scroll pane all of the dialog's content area, so it grows and
		// shrinks with the window.
		setLayout(new GridLayout(1, 1));

		iconLabel.setHorizontalAlignment(JLabel.CENTER);
		iconLabel.setVerticalAlignment(JLabel.CENTER);

		scrollPane = new JScrollPane();
		scrollPane.setBorder(new EmptyBorder(3, 3, 3, 3));
		// Icons larger than the viewport get scrollbars rather than being clipped.
		scrollPane.setViewportView(iconLabel);

		add(scrollPane);
	}

	/**
	 * Sets component icon
	 * @param icon - Icon
	 */
	public void setIcon(final ImageIcon icon) {
		iconLabel.setIcon(icon);
	}
}
