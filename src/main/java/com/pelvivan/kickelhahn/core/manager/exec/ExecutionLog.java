/*
 * Collects a record for each scan result of its board group while that group is the viewer
 * manager's active group. It hands the batch to the group's diagnostics editor whenever execution
 * pauses or stops. The list is cleared after each delivery, so every batch holds only the results
 * since the previous one.
 */
package com.pelvivan.kickelhahn.core.manager.exec;

import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;
import com.pelvivan.kickelhahn.core.ui.diagnostic.DiagnosticInformationEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerTabManager;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;

import java.util.LinkedList;

public final class ExecutionLog implements ExecutionListener
{

  private ViewerTabManager viewer;
  private BoardChipGroup group;
  private DiagnosticInformationEditor diagnostics;
  /**
   * Raw list of ExecutionRecord; the same list object is cleared right after it is passed on, so
   * the receiver must not keep the reference.
   */
  private LinkedList entries;

  /**
   * Reads the diagnostics editor and viewer manager from the group once, so the group must already
   * have its diagnostics editor.
   */
  public ExecutionLog (BoardChipGroup group)
  {
    this.group = group;
    this.diagnostics = group.getDiagnostics ();
    this.viewer = diagnostics.getApp ().getViewerManager ();
    entries = new LinkedList ();
  }

  public final void commandResult (ScanInfo seq)
  {
    // ignore nulls
    if (seq == null)
      return;

    // ignore all but the active group
    if (viewer.getActiveGroup () != group)
      return;

    // The board is read at each result, so the record lists the chips present at that moment.
    ExecutionRecord entry =
      new ExecutionRecord (seq, group.getBoardView ().getBoard ());

    entries.add (entry);
  }

  public final void executionPaused ()
  {
    // deliver the collected records to the diagnostics editor
    diagnostics.addExecutionRecords (entries);
    // clean it for subsequent execution
    entries.clear ();
  }

  public final void executionStopped ()
  {
    // Stopping delivers the records just as a pause does, so none are left over for the next run.
    executionPaused ();
  }

}
