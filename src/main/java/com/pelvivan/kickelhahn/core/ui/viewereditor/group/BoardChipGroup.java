package com.pelvivan.kickelhahn.core.ui.viewereditor.group;

import com.pelvivan.kickelhahn.core.manager.exec.ExecutionLog;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.diagnostic.DiagnosticInformationEditor;
import com.pelvivan.kickelhahn.core.ui.diagnostic.TestConstructorPanel;
import com.pelvivan.kickelhahn.core.ui.svf.SvfEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import javax.swing.JTabbedPane;

/**
 * Debug mode: the test constructor on the left, the board and text on the right and the
 * diagnostics, info, errors, comments, SVF and signal tabs below.
 */
public final class BoardChipGroup
        extends ViewerGroup
{
    private TestConstructorPanel testConstructor;
    private DiagnosticInformationEditor diagnostics;
    private BoardViewer board;
    private SvfEditor svf;

    public BoardChipGroup( JTabbedPane left, JTabbedPane lower, JTabbedPane right,
                           TestConstructorPanel testConstructor,
                           DiagnosticInformationEditor diagnostics, BoardViewer board,
                           ViewerEditor text, ViewerEditor info, ViewerEditor errorLog,
                           ViewerEditor comment, SvfEditor svf, ViewerEditor signal )
    {
        super( left, lower, right );
        // Only the viewers that the accessors hand out are kept in fields.
        this.testConstructor = testConstructor;
        this.diagnostics = diagnostics;
        this.board = board;
        this.svf = svf;
        // Within each pane the viewers keep the order of these calls.
        addPrimary( testConstructor );
        addTertiary( board );
        addTertiary( text );
        addSecondary( diagnostics );
        addSecondary( info );
        addSecondary( errorLog );
        addSecondary( comment );
        addSecondary( svf );
        addSecondary( signal );
        // SVF results reach the diagnostics tab while this group is active.
        svf.addEventListener( new ExecutionLog( this ));
    }

    /** The test constructor, whose bit fields follow the board's pins. */
    public final TestConstructorPanel getEditor()
    {
        // The same panel as getChipTable; both names lead to one object.
        return testConstructor;
    }

    /** The test constructor, whose instruction selectors follow the chips. */
    public final TestConstructorPanel getChipTable()
    {
        return testConstructor;
    }

    public final SvfEditor getSvfEditor()
    {
        return svf;
    }

    /** The diagnostic information editor, which lists the test results. */
    public final DiagnosticInformationEditor getResultsViewer()
    {
        // The same object as getDiagnostics.
        return diagnostics;
    }

    /** The diagnostic information editor, which receives the execution records. */
    public final DiagnosticInformationEditor getDiagnostics()
    {
        return diagnostics;
    }

    public final BoardViewer getBoardView()
    {
        return board;
    }
}
