/*
 * Keeps one viewer active across the registered tabbed panes and decides which viewers have tabs.
 * Keyboard focus changes and tab selection changes both end in activateViewer, which recolours the
 * old and new tabs, selects the new tab and calls onHide then onShow. setActiveGroup rebuilds
 * every pane's tabs from a ViewerGroup. The shared updating flag is set around both actions so the
 * change and focus events they cause themselves are ignored.
 */
package com.pelvivan.kickelhahn.core.ui.viewereditor;

import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ViewerTabManager
        implements ChangeListener, PropertyChangeListener
{
    /**
     * Modified tabs with highlight on use MODIFIED_ACTIVE_COLOR whether active or not, and
     * ViewerEditor.updateTitle adds '*' only for that colour.
     */
    public static final Color DEFAULT_COLOR = Color.black;
    public static final Color ACTIVE_COLOR = new Color( 254, 100, 0 );
    public static final Color MODIFIED_COLOR = Color.blue;
    public static final Color MODIFIED_ACTIVE_COLOR = new Color( 0, 128, 0 );
    /**
     * The KeyboardFocusManager property that reports a new focus owner.
     */
    private String focusPropertyName = "focusOwner";
    private List tabbedPanes = new ArrayList();
    private MainFrame app;
    private ViewerEditor activeViewer;
    private ViewerGroup activeGroup;
    /**
     * True while a group is applied or a viewer activated; the listeners, setActiveGroup and
     * activateViewer return at once while it is set.
     */
    private boolean updating = false;

    public ViewerTabManager( MainFrame application )
    {
        app = application;
        KeyboardFocusManager manager = KeyboardFocusManager.
                getCurrentKeyboardFocusManager();
        manager.addPropertyChangeListener( focusPropertyName, this );
    }

    public final void addTabbedPane( JTabbedPane pane )
    {
        // Registering as change listener makes tab selection in this pane activate the selected
        // viewer.
        pane.addChangeListener( this );
        tabbedPanes.add( pane );
    }

    public final void propertyChange( PropertyChangeEvent event )
    {
        if( updating )
            return;
        String propName = event.getPropertyName();
        if( !propName.equals( focusPropertyName ))
            return;
        // With no new focus owner nothing changes.
        Component currentComponent = ( Component )event.getNewValue();
        if( event.getNewValue() == null )
            return;

        // Focus on a tabbed pane itself counts as focus on its selected tab.
        if( currentComponent instanceof JTabbedPane )
            currentComponent = (( JTabbedPane )currentComponent).
                    getSelectedComponent();

        // Walk up from the focus owner to the viewer that contains it
        while( currentComponent != null )
        {
            if( currentComponent instanceof ViewerEditor )
            {
                activateViewer(( ViewerEditor )currentComponent );
                return;
            }
            currentComponent = currentComponent.getParent();
        }
    }

    public final void stateChanged( ChangeEvent event )
    {
        if( updating )
            return;
        Object source = event.getSource();
        if( source instanceof JTabbedPane )
        {
            JTabbedPane tabbedPane = (JTabbedPane)source;
            Component selectedComponent = tabbedPane.getSelectedComponent();
            if( selectedComponent instanceof ViewerEditor )
            {
                // Focus moves into the newly selected viewer before it is activated.
                tabbedPane.requestFocus();
                selectedComponent.requestFocusInWindow();
                activateViewer(( ViewerEditor )selectedComponent );
            }
        }
    }

    public final ViewerEditor getActiveViewer()
    {
        return activeViewer;
    }

    public final ViewerGroup getActiveGroup()
    {
        return activeGroup;
    }

    public final void setActiveGroup( ViewerGroup group )
    {
        if( updating )
            return;
        updating = true;
        applyGroup( group );
        updating = false;
    }

    private void applyGroup( ViewerGroup group )
    {
        // A null group (ProjectManager after New File, New Folder and Close Project) keeps the
        // current tabs.
        if( activeGroup == group || group == null )
            return;

        if( activeGroup != null )
        {
            List list = activeGroup.getViewers();
            for( Iterator i = list.iterator(); i.hasNext(); )
                i.next();
        }

        // With no registered panes the group is not applied and activeGroup stays as it was.
        Object panes[] = tabbedPanes.toArray();
        if( panes.length == 0 )
            return;

        // Every pane is emptied first, so viewers of the old group lose their tabs.
        for( int i = 0; i < panes.length; i++ )
            (( JTabbedPane)panes[i]).removeAll();

        // Each of the three viewer lists goes into its own pane from the group, in list order.
        for( int i = 0; i < group.getPrimaryViewers().size(); i++ )
        {
            ViewerEditor viewer;
            viewer = ( ViewerEditor )group.getPrimaryViewers().get( i );
            addViewerTab( viewer, group.getPrimaryPane(), group );
        }

        for( int i = 0; i < group.getSecondaryViewers().size(); i++ )
        {
            ViewerEditor viewer;
            viewer = ( ViewerEditor )group.getSecondaryViewers().get( i );
            addViewerTab( viewer, group.getSecondaryPane(), group );
        }

        for( int i = 0; i < group.getTertiaryViewers().size(); i++ )
        {
            ViewerEditor viewer;
            viewer = ( ViewerEditor )group.getTertiaryViewers().get( i );
            addViewerTab( viewer, group.getTertiaryPane(), group );
        }

        // Set only after all tabs exist; then each viewer of the new group gets onGroupChanged.
        activeGroup = group;

        List list = activeGroup.getViewers();
        for( Iterator i = list.iterator(); i.hasNext(); )
            (( ViewerEditor)i.next()).onGroupChanged();
    }

    private void addViewerTab( ViewerEditor editor, JTabbedPane pane,
                               ViewerGroup group )
    {
        // Hidden viewers get no tab.
        if( !editor.isVisible())
            return;
        // Pane and group are set before addTab, and updateTitle is called after it, because the
        // title is only written once the panel is in its pane.
        editor.setTabbedPane( pane );
        editor.setGroup( group );
        pane.addTab( editor.getTabTitle(),
                     app.loadIcon( editor.getIconPath()), editor );
        editor.updateTitle();
        // The tooltip index is the component count minus one, the tab just added.
        if( editor.getToolTipText() != null &&
            !editor.getToolTipText().equals( "" ))
            pane.setToolTipTextAt( pane.getComponentCount() - 1,
                                   editor.getToolTipText());
    }

    public final void activateViewer( ViewerEditor viewer )
    {
        if( updating )
            return;
        updating = true;
        setActiveViewer( viewer );
        updating = false;
    }

    private void setActiveViewer( ViewerEditor editor )
    {
        // Ignored when the viewer is already active, outside the active group, or not directly
        // inside a tabbed pane.
        if( activeViewer == editor )
            return;

        if( !belongsToActiveGroup( editor ))
            return;

        JTabbedPane pane = null;
        if( editor.getParent() instanceof JTabbedPane )
            pane = (JTabbedPane)editor.getParent();
        if( pane == null )
            return;

        ViewerEditor oldActiveViewer = activeViewer;
        // The old tab keeps the modified-highlight colour if it applies, otherwise returns to
        // DEFAULT_COLOR.
        if( activeViewer != null )
            setTabColor(
                activeViewer,
                activeViewer.isModified() & activeViewer.isHighlightModified() ?
                ViewerTabManager.MODIFIED_ACTIVE_COLOR : ViewerTabManager.DEFAULT_COLOR
            );

        activeViewer = editor;
        if( activeViewer == null )
            return;
        setTabColor(
                activeViewer,
                activeViewer.isModified() & activeViewer.isHighlightModified() ?
                ViewerTabManager.MODIFIED_ACTIVE_COLOR : ViewerTabManager.ACTIVE_COLOR
        );
        // Selecting the tab comes after colouring; onHide of the old viewer runs before onShow of
        // the new one, so the status bar ends with the new viewer's text.
        pane.setSelectedComponent( activeViewer );
        if( oldActiveViewer != null )
            oldActiveViewer.onHide();
        activeViewer.onShow();
        app.updateClipboardActions();
    }

    private boolean belongsToActiveGroup( ViewerEditor viewer )
    {
        // Without an active group every viewer belongs.
        if( activeGroup == null )
            return true;

        if( activeGroup.getPrimaryViewers().contains( viewer ))
            return true;
        if( activeGroup.getSecondaryViewers().contains( viewer ))
            return true;
        if( activeGroup.getTertiaryViewers().contains( viewer ))
            return true;

        return false;
    }

    private static void setTabColor( ViewerEditor editor, Color color )
    {
        // Finds the tab by comparing the pane's children with the editor; a viewer not in a tabbed
        // pane is left alone.
        if( !( editor.getParent() instanceof JTabbedPane))
            return;
        JTabbedPane pane = (JTabbedPane)editor.getParent();
        for( int i = 0; i < pane.getTabCount(); i++ )
        {
            if( pane.getComponent( i ) == editor )
            {
                pane.setForegroundAt( i, color );
                return;
            }
        }
    }
}
