package com.pelvivan.kickelhahn.core.ui.comment;

import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.text.TextEditor;

import java.io.File;

/**
 * Comments tab (viewer 8): shows and edits the comments.txt file of the open project.
 */
public final class CommentViewer
        extends TextEditor
{
    public CommentViewer( MainFrame application )
    {
        super( application );
        // Set after the parent constructor, so this title replaces the one it set.
        title = "Comments";
        // The tab shows no file name, since the pane is tied to the project's comments.txt.
        setShowFileName( false );
    }

    /**
     * Empties the pane and saves it as comments.txt in the open project's folder, so the project
     * can open it right afterwards; saving also shows the new file in the project tree.
     */
    @Override
    public void newFile()
    {
        super.newFile();
        saveAs( new File( getApp().getProjectManager().getProjectDir(), "comments.txt" ));
    }

    /**
     * Saves edited comments when the application closes.
     */
    public final void releaseResources()
    {
        // Unchanged comments are not written back, so the file stays as it is.
        if( isModified())
            save();
    }

    @Override
    public String getName()
    {
        // A fixed name, the same as the tab title.
        return "Comments";
    }
}
