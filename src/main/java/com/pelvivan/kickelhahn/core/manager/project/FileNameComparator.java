/*
 * Orders files with folders first, then by lower-cased name; arguments that are not both Files
 * compare as equal.
 */
package com.pelvivan.kickelhahn.core.manager.project;

import java.io.File;
import java.util.Comparator;

/**
 * This class sorts the files by name, not looking at the case.
 *
 */
public final class FileNameComparator implements Comparator
{

  public final int compare (Object o1, Object o2)
  {
    if (! (o1 instanceof File && o2 instanceof File))
      return 0;

    File file1 = (File) o1;
    File file2 = (File) o2;

    String name1 = file1.getName ().toLowerCase ();
    String name2 = file2.getName ().toLowerCase ();


    // Example: folder "Zeta" sorts before file "alpha", because kind is compared before name.
    if (file1.isDirectory () & !file2.isDirectory ())
      return -1;
    // When both or neither are folders, names decide; "Docs" against "apps" compares "docs" with
    // "apps" and gives a positive result.
    if (!file1.isDirectory () & file2.isDirectory ())
      return 1;
    else
      return name1.compareTo (name2);
  }

}
