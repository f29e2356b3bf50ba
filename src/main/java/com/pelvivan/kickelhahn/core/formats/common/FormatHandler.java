/*
 * Base type for handlers that describe files of some format. Each subclass supplies a text
 * description through describe and a settings page through createInfoPanel. The base keeps the
 * handled extensions, a description and an icon, which are set through setters. The defaults are
 * no extensions, "All Files" and no icon.
 */
package com.pelvivan.kickelhahn.core.formats.common;

import com.pelvivan.common.settings.ui.SettingsPage;

import java.awt.Dimension;
import java.io.File;

import javax.swing.ImageIcon;

public abstract  class FormatHandler {

	/**
	 * Fixed field size that subclasses apply to their value fields in info panels.
	 */
	protected Dimension previewSize = new Dimension(350, 16);
	private String[] extensions = new String[0];
	private String description = "All Files";
	private ImageIcon icon;

	public abstract String describe(File file);

	public abstract SettingsPage createInfoPanel(File file);

	public final String getDescription() {
		return description;
	}

	public final String[] getExtensions() {
		return extensions;
	}

	public final ImageIcon getIcon() {
		return icon;
	}

	public final void setExtensions(String[] extensions) {
		// Keeps the caller's array itself, so later changes to that array are visible through
		// getExtensions.
		this.extensions = extensions;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

}
