package com.pelvivan.common.ui;

import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {
	HashMap extensions = new HashMap();
	String description = "";

	public final boolean accept(File file) {
		// Directories always pass, as does a file whose whole lower-cased name is a registered
		// key.
		if (file.isDirectory() | this.extensions.containsKey(file.getName().toLowerCase())) {
			return true;
		} else if (file.getName().indexOf(".") == -1) {
			return false;
		} else {
			// Checks everything after the first dot and after the last dot, so "a.tar.gz" is
			// checked as both "tar.gz" and "gz".
			return this.extensions.containsKey(file.getName().substring(file.getName().indexOf(".") + 1).toLowerCase())
					|| this.extensions.containsKey(file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase());
		}
	}

	public final String getDescription() {
		return this.description;
	}

	public final void addExtension(String extension) {
		// Keys are kept lower-case and accept lower-cases names before lookup, so matching ignores
		// case.
		this.extensions.put(extension.toLowerCase(), "");
	}

	public final void setDescription(String descr) {
		description = descr;
	}
}
