/*
 * Format handler that matches files named exactly "project.properties", since FormatRegistry also
 * compares registered extensions against whole file names. It gives those files a display name and
 * a small icon, but no description and no settings page.
 */
package com.pelvivan.kickelhahn.core.manager.project;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.kickelhahn.core.formats.common.FormatHandler;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Dimension;
import java.io.File;

/**
 * Represents Project Files.
 *
 */
public final class ProjectFileFormat extends FormatHandler
{

  /**
   * Passed to setExtensions as a full file name, not as an extension.
   */
  protected String [] fileNames = {"project.properties"};
  protected String displayName = "Project Files";
  protected String iconPath = "files" + File.separator + "fileProject16x16.png";

  static {
    new Dimension (160, 16);
  }
 
  /**
   * Creates the new ProjectFileFormat.
   * 
   */
  public ProjectFileFormat (MainFrame application)
  {
    super ();

    final String ICN_PRJ = "files" + File.separator + "fileProject.png";

    setExtensions (fileNames);
    setDescription (displayName);
    // Loads the 16x16 icon through the application at construction time.
    setIcon (application.loadIcon (iconPath));
  } //ProjectFileFormat

  /**
   * Returns <code>null</code>.
   */
  @Override
  public final String describe (File file) {
    // Null lets FormatRegistry.describe fall back to the general file description.
    return (null);
  }

  /**
   * Returns <code>null</code>.
   */
  @Override
  public final SettingsPage createInfoPanel (File file) {
    // Null means FormatRegistry.getSettingsPage offers no format page for project files.
    return (null);
  }

}
