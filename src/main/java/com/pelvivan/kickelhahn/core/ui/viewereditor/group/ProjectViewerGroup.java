package com.pelvivan.kickelhahn.core.ui.viewereditor.group;

import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import javax.swing.JTabbedPane;

/**
 * Project mode: the project explorer on the left, the documents on the right and the info,
 * errors, comments, SVF and signal tabs below.
 */
public final class ProjectViewerGroup
        extends ViewerGroup
{
    public ProjectViewerGroup( JTabbedPane left, JTabbedPane lower, JTabbedPane right,
                               ViewerEditor project, ViewerEditor board, ViewerEditor text,
                               ViewerEditor image, ViewerEditor info, ViewerEditor errorLog,
                               ViewerEditor comment, ViewerEditor svf, ViewerEditor signal )
    {
        super( left, lower, right );
        // The project viewer is the only primary one. The board, text and image share the right
        // pane, and the five tools share the lower one.
        addPrimary( project );
        addTertiary( board );
        addTertiary( text );
        addTertiary( image );
        addSecondary( info );
        addSecondary( errorLog );
        addSecondary( comment );
        addSecondary( svf );
        addSecondary( signal );
    }
}
