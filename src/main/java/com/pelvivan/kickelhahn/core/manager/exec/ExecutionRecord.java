/*
 * Pairs a scan result with the board it ran on and, for data scans, with the register label of
 * each chip on that board, in board order.
 */
package com.pelvivan.kickelhahn.core.manager.exec;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;

import java.util.List;

public final class ExecutionRecord
{

  public final ScanInfo sequence;
  public final BoardPanel board;
  public String [] chipNames = null;

  public ExecutionRecord (ScanInfo sequence, BoardPanel board)
  {
    this.board = board;
    this.sequence = sequence;

    if (board == null)
      return;

    // chipNames is therefore set only for data scans on a board and stays null otherwise.
    if (sequence.isInstruction ())
      return;

    List list = board.getChips ();
    chipNames = new String [list.size ()];
    for (int i = 0; i < chipNames.length; ++i)
      chipNames [i] = ((BoundaryScanChip) list.get (i)).getRegisterLabel ();
  }

  public final boolean hasBoard ()
  {
    return (board != null);
  }

}
