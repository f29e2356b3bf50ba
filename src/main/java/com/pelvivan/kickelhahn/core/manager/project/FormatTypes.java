package com.pelvivan.kickelhahn.core.manager.project;

import com.pelvivan.kickelhahn.core.formats.common.FormatHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Keeps a list of registered File Formats.
 *
 */
public final class FormatTypes
{

  /**
   * Holds FormatHandler objects only; every getter casts its elements to that type.
   */
  private List formats = new ArrayList ();
  /**
   * Created on the first addValue; maps an extension to its file-type values in the order they
   * were added.
   */
  private HashMap indexMap;

  /**
   * The first registered format that lists the extension wins; matching is exact and
   * case-sensitive, and an empty string means none matched.
   */
  public final String getFileDescription (String extension) {
    // Formats whose extension list is null are skipped.
    for (int i = 0; i < formats.size (); i++)
      if (((FormatHandler) formats.get (i)).getExtensions () != null)
      for (int j = 0;
        j < ((FormatHandler) formats.get (i)).getExtensions ().length;
        ++j)
      {
        if (((FormatHandler) formats.get (i)).getExtensions () [j].equals (extension))
          return (((FormatHandler) formats.get (i)).getDescription ());
      }
    return ("");
  }

  /*
   * Returns icon matching a specific extension.
   */
  public final ImageIcon getFileIcon (String extension)
  {
    // Formats without extensions are skipped; null means no format matched.
    for (int i = 0; i < formats.size (); i++)
      if (((FormatHandler) formats.get (i)).getExtensions () != null)
        for (int j = 0;
          j < ((FormatHandler) formats.get (i)).getExtensions ().length;
          j++)
        {
          if (((FormatHandler) formats.get (i)).getExtensions () [j].equals (extension))
            return (((FormatHandler) formats.get (i)).getIcon ());
        }
    return (null);
  }

  public final int getFirstValue (String key) {
    // A missing or empty list yields 3; otherwise the first value added for the key is returned.
    if (indexMap == null || indexMap.get (key) == null || ((List) indexMap.get (key)).size () == 0)
      return (3);

    // After addValue("svf", 5) and then addValue("svf", 2), this returns 5.
    return (((Integer) ((List) indexMap.get (key)).get (0)).intValue ());
  }

  /**
   * Return the list of integers {@link Integer} associated with the
   * {@link String} value key. These integers are used to classify files.
   *
   * @param key {@link String} the key passed to fetch the values for.
   *
   * @return the retrieved values, or <code>null</code> if there
   *         are none.
   */

  public final List getValues (String key)
  {
    // Returns the stored list itself, so a caller's changes show in later lookups.
    if (indexMap == null || indexMap.get (key) == null)
      return null;
    else
      return ((List) indexMap.get (key));
  }

  /**
   * Add a new classification rule.
   *
   * @param extension {@link String} the extensions involved in the rule.
   * @param fileType {@link Integer} a value that represent a classification.
   */
  public final void addValue (String extension, int fileType)
  {
    List value;

    // The map is created lazily; every getter treats a missing map as no values.
    if (indexMap == null)
      indexMap = new HashMap ();

    // Duplicates are kept, so one type can appear twice for the same extension.
    if ((value = (List) indexMap.get (extension)) == null)
      value = new ArrayList ();

    value.add (new Integer (fileType));
    // Putting the list back is needed only for a new list; for a stored one it replaces the list
    // with itself.
    indexMap.put (extension, value);
  }

  /**
   * With values {2, 5}, both are appended after any values already held for the extension.
   */
  public final void addValues (String extension, int [] indeces,
    String separator)
  {
    // Adds each value in array order.
    for (int i = 0; i < indeces.length; i++)
      addValue (extension, indeces [i]);
  }

  /**
   * Registration order decides which format wins when extensions overlap.
   */
  public final void addFormat (FormatHandler format) {
    formats.add (format);
  }



}
