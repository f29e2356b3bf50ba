package com.pelvivan.kickelhahn.core.manager.exec;

import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;

/**
 * Receives the progress of an SVF execution: each command's scan result, and the points where the
 * run pauses or stops.
 */
public interface ExecutionListener
{

  /**
   * Stopping and pausing are reported separately, and neither carries a result.
   */
  public abstract void executionStopped ();

  public abstract void executionPaused ();

  /**
   * The result of one executed command; null when the command gives no scan result.
   */
  public abstract void commandResult (ScanInfo info);

}
