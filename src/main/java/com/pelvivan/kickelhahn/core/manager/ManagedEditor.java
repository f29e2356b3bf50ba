package com.pelvivan.kickelhahn.core.manager;

import java.awt.print.Printable;

/**
 * Operations that an editor exposes for its document, printing,
 * undo and the clipboard.
 */
public interface ManagedEditor {

  public abstract void closeDocument ();
  public abstract void openDocument ();
  public abstract void saveDocument ();

  public abstract Printable createPrintable ();

  public abstract boolean isModified3 ();

  public abstract boolean canUndo ();
  public abstract boolean canRedo ();

  public abstract boolean hasSelection ();
  public abstract boolean isReadOnly4 ();

  public abstract boolean canCut ();
  public abstract boolean canCopy ();
  public abstract boolean canPaste ();

  public abstract void redo ();
  public abstract void undo ();

  public abstract void selectAll ();
  public abstract void revert ();

}
