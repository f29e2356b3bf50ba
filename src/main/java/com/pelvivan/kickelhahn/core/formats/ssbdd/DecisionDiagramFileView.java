/*
 * Registers the agm extension, description and icon for decision diagram files and builds previews
 * for them. describe and createInfoPanel both load the file through the project manager. If
 * loading fails, a warning is shown and null is returned, so no preview appears. describe returns
 * an HTML fragment with the file name and the input and output counts, while createInfoPanel shows
 * the same three facts as read-only label and field pairs in a compact grid.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

import com.pelvivan.common.settings.ui.DefaultSettingsPage;
import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.common.ui.SpringGridUtils;
import com.pelvivan.kickelhahn.core.formats.common.FormatHandler;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public final class DecisionDiagramFileView extends FormatHandler
{
	protected String[] extensions = new String[]{"agm"};
	/** The description. */
	protected String description4 = "Decision Diagram Files";
	/** The icon path. */
	protected String iconPath = "files" + File.separator + "fileAGM16x16.png";
	/** The large icon path. */
	protected String largeIconPath = "files" + File.separator + "fileAGM.png";

	/**
	 * Application frame that supplies icons, the project manager and the warning display.
	 */
	private MainFrame resources;

	public DecisionDiagramFileView(MainFrame resources)
	{
		super();
		this.resources = resources;
		// Field initialisers have already run at this point, so the extension, description and
		// icon path are set before they are passed to FormatHandler.
		setExtensions(extensions);
		setDescription(description4);
		setIcon(resources.loadIcon(iconPath));
	}

	/**
	 * Describes given file. This method returns: (a) null if this file can
	 * not be opened or (b) html-formatted description of this file.
	 */
	@Override
	public final String describe(File file)
	{
		AgmFile agm = null;

		try
		{
			// A VariableException here is shown to the user rather than thrown, so agm stays null
			// and the method returns null.
			agm = resources.getProjectManager().loadSsbdd(file);
		} catch (VariableException e1)
		{
			resources.getMainFrame().showWarning(e1);
		}

		if (agm == null)
		{
			return null;
		}

		if (agm == null)
		{
			return "<html><body><b>Decision Diagram File:</b>&nbsp;" + file.getName();
		}

		// The fragment has no html wrapper, e.g. "<b>Name:</b>&nbsp;a.agm<br>" followed by the two
		// count lines.
		String s = "<b>Name:</b>&nbsp;" + file.getName() + "<br>";
		s += "<b>Number of Inputs:</b>&nbsp;" + agm.getInputCount() + "<br>";
		s += "<b>Number of Outputs:</b>&nbsp;" + agm.getOutputCount() + "<br>";
		return s;
	}

	@Override
	public final SettingsPage createInfoPanel(File file)
	{
		AgmFile agm = null;
		try
		{
			agm = resources.getProjectManager().loadSsbdd(file);
		} catch (VariableException e1)
		{
			resources.getMainFrame().showWarning(e1);
		}

		if (agm == null)
		{
			return null;
		}

		CaptionedPanel infoPanel = new CaptionedPanel();
		infoPanel.setText("Decision Diagram Info");
		JPanel pp = infoPanel.getContentPanel();

		SpringLayout sl = new SpringLayout();
		pp.setLayout(sl);

		pp.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel fileName = new JLabel("Decision Diagram Name:");
		pp.add(fileName);

		JTextField fileNameField = new JTextField(file.getName());
		fileNameField.setEditable(false);
		// previewSize comes from FormatHandler, and pinning the minimum, preferred and maximum
		// sizes to it gives every field the same width so the grid columns line up.
		fileNameField.setMinimumSize(previewSize);
		fileNameField.setPreferredSize(previewSize);
		fileNameField.setMaximumSize(previewSize);

		pp.add(fileNameField);

		JLabel inputsNumber = new JLabel("Number of Inputs:");
		pp.add(inputsNumber);

		JTextField inputsField = new JTextField(agm.getInputCount() == 0 ? "0" : agm.getInputCount() + "");
		inputsField.setEditable(false);
		inputsField.setMinimumSize(previewSize);
		inputsField.setPreferredSize(previewSize);
		inputsField.setMaximumSize(previewSize);

		pp.add(inputsField);

		JLabel outputsNumber = new JLabel("Number of Outputs:");
		pp.add(outputsNumber);

		JTextField outputsField = new JTextField(agm.getOutputCount() == 0 ? "0" : agm.getOutputCount() + "");
		outputsField.setEditable(false);
		outputsField.setMinimumSize(previewSize);
		outputsField.setPreferredSize(previewSize);
		outputsField.setMaximumSize(previewSize);

		pp.add(outputsField);

		// Three rows by two columns matches the six components added in label-then-field order,
		// and the remaining arguments set the spacing.
		SpringGridUtils.makeCompactGrid(pp, 3, 2, 5, 5,
				5, 3);

		// Wraps the captioned panel as a settings page titled with the same caption and the large
		// file icon.
		return new DefaultSettingsPage(infoPanel, "Decision Diagram Info", resources.loadIcon(largeIconPath));
	}
}
