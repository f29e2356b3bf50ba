package com.pelvivan.kickelhahn.core.formats.common;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlFileType;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistFormat;
import com.pelvivan.kickelhahn.core.formats.ssbdd.DecisionDiagramFileView;
import com.pelvivan.kickelhahn.core.formats.svf.SvfFileType;
import com.pelvivan.kickelhahn.core.manager.project.ProjectFileFormat;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.io.File;

/**
 * The file-format handlers of the application, one for each kind of project file, and the
 * general handler that describes any file or folder.
 */
public final class FormatRegistry {

	private FormatHandler bsdlFormat;
	private FormatHandler svfFormat;
	private FormatHandler netlistFormat;
	private FormatHandler agmFormat;
	private FormatHandler textFormat;
	private FormatHandler imageFormat;
	private FormatHandler projectFormat;
	private FileInfoHandler generalSettings;

	public FormatRegistry(MainFrame app) {
		bsdlFormat = new BsdlFileType(app);
		svfFormat = new SvfFileType(app);
		netlistFormat = new NetlistFormat(app);
		agmFormat = new DecisionDiagramFileView(app);
		textFormat = new PlainFormat(new String[] { "txt", "html", "htm" }, "Text Files");
		imageFormat = new PlainFormat(new String[] { "gif", "jpg", "jpeg", "bmp", "png", "tiff" }, "Image Files");
		projectFormat = new ProjectFileFormat(app);
		generalSettings = new FileInfoHandler(app);
	}

	public FormatHandler getBsdlFormat() {
		return bsdlFormat;
	}

	public FormatHandler getSvfFormat() {
		return svfFormat;
	}

	public FormatHandler getNetlistFormat() {
		return netlistFormat;
	}

	public FormatHandler getAgmFormat() {
		return agmFormat;
	}

	public FormatHandler getTextFormat() {
		return textFormat;
	}

	public FormatHandler getImageFormat() {
		return imageFormat;
	}

	public FormatHandler getProjectFormat() {
		return projectFormat;
	}

	/**
	 * The handler for the "Common" page and description that every file and folder has.
	 */
	public FileInfoHandler getGeneralSettings() {
		return generalSettings;
	}

	/**
	 * The page of the file's own format, or null when its format has none.
	 */
	public SettingsPage getSettingsPage(File file) {
		FormatHandler handler = findHandler(file);
		if (handler == null) {
			return null;
		}
		return handler.createInfoPanel(file);
	}

	/**
	 * HTML description of the file from its format handler; files whose format gives none get the
	 * general description. Null for no file.
	 */
	public String describe(File file) {
		if (file == null) {
			return null;
		}
		FormatHandler handler = findHandler(file);
		String text = null;
		if (handler != null) {
			text = handler.describe(file);
		}
		if (text == null) {
			text = generalSettings.describe(file);
		}
		return text;
	}

	/**
	 * Matches the file's extension, or its whole name (as "project.properties"), exactly as
	 * registered.
	 */
	private FormatHandler findHandler(File file) {
		if (file.isDirectory()) {
			return null;
		}
		FormatHandler[] handlers = { bsdlFormat, svfFormat, netlistFormat, agmFormat, textFormat, imageFormat,
				projectFormat };
		String extension = FileUtils.getExtension(file);
		for (int i = 0; i < handlers.length; i++) {
			String[] extensions = handlers[i].getExtensions();
			for (int j = 0; j < extensions.length; j++) {
				if (extensions[j].equals(extension) || extensions[j].equals(file.getName())) {
					return handlers[i];
				}
			}
		}
		return null;
	}

	/**
	 * A handler that only names its files: it has no description and no page of its own.
	 */
	private static final class PlainFormat extends FormatHandler {

		PlainFormat(String[] extensions, String description) {
			setExtensions(extensions);
			setDescription(description);
		}

		@Override
		public String describe(File file) {
			return null;
		}

		@Override
		public SettingsPage createInfoPanel(File file) {
			return null;
		}
	}
}
