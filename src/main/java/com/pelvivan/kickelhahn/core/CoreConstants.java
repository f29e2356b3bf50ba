/*
 * Shared core constants: the project properties file path, a default 24 by 24 icon size and a
 * named color palette. As interface fields they are implicitly public, static and final.
 */
package com.pelvivan.kickelhahn.core;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

public interface CoreConstants {
	/**
	 * Begins with File.separator so a directory path can be concatenated directly in front of it.
	 */
	final static String PROJECT_PROPERTIES_PATH = File.separator
			+ "project.properties";

	public final static Dimension DEFAULT_ICON_SIZE = new Dimension(24, 24);

	public final static Color COLOR_BLUE = new Color(81, 131, 247);
	public final static Color COLOR_LIGHT_BLUE = new Color(174, 215, 255);
	public final static Color COLOR_GREEN = Color.green;
	public final static Color COLOR_WHITE = Color.white;
	public final static Color COLOR_RED = Color.red;
	public final static Color COLOR_BLACK = Color.black;
	public final static Color COLOR_YELLOW = Color.yellow;
	public final static Color COLOR_PEACH = new Color(255, 200, 138);
	public final static Color COLOR_MINT = new Color(136, 249, 184);
	/** Wires of nets whose state is hidden while a fault is injected. */
	public final static Color COLOR_DIRTY = Color.darkGray;
};
