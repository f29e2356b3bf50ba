package com.pelvivan.kickelhahn.core.manager.project;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Provides simplified file system view: 
 * allows only one directory.
 *
 */
public final class ProjectFileSystemView extends FileSystemView
{

  File homeDirectory;
  File [] roots = new File [1];

  /**
   * Creates the new <code>FileSystemView</code>.
   * 
   * @param home1 the home directory of the file system.
   * @param home2 the default home directory of the file system,
   * 
   */
  public ProjectFileSystemView (File home1, File home2)
  {
    super ();

    // A null first home falls back to the second, which then serves as both the home and the only
    // root.
    if (home1 == null)
      home1 = home2;

    homeDirectory = home1;
    roots [0] = home1;
  } //ProjectFileSystemView

  public final File createNewFolder (File parent) {
    // The name is fixed, so repeated calls in one parent return the same path.
    File directory = new File (parent, "New Folder");
    directory.mkdir ();
    return (directory);
  }

  public final File getDefaultDirectory () {
    return (homeDirectory);
  }

  public final File getHomeDirectory () {
    return (homeDirectory);
  }

  public final File [] getRoots () {
    return (roots);
  }

}
