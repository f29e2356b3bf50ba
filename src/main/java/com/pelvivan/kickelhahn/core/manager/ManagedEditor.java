package com.pelvivan.kickelhahn.core.manager;

import java.awt.print.Printable;

/**
 * Operations that an editor exposes for its document, printing,
 * undo and the clipboard.
 */
public interface ManagedEditor {

  // The names MainFrame calls on the active viewer's target. Each answers "no" or does nothing
  // unless the viewer has that ability.
  public default boolean canCreateNew () { return false; }
  public default boolean canPrint () { return false; }
  public default boolean canSave () { return false; }
  public default boolean canUndo () { return false; }
  public default boolean canRedo () { return false; }
  public default boolean canCopy () { return false; }
  public default boolean canPaste () { return false; }
  public default boolean canDelete () { return false; }
  public default boolean canSelectAll () { return false; }

  public default Printable createPrintable () { return null; }

  public default void undo () {}
  public default void redo () {}

  public default void cut () {}
  public default void copy () {}
  public default void paste () {}
  public default void deleteSelection () {}
  public default void selectAllText () {}

}
