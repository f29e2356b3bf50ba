package com.pelvivan.kickelhahn.core.ui.viewereditor.group;

import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * One mode of the Mode menu: the viewers it shows and the tabbed pane each of them belongs to.
 * A group only holds its panes and viewers; ViewerTabManager.setActiveGroup empties the panes and
 * adds the tabs. The same viewers sit in several groups, so a group never adds them to a
 * container itself.
 * <p>
 * The primary pane is the left one, the secondary the lower one and the tertiary the right one,
 * in the order the constructors take them.
 */
public abstract class ViewerGroup
{
    /** The registered group of each kind; registering a group replaces the one of its kind. */
    private static Map groups = new HashMap();

    private JTabbedPane primaryPane, secondaryPane, tertiaryPane;
    private List viewers = new ArrayList();
    private List primaryViewers = new ArrayList();
    private List secondaryViewers = new ArrayList();
    private List tertiaryViewers = new ArrayList();

    protected ViewerGroup( JTabbedPane left, JTabbedPane lower, JTabbedPane right )
    {
        primaryPane = left;
        secondaryPane = lower;
        tertiaryPane = right;
    }

    public static void register( ViewerGroup group )
    {
        // The key is the runtime class. A second group of the same class replaces the first, and a
        // group is only found by the getter for its exact class.
        groups.put( group.getClass(), group );
    }

    /** Project mode. */
    public static ViewerGroup getProjectGroup()
    {
        // This is null until a ProjectViewerGroup has been registered.
        return ( ViewerGroup )groups.get( ProjectViewerGroup.class );
    }

    /** Debug mode: the test constructor with the board. */
    public static ViewerGroup getDebugGroup()
    {
        return ( ViewerGroup )groups.get( BoardChipGroup.class );
    }

    /** Board Edit mode: the netlist editor with the board. */
    public static ViewerGroup getBoardEditGroup()
    {
        return ( ViewerGroup )groups.get( BoardEditGroup.class );
    }

    /**
     * The group the Edu front end starts in: Project mode, whose project viewer MainFrame
     * activates next.
     */
    public static ViewerGroup createEduGroup()
    {
        // This creates nothing; it returns the registered Project group, so every call gives the
        // same instance.
        return getProjectGroup();
    }

    /**
     * The group a netlist opened for editing is shown in: Board Edit mode, which holds the
     * netlist viewer.
     */
    public static ViewerGroup getInstance()
    {
        // This is an alias for the Board Edit group, and null if none is registered.
        return getBoardEditGroup();
    }

    /**
     * The group in which SVF runs do not stop on errors: Debug mode, where the scans built in the
     * test constructor are expected to differ and their results go to the diagnostics.
     */
    public static ViewerGroup getContinueOnErrorsGroup()
    {
        // This is an alias for the Debug group; the same instance as getDebugGroup.
        return getDebugGroup();
    }

    protected final void addPrimary( ViewerEditor viewer )
    {
        // Every viewer goes into the full list and into exactly one pane list. A viewer added
        // twice appears twice.
        viewers.add( viewer );
        primaryViewers.add( viewer );
    }

    protected final void addSecondary( ViewerEditor viewer )
    {
        viewers.add( viewer );
        secondaryViewers.add( viewer );
    }

    protected final void addTertiary( ViewerEditor viewer )
    {
        viewers.add( viewer );
        tertiaryViewers.add( viewer );
    }

    /** Every viewer of the group, in the order they were added. */
    public final List getViewers()
    {
        // This is the live list, not a copy; changing it changes the group.
        return viewers;
    }

    public final List getPrimaryViewers()
    {
        return primaryViewers;
    }

    public final List getSecondaryViewers()
    {
        return secondaryViewers;
    }

    public final List getTertiaryViewers()
    {
        return tertiaryViewers;
    }

    public final JTabbedPane getPrimaryPane()
    {
        return primaryPane;
    }

    public final JTabbedPane getSecondaryPane()
    {
        return secondaryPane;
    }

    public final JTabbedPane getTertiaryPane()
    {
        return tertiaryPane;
    }
}
