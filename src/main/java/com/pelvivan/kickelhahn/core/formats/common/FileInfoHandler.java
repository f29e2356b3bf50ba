/*
 * Reports the general properties of a file or folder in two forms. describe returns an HTML
 * fragment, and createInfoPanel returns a settings page of read-only fields in a two-column grid.
 * Both compute the same values: path, a type name, contents or size, modification time, and the
 * hidden and read-only flags. The owner frame supplies the registry of file-type descriptions and
 * the page icon.
 */
package com.pelvivan.kickelhahn.core.formats.common;

import com.pelvivan.common.settings.ui.DefaultSettingsPage;
import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.common.ui.SpringGridUtils;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Component;
import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public final class FileInfoHandler extends FormatHandler {

	/**
	 * Used to look up descriptions of registered extensions and to load the page icon.
	 */
	private MainFrame owner;

	public FileInfoHandler(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final String describe(File file) {
		return buildHtmlInfo(file);
	}

	/**
	 * Builds the HTML as one string line by line. Each property is a bold caption, a non-breaking
	 * space and the value, ended by a line break.
	 */
	private String buildHtmlInfo(File file) {

		String info = "<html>";
		info += "<b>Path:</b>&nbsp;" + file.getAbsolutePath() + "<br>";
		String type = null;
		// The order matters. Folders are checked first, so the extension registry is never
		// consulted for them. A registered description beats the generic forms. Example:
		// "board.xyz" with no registered description falls through to ".xyz File", and "README"
		// with no extension gives "File".
		if (file.isDirectory()) {
			type = "Folder";
		} else if (!owner.getProjectManager().getFormatTypes().getFileDescription(FileUtils.getExtension(file)).equals("")) {
			type = owner.getProjectManager().getFormatTypes().getFileDescription(FileUtils.getExtension(file));
		} else if (FileUtils.getExtension(file).equals("")) {
			type = "File";
		} else {
			type = "." + FileUtils.getExtension(file) + " File";
		}
		info += "<b>Type:</b>&nbsp;" + type + "<br>";
		// Folders show counts of contained files and folders, while files show their length in
		// bytes.
		if (file.isDirectory()) {
			info += "<b>Contains:</b>&nbsp;";
			info += FileUtils.countFiles(file) + " Files, " + FileUtils.countDirectories(file) + " Folders";
		} else {
			info += "<b>Size:</b>&nbsp;" + file.length() + " bytes";
		}
		info += "<br>";
		// Day-first date and a 24-hour clock without a leading zero on the hour. java.sql.Date
		// extends java.util.Date, so the formatter accepts it. If File.lastModified returns 0 for
		// an unknown time, the epoch is shown in the local time zone.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
		String strDate = format.format(new Date(file.lastModified()));
		info += "<b>Last modified:</b>&nbsp;" + strDate + "<br>";
		info += "<b>Is hidden:</b>&nbsp;" + (file.isHidden() ? "Yes" : "No") + "<br>";
		// Read-only is taken as "cannot write", so a file that exists but is not writable by this
		// process also reports Yes.
		boolean isReadOnly = !file.canWrite();
		info += "<b>Is read-only:</b>&nbsp;" + (isReadOnly ? "Yes" : "No") + "<br>";
		info += "</html>";
		return info;
		
	}

	/**
	 * Builds the same six properties as describe, each as a label followed by a non-editable field
	 * or a disabled check box.
	 */
	@Override
	public final SettingsPage createInfoPanel(File file) {

		CaptionedPanel captionedPanel = new CaptionedPanel();
		captionedPanel.setText("Common");

		JPanel panel = captionedPanel.getContentPanel();
		// The panel needs a SpringLayout for SpringGridUtils.makeCompactGrid to lay the components
		// out below.
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel l = null;
		JTextField dummyField = null;

		l = new JLabel("Path:");
		panel.add(l);
		dummyField = new JTextField(file.getAbsolutePath());
		dummyField.setEditable(false);
		// All three sizes are pinned to previewSize, so each value field keeps a fixed width
		// however long its text is.
		dummyField.setMinimumSize(previewSize);
		dummyField.setPreferredSize(previewSize);
		dummyField.setMaximumSize(previewSize);
		panel.add(dummyField);

		l = new JLabel("Type:");
		panel.add(l);
		String type = null;
		if (file.isDirectory()) {
			type = "Folder";
		} else if (!owner.getProjectManager().getFormatTypes().getFileDescription(FileUtils.getExtension(file)).equals("")) {
			type = owner.getProjectManager().getFormatTypes().getFileDescription(FileUtils.getExtension(file));
		} else if (FileUtils.getExtension(file).equals("")) {
			type = "File";
		} else {
			type = "." + FileUtils.getExtension(file) + " File";
		}
		dummyField = new JTextField(type);
		dummyField.setEditable(false);
		dummyField.setMinimumSize(previewSize);
		dummyField.setPreferredSize(previewSize);
		dummyField.setMaximumSize(previewSize);
		panel.add(dummyField);

		if (file.isDirectory()) {
			l = new JLabel("Contains:");
			panel.add(l);
			dummyField = new JTextField(FileUtils.countFiles(file) + " Files, "
					+ FileUtils.countDirectories(file) + " Folders");
			dummyField.setEditable(false);
			dummyField.setMinimumSize(previewSize);
			dummyField.setPreferredSize(previewSize);
			dummyField.setMaximumSize(previewSize);
			panel.add(dummyField);
		} else {
			l = new JLabel("Size:");
			panel.add(l);
			dummyField = new JTextField(file.length() + " bytes");
			dummyField.setEditable(false);
			dummyField.setMinimumSize(previewSize);
			dummyField.setPreferredSize(previewSize);
			dummyField.setMaximumSize(previewSize);
			panel.add(dummyField);
		}

		l = new JLabel("Last modified:");
		panel.add(l);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
		String strDate = format.format(new Date(file.lastModified()));
		dummyField = new JTextField(strDate);
		dummyField.setEditable(false);
		dummyField.setMinimumSize(previewSize);
		dummyField.setPreferredSize(previewSize);
		dummyField.setMaximumSize(previewSize);
		panel.add(dummyField);

		l = new JLabel("Is hidden:");
		panel.add(l);
		// Disabled, so the box only displays the flag and cannot be toggled.
		JCheckBox checkBox1 = new JCheckBox("", file.isHidden());
		checkBox1.setEnabled(false);
		panel.add(checkBox1);

		l = new JLabel("Is read-only:");
		panel.add(l);
		boolean isReadOnly = !file.canWrite();
		JCheckBox checkBox2 = new JCheckBox("", isReadOnly);
		checkBox2.setEnabled(false);
		panel.add(checkBox2);

		// Components were added as label/value pairs in row order, and exactly six pairs are
		// always added (the contents or size row is one or the other). Adding or removing a
		// property requires changing the row count of 6 to match.
		SpringGridUtils.makeCompactGrid(panel, 6, 2, 5, 5, 5, 3);

		DefaultSettingsPage page = new DefaultSettingsPage(captionedPanel,
				"Common", owner.loadIcon("properties.png"));

		return page;
		
	}

}
