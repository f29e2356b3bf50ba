/*
 * Base panel for the viewers and editors shown in tabs, holding the open file, the modified and
 * read-only flags, a bar of button sub-panels and the listeners told about changes. Subclasses
 * supply readContent, writeContent, newFile, close and the tab title; openFile and saveAs wrap
 * reading and writing with progress text, error display and title updates. The try methods refuse
 * to act in read-only mode. setModified ties the modified flag to the tab's foreground colour, and
 * updateTitle reads that colour back for the leading '*'. Most of this needs setTabbedPane with a
 * pane holding the panel, and a MainFrame.
 */
package com.pelvivan.kickelhahn.core.ui.viewereditor;

import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.event.UiEvent;
import com.pelvivan.kickelhahn.core.ui.event.UiEventListener;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public abstract class ViewerEditor
        extends JPanel
{
    /**
     * Name shown in the title suffix and the read-only warning; setModeName turns null back into
     * the default.
     */
    private String modeName = "Read-Only";
    private MainFrame app;
    /**
     * UiEventListener objects, called by fireEvent in the order they were added.
     */
    private Vector listeners = new Vector();
    private JTabbedPane tabbedPane;
    private File file;
    private ViewerGroup group;
    private boolean modified, showFileName, updating,
            highlightModified, readOnly;
    /**
     * 1 puts the button bar on the east side with vertical sub-panels and struts; any other value
     * puts it on top with horizontal ones.
     */
    private int layoutMode;
    /**
     * Holds only the sub-panels made by addButtonPanel; toolbar components go into those, not into
     * this panel directly.
     */
    private JPanel buttonPanel;

    public ViewerEditor()
    {
        setLayout( new BorderLayout());

        modified = false;
        showFileName = false;
        updating = false;
        highlightModified = false;
        readOnly = false;
        layoutMode = 0;
        buttonPanel = new JPanel();
    }

    public ViewerEditor( MainFrame application )
    {
        this();
        app = application;
    }

    protected final void addButtonRow( int layout )
    {
        setupButtonBar( layout, 1 );
    }

    protected void initToolbar()
    {
        setupButtonBar( 0, 1 );
    }

    /**
     * Example: layout 0 and number 2 give a 2 by 1 grid of horizontal sub-panels at the top;
     * layout 1 and number 2 give a 1 by 2 grid of vertical ones on the east side.
     */
    protected final void setupButtonBar( int layout, int number )
    {
        layoutMode = layout;
        buttonPanel.setLayout( new GridLayout(
                layoutMode == 1 ? 1 : number,
                layoutMode == 1 ? number : 1 ));
        for( int i = 0; i < number; i++ )
            addButtonPanel();

        add( buttonPanel, layoutMode == 1 ? "East" : "North" );
    }

    private void addButtonPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder( new EmptyBorder( 2, 2, 2, 2 ));
        panel.setLayout( new BoxLayout( panel,
                                        layoutMode == 1 ? BoxLayout.Y_AXIS
                                                        : BoxLayout.X_AXIS ));
        buttonPanel.add( panel );
    }

    public void onShow()
    {
        // The file is shown in the info viewer only when one exists and the subclass enables
        // recent files.
        if( app.getFrameInstance() != null )
            app.getFrameInstance().setStatusText( getStatusText());
        if( app.getInfoViewer() != null & isRecentFileEnabled())
            getApp().getInfoViewer().showInfo( getFile());
    }

    protected abstract boolean isRecentFileEnabled();

    public final void addEventListener( UiEventListener listener )
    {
        listeners.addElement( listener );
    }

    public final void tryClose()
    {
        // In read-only mode tryClose, tryNewFile and tryOpen show a warning instead of acting.
        if( isReadOnly())
        {
            showModeWarning();
            return;
        }
        close();
    }

    protected abstract void close();

    public void onHide()
    {
        app.getFrameInstance().clearStatusText();
    }

    public abstract ManagedEditor getTarget();

    protected final void fireChanged()
    {
        // Nothing is sent, and the editor is not marked modified, when the subclass has no target.
        if( getTarget() != null )
            fireEvent( new UiEvent( this ));
    }

    protected final void fireEvent( UiEvent event )
    {
        // Marks the editor modified before any listener runs, so listeners see isModified true.
        setModified( true );
        for( int i = 0; i < listeners.size(); i++ )
            (( UiEventListener )(listeners.elementAt( i ))).onViewerEvent( event );
    }

    public final File getFile()
    {
        return file;
    }

    public File getDirectory()
    {
        if( file == null )
            return null;
        // A directory is its own directory; otherwise the parent is returned, which is null for a
        // bare name.
        if( file.isDirectory())
            return file;
        return file.getParentFile();
    }

    protected String getStatusText()
    {
        return "";
    }

    public final JTabbedPane getTabbedPane()
    {
        return tabbedPane;
    }

    protected abstract String getTabTitle();

    public final boolean isModified()
    {
        return modified;
    }

    public final void tryNewFile()
    {
        if( isReadOnly())
        {
            showModeWarning();
            return;
        }
        newFile();
    }

    protected abstract void newFile();

    public final boolean tryOpen( File file )
    {
        if( isReadOnly())
        {
            showModeWarning();
            return false;
        }
        openFile( file );
        return true;
    }

    protected final void openFile( File file )
    {
        // A null file means clearing: no progress text is shown, and readContent gets null.
        if( file != null )
            app.getFrameInstance().setProgressText( file.getName() + " is opening..." );
        try
        {
            // Set before readContent so the subclass can use getFile, and reset to null if
            // anything throws.
            this.file = file;
            readContent( file );
            updateTitle();
            updateButtons( file );
            // onShow and the clipboard update run only when a file is open.
            if( this.file != null )
            {
                onShow();
                app.updateClipboardActions();
            }
        }
        catch( Exception exc )
        {
            this.file = null;
            app.getMainFrame().showError( exc );
        }
        // Runs on success and on failure, after the catch.
        app.getFrameInstance().clearProgressText();
    }

    protected abstract void readContent( File file )
            throws Exception;

    protected final void setModified( boolean state )
    {
        // Only a panel that sits in its tabbed pane is tracked; otherwise the flag keeps its old
        // value.
        if( !(tabbedPane == null || tabbedPane.indexOfComponent( this ) == -1) )
        {
            if( state != modified )
            {
                modified = state;
                // Modified with highlight on always gets MODIFIED_ACTIVE_COLOR; without highlight
                // only an inactive tab turns MODIFIED_COLOR and an active one keeps its colour.
                // Unmodified tabs go back to ACTIVE_COLOR or DEFAULT_COLOR depending on whether
                // this is the active viewer.
                if( modified )
                {
                    if( highlightModified )
                        tabbedPane.setForegroundAt(
                            tabbedPane.indexOfComponent( this ),
                            ViewerTabManager.MODIFIED_ACTIVE_COLOR
                        );
                    else if( getApp().getViewerManager().getActiveViewer() != this )
                        tabbedPane.setForegroundAt(
                            tabbedPane.indexOfComponent( this ),
                            ViewerTabManager.MODIFIED_COLOR
                        );
                }
                else
                {
                    if( getApp().getViewerManager().getActiveViewer() != this )
                        tabbedPane.setForegroundAt(
                            tabbedPane.indexOfComponent( this ),
                            ViewerTabManager.DEFAULT_COLOR
                        );
                    else
                        tabbedPane.setForegroundAt(
                            tabbedPane.indexOfComponent( this ),
                            ViewerTabManager.ACTIVE_COLOR
                        );
                }
            }
            // Called even when the flag did not change, so the title always matches the colour set
            // above.
            updateTitle();
        }
    }

    public final void assignFile( File file )
    {
        this.file = file;
        updateTitle();
        updateButtons( file );
    }

    protected void updateButtons( File file )
    {
        setButtonsEnabled( file != null );
    }

    protected void setButtonsEnabled( boolean enable )
    {
        for( int i = 0; i < buttonPanel.getComponentCount(); i++ )
            if( buttonPanel.getComponent( i ) instanceof JPanel )
            {
                JPanel panel = (JPanel)buttonPanel.getComponent( i );
                for( int j = 0; j < panel.getComponentCount(); j++ )
                    panel.getComponent( j ).setEnabled( enable );

            }
    }

    public final void setShowFileName( boolean state )
    {
        showFileName = state;
    }

    public final void setTabbedPane( JTabbedPane tabbedPane )
    {
        this.tabbedPane = tabbedPane;
    }

    protected final void updateTitle()
    {
        String title = "";
        // The '*' appears only when the tab's colour is MODIFIED_ACTIVE_COLOR, that is for a
        // modified editor with highlight on. Example: tab title "Text Editor", file a.txt, file
        // name shown, read-only with the default mode name, gives "*Text Editor (a.txt)
        // [Read-Only]".
        title += tabbedPane == null ||
                 tabbedPane.indexOfComponent( this ) == -1 ||
                 !tabbedPane.getForegroundAt( tabbedPane.
                                              indexOfComponent( this )).
                 equals( ViewerTabManager.MODIFIED_ACTIVE_COLOR ) ? "" : "*";
        title += getTabTitle();
        if( getFile() != null & showFileName )
            title += " (" + getFile().getName() + ")";
        if( isReadOnly())
            title += " [" + modeName + "]";
        // The title is built first but only applied when the panel is in its pane.
        if( tabbedPane == null || tabbedPane.indexOfComponent( this ) < 0 )
            return;

        tabbedPane.setTitleAt( tabbedPane.indexOfComponent( this ), title );
        tabbedPane.doLayout();
        tabbedPane.repaint();
    }

    public final boolean save()
    {
        // With no file there is nothing to save to, so the caller must use saveAs.
        if( file == null )
            return false;
        else
            return saveAs( file );
    }

    public final boolean saveAs( File file )
    {
        if( file == null )
        {
            return false;
        }
        else
        {
            app.getFrameInstance().setProgressText( file.getName() + " is saving..." );
            try
            {
                // The file and title change only after writeContent succeeds; on IOException the
                // error is shown, the old file kept and false returned.
                writeContent( file );
                setModified( false );
                app.getFrameInstance().clearProgressText();
                this.file = file;
                updateTitle();
                // Runs last, once the new file is in place; by default it asks the app to
                // deactivate the other viewers.
                onSaved();
                return true;
            }
            catch( IOException exc )
            {
                app.getMainFrame().showError( exc );
            }
            return false;
        }
    }

    protected abstract void writeContent( File file )
            throws IOException;

    public final MainFrame getApp()
    {
        return app;
    }

    public final void setApp( MainFrame application )
    {
        app = application;
    }

    public abstract String getName();

    public final void setEditableGuarded( boolean editable )
    {
        // The flag stops applyEditable from re-entering this method through a callback.
        if( updating )
            return;
        updating = true;
        applyEditable( editable );
        updating = false;
    }

    protected abstract void applyEditable( boolean editable );

    protected final void addToolbarComponent( JComponent component )
    {
        // Adds to the last sub-panel, so setupButtonBar or initToolbar must have made at least
        // one; a 2-pixel strut follows each component.
        addToolbarComponentAt( component, buttonPanel.getComponentCount() - 1 );
    }

    protected final void addToolbarComponentAt( JComponent component,
                                                int index )
    {
        // The index is into buttonPanel, whose children are the sub-panels; any other child is
        // ignored.
        if( buttonPanel.getComponent( index ) == null ||
            !( buttonPanel.getComponent( index ) instanceof JPanel ))
            return;
        (( JPanel )buttonPanel.getComponent( index )).add( component );
        (( JPanel )buttonPanel.getComponent( index )).add( layoutMode == 1 ? Box
                .createVerticalStrut( 2 )
                                                                           : Box
                                                                                   .createHorizontalStrut( 2 ));
    }

    protected final void addSpacer()
    {
        // A 5-pixel strut, wider than the 2 pixels after each component, separates groups of
        // buttons.
        addSpacerAt( buttonPanel.getComponentCount() - 1 );
    }

    protected final void addSpacerAt( int index )
    {
        if( buttonPanel.getComponent( index ) == null ||
            !( buttonPanel.getComponent( index ) instanceof JPanel ))
            return;
        (( JPanel )buttonPanel.getComponent( index )).add( layoutMode == 1 ? Box.
                                                                   createVerticalStrut(
                                                                           5 )
                                                                           : Box
                                                                                   .createHorizontalStrut(
                                                                                           5 ));
    }

    public final String getDefaultOpenLabel()
    {
        // With no file this gives "Open in " followed by the name.
        return describeOpen( null );
    }

    public String describeOpen( File file )
    {
        return "Open " + ( file == null ? "" : "'" + file.getName() + "' " ) +
               "in " + getName();
    }

    public char getMnemonic()
    {
        // Needs a non-empty name; subclasses may return their own letter instead.
        return getName().charAt( 0 );
    }

    public abstract String getIconPath();

    protected void onSaved()
    {
        getApp().deactivateOtherViewers( this );
    }

    public void setGroup( ViewerGroup groupName )
    {
        group = groupName;
    }

    public final ViewerGroup getGroup()
    {
        return group;
    }

    protected void onGroupChanged()
    {
    }

    public final boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly( boolean flag )
    {
        readOnly = flag;
        updateTitle();
    }

    public final boolean isHighlightModified()
    {
        return highlightModified;
    }

    public final void setHighlightModified( boolean state )
    {
        highlightModified = state;
    }

    public final void setModeName( String name )
    {
        modeName = name != null ? name : "Read-Only";
    }

    protected final void showModeWarning()
    {
        String msg = "The requested operation cannot be performed \n" +
                     "because " + getName() +
                     " is currently in " + modeName + " mode.\n\n" +
                     "Please finish the work and return to normal mode first.";
        JOptionPane.showMessageDialog(
                app.getOwnerFrame(),
                msg,
                "Cannot perform requested operation",
                JOptionPane.WARNING_MESSAGE
        );
    }
}
