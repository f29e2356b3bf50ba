/*
 * Shared constants: the configuration folder name with a trailing path separator, and the default
 * project folder names.
 */
package com.pelvivan.kickelhahn.core.manager.configuration;

import java.io.File;

public interface ConfigDefaults {

  public static final String CONFIG_DIR = "config" + File.separator;

  public static final String [] DEFAULT_PROJECT_FOLDERS = {
    "Components",
    "Executables",
    "Docs",
    "Unclassified"
  };

}
