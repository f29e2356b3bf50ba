package com.pelvivan.kickelhahn.core.ui.board.settings;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Board settings: the delay in milliseconds that the board waits at each animated step. The value
 * goes to the config manager only in apply.
 */
public final class BoardSettingsPage extends CaptionedPanel implements SettingsPage {

	private JLabel animationLabel = new JLabel("Animation delay (ms):");
	private JSpinner animationSpinner = new JSpinner();

	private MainFrame app;
	private ImageIcon icon;

	public BoardSettingsPage(MainFrame app) {
		super();
		this.app = app;
		setText("Board");
		// The icon path is built with the platform separator.
		icon = app.loadIcon("editors" + File.separator + "boardVE16x16.png");

		this.getContentPanel().setLayout(new GridBagLayout());

		// Range 0 to 1000 ms, the range the configuration accepts; 0 turns the animation off.
		animationSpinner.setModel(new SpinnerNumberModel(app.getConfigManager().getBoardAnimation(), 0, 1000, 10));
		// Fixing all three sizes keeps the spinner at 60 by 20 whatever spare width the grid hands
		// out.
		animationSpinner.setMinimumSize(new Dimension(60, 20));
		animationSpinner.setPreferredSize(new Dimension(60, 20));
		animationSpinner.setMaximumSize(new Dimension(60, 20));

		animationLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// Weights 2.0 and 3.0 split the spare width between the label and spinner columns in a 2
		// to 3 ratio.
		this.getContentPanel().add(animationLabel, new GridBagConstraints(0, 0, 1, 1, 2.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(2, 0, 2, 2), 0, 0));
		this.getContentPanel().add(animationSpinner, new GridBagConstraints(1, 0, 1, 1, 3.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
		// A blank filler takes the spare height, keeping the row at the top.
		this.getContentPanel().add(new JPanel(), new GridBagConstraints(0, 1, 2, 1, 5.0, 80.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
	}

	public void apply() {
		// The model was built from ints, so its value is an Integer and the cast holds.
		app.getConfigManager().setBoardAnimation((Integer) animationSpinner.getValue());
	}

	public JPanel getPanel() {
		return this;
	}

	public String getName() {
		// The caption set in the constructor, "Board", doubles as the page name.
		return this.getText();
	}

	public ImageIcon getIcon() {
		return icon;
	}
}
