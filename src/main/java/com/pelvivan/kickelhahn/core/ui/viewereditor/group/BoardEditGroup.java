package com.pelvivan.kickelhahn.core.ui.viewereditor.group;

import com.pelvivan.kickelhahn.core.ui.netlist.NetlistViewer;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import javax.swing.JTabbedPane;

/**
 * Board Edit mode: the netlist editor on the left, the board and text on the right and the info,
 * errors and comments tabs below.
 */
public final class BoardEditGroup
        extends ViewerGroup
{
    private NetlistViewer netlist;

    public BoardEditGroup( JTabbedPane left, JTabbedPane lower, JTabbedPane right,
                           NetlistViewer netlist, ViewerEditor board, ViewerEditor text,
                           ViewerEditor info, ViewerEditor errorLog, ViewerEditor comment )
    {
        super( left, lower, right );
        this.netlist = netlist;
        // The netlist editor is the only viewer in the left pane. The board and text share the
        // right pane.
        addPrimary( netlist );
        addTertiary( board );
        addTertiary( text );
        addSecondary( info );
        addSecondary( errorLog );
        addSecondary( comment );
    }

    /** The netlist editor that the board edits write to. */
    public final NetlistViewer getEditor()
    {
        return netlist;
    }
}
