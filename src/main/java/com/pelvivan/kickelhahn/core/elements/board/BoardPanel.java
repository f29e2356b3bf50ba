/*
 * Holds a loaded board design as lists of boundary-scan chips, clusters and simple parts, lays
 * them out in one row, routes the bends of every net wire and paints the result in one of four
 * view modes. A design enters through loadDesign, which clears the board and adds parts before
 * nets. relayout then routes nets, places the row, adds indicators for unconnected pins and sizes
 * the panel as boardSize times zoom. Mouse handling flags pins, toggles cell and bypass values,
 * selects nets, builds popups and, in the edit group, rewrites and reparses the netlist text.
 * applyTapEvent steps TAP events through the chip chain.
 */
package com.pelvivan.kickelhahn.core.elements.board;

import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.elements.board.edu.WireEditor;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.bschip.ScanCellListener;
import com.pelvivan.kickelhahn.core.elements.bschip.RegisterBox;
import com.pelvivan.kickelhahn.core.elements.cluster.Cluster;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetEndpoint;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.net.Wire;
import com.pelvivan.kickelhahn.core.elements.pin.BoundaryPin;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.PinIndicator;
import com.pelvivan.kickelhahn.core.elements.simple.Buffer;
import com.pelvivan.kickelhahn.core.elements.simple.Capacitor;
import com.pelvivan.kickelhahn.core.elements.simple.Diode;
import com.pelvivan.kickelhahn.core.elements.simple.Inductor;
import com.pelvivan.kickelhahn.core.elements.simple.Resistor;
import com.pelvivan.kickelhahn.core.elements.simple.Switch;
import com.pelvivan.kickelhahn.core.elements.simple.ThreePinComponent;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlChipException;
import com.pelvivan.kickelhahn.core.formats.nl.Design;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;
import com.pelvivan.kickelhahn.core.manager.tap.TapEvent;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomedGraphics;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomManager;
import com.pelvivan.kickelhahn.core.ui.board.BoardScrollPane;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardEditGroup;
import com.pelvivan.kickelhahn.core.ui.window.ComponentDetailsDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

/**
 * Painting, hit testing, routing and the tooltip all walk the same element lists, in the order
 * collectElements gives.
 */
public class BoardPanel extends JPanel implements MouseListener, MouseMotionListener{
    /**
     * Shown by mouseMoved in view 0 while the pointer is over a boundary pin; defaultCursor is
     * used everywhere else.
     */
    public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    public static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Boundary-scan chips in the order they were added, which is scan order from TDI to TDO. A
     * chip's index is its position here, and addChip links neighbouring chips as parent and child.
     */
    protected List chips = new ArrayList();

    /**
     * TDI end of the chain, set by the first addChip after reset. While it is null, relayout and
     * applyTapEvent return early and paintScaled paints only the background.
     */
    private BoundaryScanChip firstChip;
    /**
     * TDO end of the chain; its right edge plus 60 gives the tap-view width.
     */
    private BoundaryScanChip lastChip;
    /**
     * Clusters and the simple parts below take indices that continue after the chips. Each index
     * is counted from the sizes of all lists that come earlier in collectElements.
     */
    protected List clusters = new ArrayList();
    protected List resistors = new ArrayList();
    protected List buffers = new ArrayList();
    protected List capacitors = new ArrayList();
    protected List diodes = new ArrayList();
    protected List inductors = new ArrayList();
    protected List switches = new ArrayList();
    protected List threePinComponents = new ArrayList();
    /**
     * Indicators made by addPinIndicator for pins left without a net; they are painted after the
     * nets in views 0 and 1.
     */
    protected List pinIndicators = new ArrayList();

    /**
     * What getPreferredSize reports to the scroll pane. It is boardSize times zoom after
     * refreshLayout, or the unscaled row size right after arrangeChipRow.
     */
    private Dimension preferredSize = new Dimension(0, 0);
    /**
     * Unscaled size of what the current view shows, copied from compactSize or tapSize.
     */
    private Dimension boardSize = new Dimension(0, 0);
    /**
     * Unscaled size of the full row, as measured by arrangeChipRow.
     */
    private Dimension compactSize = new Dimension(0, 0);
    /**
     * Unscaled tap-view size: the width runs to the last chip's right edge plus 60, and the height
     * is 125.
     */
    private Dimension tapSize = new Dimension(0, 0);

    /**
     * 0 paints everything; 1 paints chips, clusters, nets and indicators; 2 paints chips and
     * clusters; 3 paints the bare scan chain, as dispatched by paintByMode.
     */
    private int viewMode = 0;
    /**
     * Left x for the next element added. It starts at 30 and moves by each element's width plus 60
     * for chips and clusters, or plus 20 for the rest; arrangeChipRow later replaces these
     * positions.
     */
    private int nextX = 30;
    /**
     * Nets handled during the current routeNets pass; the list is rebuilt at the start of each
     * pass.
     */
    private List visitedNets = new ArrayList();

    protected List nets = new ArrayList();

    /**
     * Passed to every chip's setCompact, both now and for chips added later.
     */
    boolean highlighted = false;
    /**
     * Scale factor for painting, the preferred size, selection repaint rectangles and the trimmed
     * hit boxes of findElementAt.
     */
    protected double zoom = 1.0;

    /**
     * Visibility as set through the setVisible override; that override never changes JPanel's own
     * flag.
     */
    private boolean visibleState = false;

    /**
     * Viewer that owns the panel. Most methods reach the application through it, and the
     * no-argument constructor leaves it null.
     */
    private BoardViewer owner;
    /**
     * Name of the last loaded design; reset does not clear it.
     */
    private String netlistName;
    /**
     * setVisible calls its repaint, so it has to be set before reset, setLoading or setVisible
     * run.
     */
    private BoardScrollPane scrollPane;
    /**
     * True between setLoading(true) and setLoading(false). loadNetlistText shows an error when it
     * is set but still goes on loading.
     */
    private boolean busy = false;
    /**
     * When set, clicking a net toggles its selection instead of editing the netlist text.
     */
    private boolean netSelection;
    /**
     * Item highlighted by the last selectCell; the next call unhighlights and repaints it first.
     */
    private BoardItem selectedCell = null;
    /**
     * Rebuilt by updatePopup on each mouse release and shown when it has items.
     */
    private JPopupMenu popupMenu = new JPopupMenu();
    /**
     * Net list from the last click; mouseMoved puts it back in the status bar when the pointer
     * leaves a pin.
     */
    private String statusText = "";
    /**
     * Name from the second click in add-net mode. It is compared with firstPinName, so clicking
     * the same net twice adds nothing.
     */
    private String secondPinName = "";
    /**
     * Name from the first click in add-net mode; an empty string means no first end is pending.
     */
    private String firstPinName = "";
    /**
     * Only stored and read here; the methods shown never set it themselves.
     */
    private boolean dirty;

    /**
     * Wrapper used while paintScaled runs, or one made lazily by getZoomGraphics between paints.
     */
    private ZoomedGraphics zoomGraphics;
    /**
     * Set while paintScaled runs, so a paint started from inside it returns at once.
     */
    private boolean painting = false;

    /**
     * Constructor for use inside a viewer. It sets up the tooltip delay handling and the
     * listeners, and hands this panel to the TapManager singleton.
     */
    public BoardPanel(BoardViewer owner) {
        this.owner = owner;

        initTooltipBehavior();
        initListeners();
    }

    /**
     * Adds a mouse adapter that reads the shared ToolTipManager delays on entry and writes them
     * back on exit. It then registers the panel so Swing asks getToolTipText for tooltips.
     */
    private void initTooltipBehavior() {
        addMouseListener(new MouseAdapter() {
            private int initialDelay = 0;
            private int dismissDelay = 5;

            @Override
            public final void mouseEntered(MouseEvent event) {
                ToolTipManager manager = ToolTipManager.sharedInstance();
                initialDelay = manager.getInitialDelay();
                dismissDelay = manager.getDismissDelay();
                manager.setInitialDelay(initialDelay);
                manager.setDismissDelay(dismissDelay);
            }

            @Override
            public final void mouseExited(MouseEvent event) {
                // Before any mouseEntered the fields hold 0 and 5, and those are the values an
                // exit writes.
                if (initialDelay >= 0 && dismissDelay >= 0) {
                    ToolTipManager manager;
                    (manager = ToolTipManager.sharedInstance()).setInitialDelay(initialDelay);
                    manager.setDismissDelay(dismissDelay);
                    return;
                }
            }
        });
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Shared by both constructors: sets a gray background, makes this panel its own mouse and
     * motion listener, and registers it with TapManager.
     */
    private void initListeners() {
        setBackground(Color.gray);
        addMouseListener(this);
        addMouseMotionListener(this);

        TapManager.getInstance().setBoard(this);
    }

    /**
     * Leaves owner and scrollPane null and skips tooltip setup. Methods that go through getOwner
     * or setVisible need both set.
     */
    public BoardPanel() {
        initListeners();
    }

    /**
     * Empties the board for a new design. It hides the panel, reapplies the zoom from ZoomManager
     * and the compact flag from the owner's add-net state, clears every list and both chain ends,
     * and zeroes the sizes. tapSize keeps its value until relayout or setViewMode(3) recomputes
     * it. It has to run before the add methods, whose indices and x positions start from empty
     * lists and nextX 30.
     */
    public final void reset() {
        setVisible(false);
        // refreshLayout here still sees the previous boardSize; the sizes are zeroed a few steps
        // later.
        setZoom(ZoomManager.getInstance().getZoom(), true);
        setHighlighted(getOwner().isAddNetActive());
        // The nets that wrap pin indicators are cleared here too, along with the design's own
        // nets.
        nets.clear();
        chips.clear();
        clusters.clear();
        resistors.clear();
        buffers.clear();
        capacitors.clear();
        diodes.clear();
        inductors.clear();
        switches.clear();
        threePinComponents.clear();
        pinIndicators.clear();
        lastChip = null;
        firstChip = null;
        nextX = 30;
        preferredSize = new Dimension(0, 0);
        boardSize = new Dimension(0, 0);
        compactSize = new Dimension(0, 0);
        invalidate();
    }

    /**
     * Appends a chip at the TDO end of the chain. Its index is the number of chips before it, it
     * sits at (nextX, 10) and it takes the current view level. A 200-wide chip added at nextX 30
     * moves nextX to 290.
     */
    public final void addChip(BoundaryScanChip chip) {
        chip.reset();
        chip.setBoard(this);
        chip.setIndex(chips.size());
        chip.setLocation(nextX, 10);
        chip.setAnchor(nextX, 10);
        chip.setLevel(viewMode);
        nextX += chip.getSize().width + 60;

        if (this.firstChip == null) {
            this.firstChip = chip;
        }
        // chain the chips in scan order
        if (lastChip != null) {
            // Parent points toward TDO and child toward TDI. So firstChip has no child, lastChip
            // has no parent, and paintChipLabels draws a line from each chip to its parent.
            lastChip.setParentElement(chip);
            chip.setChildElement(lastChip);
        }
        lastChip = chip;

        // Chips follow the current setHighlighted value when they are added.
        chip.setCompact(highlighted);
        chips.add(chip);
    }

    /**
     * Places a cluster after the last element, with index equal to chips plus clusters before it.
     * It numbers after every chip only when all chips were added first, which is the order
     * loadDesign uses.
     */
    public final void addCluster(Cluster cluster) {
        cluster.reset();
        cluster.setBoard(this);
        cluster.setIndex(chips.size() + clusters.size());
        cluster.setLocation(nextX, 10);
        cluster.setAnchor(nextX, 10);
        nextX += cluster.getSize().width + 60;

        clusters.add(cluster);
    }

    /**
     * Same placement as the other parts but with a gap of 20. The index counts chips, clusters and
     * earlier resistors, so 3 chips and 2 clusters give the first resistor index 5.
     */
    public final void addResistor(Resistor resistor) {
        resistor.reset();
        resistor.setBoard(this);
        resistor.setIndex(chips.size() + clusters.size() + resistors.size());
        resistor.setLocation(nextX, 10);
        resistor.setAnchor(nextX, 10);
        nextX += resistor.getSize().width + 20;

        resistors.add(resistor);
    }

    /**
     * Index continues after chips, clusters, resistors and earlier buffers.
     */
    public final void addBuffer(Buffer buffer) {
        buffer.reset();
        buffer.setBoard(this);
        buffer.setIndex(chips.size() + clusters.size() + resistors.size() + buffers.size());
        buffer.setLocation(nextX, 10);
        buffer.setAnchor(nextX, 10);
        nextX += buffer.getSize().width + 20;

        buffers.add(buffer);
    }

    /**
     * Index continues after the buffers; the gap is 20, as for the other simple parts.
     */
    public final void addCapacitor(Capacitor capacitor) {
        capacitor.reset();
        capacitor.setBoard(this);
        capacitor.setIndex(chips.size() + clusters.size() + resistors.size() + buffers.size() + capacitors.size());
        capacitor.setLocation(nextX, 10);
        capacitor.setAnchor(nextX, 10);
        nextX += capacitor.getSize().width + 20;

        capacitors.add(capacitor);
    }

    /**
     * Index continues after the capacitors.
     */
    public final void addDiode(Diode diode) {
        diode.reset();
        diode.setBoard(this);
        diode.setIndex(chips.size() + clusters.size() + resistors.size() + buffers.size() + capacitors.size() + diodes.size());
        diode.setLocation(nextX, 10);
        diode.setAnchor(nextX, 10);
        nextX += diode.getSize().width + 20;

        diodes.add(diode);

    }

    /**
     * Index continues after the diodes.
     */
    public final void addInductor(Inductor inductor) {
        inductor.reset();
        inductor.setBoard(this);
        inductor.setIndex(chips.size() + clusters.size() + resistors.size() + buffers.size() + capacitors.size() + diodes.size() + inductors.size());
        inductor.setLocation(nextX, 10);
        inductor.setAnchor(nextX, 10);
        nextX += inductor.getSize().width + 20;

        inductors.add(inductor);
    }

    /**
     * Index continues after the inductors.
     */
    public final void addSwitch(Switch sw) {
        sw.reset();
        sw.setBoard(this);
        sw.setIndex(chips.size() + clusters.size() + resistors.size() + buffers.size() + capacitors.size() + diodes.size() + inductors.size() + switches.size());
        sw.setLocation(nextX, 10);
        sw.setAnchor(nextX, 10);
        nextX += sw.getSize().width + 20;

        switches.add(sw);
    }

    /**
     * Index continues after the switches. threePinComponents is the last list in collectElements,
     * so these parts get the highest indices.
     */
    public final void addThreePinComponent(ThreePinComponent component) {
        component.reset();
        component.setBoard(this);
        component.setIndex(chips.size() + clusters.size() + resistors.size() + buffers.size() + capacitors.size() + diodes.size() + inductors.size() + switches.size() + threePinComponents.size());
        component.setLocation(nextX, 10);
        component.setAnchor(nextX, 10);
        nextX += component.getSize().width + 20;

        threePinComponents.add(component);
    }

    /**
     * Attaches the net to this panel and keeps it; its wires get bends only when routeNets runs.
     */
    public final void addNet(Net net) {
        net.attach(this);
        nets.add(net);
    }

    /**
     * Lays out a loaded design. Without chips it returns, leaving clusters and parts where the add
     * methods put them. Otherwise it resets the chain to bypass, then routes nets and arranges the
     * row in view 0. It adds indicators for unconnected pins, restores the view mode and sizes the
     * board for it.
     */
    public final void relayout() {
        if (getFirstChip() == null)
            return;
        getFirstChip().resetToBypass();
        int savedMode = this.viewMode;
        // Routing and row arrangement run at level 0; arrangeChipRow sets every element's level to
        // the mode current at the call.
        setViewMode(0);
        // Routing comes first because it moves component offsets through setOffset, and
        // arrangeChipRow reads those offsets to place the row vertically.
        routeNets();
        arrangeChipRow();
        // Indicators are placed from their component's final location, so they come after
        // arrangeChipRow. Their nets join the list after routing, so this pass does not route
        // them.
        addMissingPinIndicators();
        // If savedMode is 3, setViewMode sets boardSize to tapSize. The next line overwrites that
        // with compactSize, and the mode-3 test below sets it back.
        setViewMode(savedMode);
        boardSize = compactSize.getSize();
        BoardPanel panel;
        Dimension dimension;
        if (lastChip == null) {
            panel = this;
            dimension = new Dimension(boardSize);
        } else {
            panel = this;
            dimension = new Dimension(lastChip.getLocation().x + lastChip.getSize().width + 60, 125);
        }
        panel.tapSize = dimension;
        if (this.viewMode == 3)
            boardSize = tapSize.getSize();
        // Scales preferredSize by zoom, refreshes the scroll pane and repaints.
        refreshLayout(true);
    }

    /**
     * Packs every element into one row, left to right in collectElements order, then lowers the
     * whole row so the most negative offset lands at y 5. Each element's x is the running x minus
     * its horizontal minimum plus 5, and the running x advances by the element's span plus 10.
     * With horizontalMin -20 and verticalMax 120, an element at running x 0 goes to x 25 and the
     * next starts at 150. The final x and the tallest height below minY give compactSize.
     */
    private void arrangeChipRow() {
        int x = 0;
        int maxHeight = 0;
        int minY = 0;
        List list = new ArrayList();
        collectElements(list);
        for (int idx = 0; idx < list.size(); idx++) {
            BoardComponent component;
            (component = (BoardComponent)list.get(idx)).setLocation(x - component.getHorizontalMin() + 5, component.getLocation().y);
            component.setAnchor(x - component.getHorizontalMin() + 5, component.getLocation().y);
            // minY starts at 0, so only negative offsets lower the row; an offset of -40 puts
            // every element at y 45.
            if (minY > component.getOffset())
                minY = component.getOffset();
            x += component.getVerticalMax() - component.getHorizontalMin() + 10;
        }

        for (int idx = 0; idx < list.size(); idx++) {
            BoardComponent component;
            (component = (BoardComponent)list.get(idx)).setLocation(component.getLocation().x, 5 - minY);
            component.setAnchor(component.getLocation().x, 5 - minY);
            // Height counts from the new top: with height 100 and minY -40 this gives 150, and 50
            // more is added to the size.
            if (maxHeight < component.getHeight() - minY + 10)
                maxHeight = component.getHeight() - minY + 10;
            // Levels follow the mode at call time, which is 0 inside relayout.
            component.setLevel(getViewMode());
        }

        preferredSize = new Dimension(x, maxHeight + 50);
        compactSize = new Dimension(x, maxHeight + 50);
    }

    /**
     * Returns the zoom that fits the whole board inside the given area, or 0 when either size is
     * empty. It scales by the board's longer side and falls back to the other side when the result
     * overflows. A 1000x400 board in 500x300 gives 0.5, since 400 times 0.5 is 200 and fits. A
     * 1000x800 board gives 400 > 300, and so 300/800 = 0.375.
     */
    public final double computeFitZoom(Dimension dimension) {
        if (dimension.width == 0 || dimension.height == 0 || getBoardSize().width == 0 || getBoardSize().height == 0)
            return 0.0D;
        if (getBoardSize().width > getBoardSize().height) {
            double ratio = (double)dimension.width / getBoardSize().width;
            // The cast truncates, so a height that overflows by less than one pixel still counts
            // as fitting.
            if ((int)(getBoardSize().height * ratio) <= dimension.height)
                return ratio;
            else
                return (double)dimension.height / getBoardSize().height;
        } else {
            double ratio = (double)dimension.height / getBoardSize().height;
            if ((int)(getBoardSize().width * ratio) <= dimension.width)
                return ratio;
            else
                return (double)dimension.width / getBoardSize().width;
        }
    }

    /**
     * Gives an indicator to every chip pin and cluster pin whose net is null; chip pins come from
     * an array and cluster pins from a list.
     */
    private void addMissingPinIndicators() {
        for (int idx = 0; idx < chips.size(); idx++) {
            BoundaryScanChip chip = (BoundaryScanChip)chips.get(idx);
            for (int pi = 0; pi < chip.getPins().length; pi++)
                if (chip.getPins()[pi].getNet() == null)
                    addPinIndicator((Pin)chip.getPins()[pi]);

        }

        for (int idx = 0; idx < clusters.size(); idx++) {
            Cluster cluster = (Cluster)clusters.get(idx);
            for (int pi = 0; pi < cluster.getPins().size(); pi++)
                if (((Pin)cluster.getPins().get(pi)).getNet() == null)
                    addPinIndicator((Pin)cluster.getPins().get(pi));

        }

    }

    /**
     * Skips latched boundary pins. Type 21 is used for pin kind 0 and 22 for the others, and a
     * boundary pin's indicator is highlighted while the pin is enabled. The indicator and the pin
     * are joined in a two-node net, wrapped by Net(this, net) and added to nets. paintNets, net
     * hit tests and tooltips then handle it like any other net.
     */
    protected void addPinIndicator(Pin pin) {
        if (pin instanceof BoundaryPin && ((BoundaryPin)pin).isLatched())
            return;
        int type = 22;
        if (pin.getKind() == 0)
            type = 21;
        PinIndicator indicator = new PinIndicator(pin.getComponent(), pin.isLeftHalf(), type);
        if (pin instanceof BoundaryPin)
            indicator.setHighlighted(((BoundaryPin)pin).isEnabled());
        // Left-half pins put the indicator 25 to the left of the component, the others 5 to the
        // right of its right edge.
        indicator.setLocation(pin.isLeftHalf() ? (pin.getComponent().getLocation().x - 25) : (pin.getComponent().getLocation().x + pin.getComponent().getSize().width + 5), pin.getY2() + pin.getComponent().getLocation().y + 2);
        indicator.setSize(17, 16);
        Net net;
        (net = new Net(pin.getLabel())).addNode(indicator);
        net.addNode(pin);
        nets.add(new Net(this, net));
        pinIndicators.add(indicator);
    }

    /**
     * Returns the live list; chips added through it skip the indexing and chaining that addChip
     * does.
     */
    public final List getChips() {
        return chips;
    }

    public final BoundaryScanChip getFirstChip() {
        return firstChip;
    }

    public final BoundaryScanChip getLastChip() {
        return lastChip;
    }

    public final int getViewMode() {
        return viewMode;
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSize;
    }

    public final List getNets() {
        return nets;
    }

    public final double getZoom() {
        return zoom;
    }

    /**
     * Caches the first ZoomedGraphics made with the current zoom. paintScaled clears it after every
     * paint, so a later zoom change reaches it only through a repaint.
     */
    public final ZoomedGraphics getZoomGraphics() {
        // getGraphics() is null while the panel is not displayable, and callers get null then.
        if (getGraphics() == null)
            return null;
        if (zoomGraphics == null)
            zoomGraphics = new ZoomedGraphics(getGraphics(), getZoom());
        return zoomGraphics;
    }

    /**
     * Reports the panel visible only when the owner exists and is visible and setVisible last
     * passed true. isPaintable depends on this, and so do painting and repaint.
     */
    @Override
    public boolean isVisible() {
        if (getOwner() != null && getOwner().isVisible()) {
            return visibleState;
        }
        return false;
    }

    // Lays out the bends of every wire; after the first wire of a net the next one
    // starts at the closest already routed endpoint (mode 1, 2, 4 or 5 choose how).
    public final void routeNets() {
        // A fresh list each pass, so a net listed twice in nets is routed once; getVisitedNets
        // exposes the list afterwards.
        visitedNets = new ArrayList();
        for (int idx = 0; idx < nets.size(); idx++) {
            Net net = (Net)nets.get(idx);
            if (visitedNets.contains(net))
                continue;
            // Null for the net's first wire, which is routed from its own two ends only. After
            // each wire it holds that wire's first bend, and it stays so for the next wire when
            // the search below finds no endpoint.
            NetEndpoint first = null;
            visitedNets.add(net);
            for (int wi = 0; wi < net.getWires().size(); wi++) {
                Wire wire;
                NetNode fromNode = (wire = (Wire)net.getWires().get(wi)).getStart();
                NetNode toNode = wire.getEnd();
                BoardComponent fromComp = fromNode.getComponent();
                BoardComponent toComp = toNode.getComponent();
                // Later wires of a net scan the net's pins for the endpoint to branch from. mode
                // starts at 4 (over the top), and each best distance starts at -1, meaning none
                // yet. The first candidate sets it to its distance plus 1, so that candidate
                // always wins.
                if (first != null) {
                    int mode = 4;
                    int bestH = -1;
                    int tieY = -1;
                    int bestV = -1;
                    int bestZ = -1;
                    int bestY = -1;
                    // lastX is the absolute x of the target component's outer edge on toNode's
                    // side: its horizontal minimum for a left-half pin, otherwise its vertical
                    // maximum.
                    int lastX = (toNode.isLeftHalf() ? toComp.getHorizontalMin() : toComp.getVerticalMax()) + toComp.getLocation().x;
                    List list = net.getPins();
                    for (int pi = 0; pi < list.size(); pi++) {
                        NetEndpoint p1 = (NetEndpoint)list.get(pi);
                        NetEndpoint p2;
                        // Mode 2 test on consecutive pins p1 and p2. Both must be on one
                        // component, with p2 either on toComp on toNode's side or on the neighbour
                        // whose facing side points at toNode. They must share one x, forming a
                        // vertical run, with toNode's y between their y values in either order.
                        // Such a run can take a single horizontal branch.
                        if ((p2 = pi + 1 < list.size() ? (NetEndpoint)list.get(pi + 1) : null) != null
                                && ((p1.getComponent() == p2.getComponent() ? 1 : 0) & (((p2.getComponent() == toComp ? 1 : 0)
                                & (p1.isLeftHalf() == toNode.isLeftHalf() ? 1 : 0)) == 0 && !(p2.getComponent().getIndex() == toComp.getIndex() - 1 & !p1.isLeftHalf() & toNode.isLeftHalf())
                                && !(p2.getComponent().getIndex() == toComp.getIndex() + 1 & p1.isLeftHalf() & !toNode.isLeftHalf()) ? 0 : 1)
                                & (p1.getPoint().x == p2.getPoint().x ? 1 : 0) & (((p1.getY() <= toNode.getPoint().y ? 1 : 0)
                                & (toNode.getPoint().y <= p2.getY() ? 1 : 0)) == 0
                                && ((p1.getY() >= toNode.getPoint().y ? 1 : 0) & (toNode.getPoint().y >= p2.getY() ? 1 : 0)) == 0 ? 0 : 1)) != 0) {
                            if (bestZ == -1)
                                bestZ = Math.abs(p1.getX() + (p1.isLeftHalf() ? p1.getComponent().getHorizontalMin() : p1.getComponent().getVerticalMax()) - toNode.getPoint().x) + 1;
                            // Among such runs, the one whose lane x is nearest toNode's x wins,
                            // and lastX moves to its x.
                            if (Math.abs(p1.getPoint().x + (p1.isLeftHalf() ? p1.getComponent().getHorizontalMin() : p1.getComponent().getVerticalMax()) - toNode.getPoint().x) < bestZ) {
                                lastX = p1.getPoint().x;
                                first = p1;
                                mode = 2;
                                bestZ = Math.abs(p1.getX() + (p1.isLeftHalf() ? p1.getComponent().getHorizontalMin() : p1.getComponent().getVerticalMax()) - toNode.getPoint().x);
                            }
                        }
                        // Not a mode-2 run: p1 is split into endpoints that do not face toNode and
                        // endpoints that do. Facing means the same component and side, or a
                        // neighbour's facing side; those go to the else branch.
                        if (mode != 2) {
                            if (!(p1.getComponent().getIndex() - toComp.getIndex() == -1 & !p1.isLeftHalf() & toNode.isLeftHalf())
                                    && !(p1.getComponent().getIndex() - toComp.getIndex() == 1 & p1.isLeftHalf() & !toNode.isLeftHalf())
                                    && ((p1.isLeftHalf() == toNode.isLeftHalf() ? 1 : 0) & (p1.getComponent() == toComp ? 1 : 0)) == 0) {
                                // Once a facing endpoint has switched to mode 1, non-facing ones
                                // are ignored.
                                if (mode != 1) {
                                    if (bestV == -1)
                                        bestV = Math.abs(p1.getPoint().x - lastX) + 1;
                                    // Mode 5 applies when p1 lies above its component and lastX
                                    // falls strictly between its x and the next pin's x, so an
                                    // overhead run crosses the target lane. A later such p1
                                    // replaces the earlier one, and the nearest-x test is skipped
                                    // from then on.
                                    if (pi + 1 < list.size() && p1.getPoint().y < p1.getComponent().getLocation().y
                                            && (((lastX > p1.getPoint().x ? 1 : 0) & (lastX < ((NetEndpoint)list.get(pi + 1)).getPoint().x ? 1 : 0)) != 0
                                            || ((lastX < p1.getPoint().x ? 1 : 0) & (lastX > ((NetEndpoint)list.get(pi + 1)).getPoint().x ? 1 : 0)) != 0)) {
                                        mode = 5;
                                        first = p1;
                                    } else if (mode != 5) {
                                        // Otherwise the endpoint nearest lastX in x wins, and its
                                        // y distance to toNode is kept in tieY.
                                        if (Math.abs(p1.getPoint().x - lastX) < bestV) {
                                            first = p1;
                                            bestV = Math.abs(p1.getPoint().x - lastX);
                                            tieY = Math.abs(first.getPoint().y - toNode.getPoint().y);
                                        } else {
                                            // On an equal x distance, an endpoint on toNode's own
                                            // component and side wins if it is nearer in y. Any
                                            // other equal one wins only if it lies higher (smaller
                                            // y) than the current choice.
                                            if (Math.abs(p1.getPoint().x - lastX) != bestV)
                                                continue;
                                            if (((p1.getComponent() == toComp ? 1 : 0) & (p1.isLeftHalf() == toNode.isLeftHalf() ? 1 : 0)) != 0) {
                                                if (Math.abs(p1.getPoint().y - toNode.getPoint().y) < tieY) {
                                                    first = p1;
                                                    tieY = Math.abs(p1.getPoint().y - toNode.getPoint().y);
                                                }
                                                continue;
                                            }
                                            if (mode != 4 || p1.getPoint().y >= bestY)
                                                continue;
                                            first = p1;
                                        }
                                        // bestY tracks the y of the current choice for the next
                                        // tie.
                                        bestY = first.getPoint().y;
                                    }
                                }
                            } else {
                                // Facing endpoints use mode 1, choosing the smallest y distance to
                                // toNode and, on equal y, the nearer lane x. Endpoints 0 and 15
                                // away in y pick the first; two that are both 10 away are split by
                                // horizontal distance.
                                if (bestH == -1) {
                                    bestH = Math.abs(p1.getPoint().y - toNode.getPoint().y) + 1;
                                    bestV = Math.abs(p1.getPoint().x + (p1.isLeftHalf() ? p1.getComponent().getHorizontalMin() : p1.getComponent().getVerticalMax()) - toNode.getPoint().x) + 1;
                                    mode = 1;
                                }
                                if (Math.abs(p1.getPoint().y - toNode.getPoint().y) < bestH || ((Math.abs(p1.getPoint().y - toNode.getPoint().y) == bestH ? 1 : 0)
                                        & (Math.abs(p1.getPoint().x + (p1.isLeftHalf() ? p1.getComponent().getHorizontalMin() : p1.getComponent().getVerticalMax()) - toNode.getPoint().x) < bestV ? 1 : 0)) != 0) {
                                    first = p1;
                                    bestH = Math.abs(p1.getPoint().y - toNode.getPoint().y);
                                    bestV = Math.abs(first.getPoint().x + (p1.isLeftHalf() ? p1.getComponent().getHorizontalMin() : p1.getComponent().getVerticalMax()) - toNode.getPoint().x);
                                }
                            }
                        }
                    }

                    first.getPoint();
                    int firstY = first.getPoint().y;
                    // Mode 1 from a neighbour's facing side leaves first and steps 5 toward
                    // toNode's y, or not at all when the two are equal. It then crosses to a lane
                    // on the target side and goes to toNode's y. First y 30 and toNode relative y
                    // 50 give bends at y 30, 35, 35 and 50.
                    if (((mode == 1 ? 1 : 0) & (!(first.getComponent().getIndex() - toComp.getIndex() == -1 & !first.isLeftHalf() & toNode.isLeftHalf())
                            && !(first.getComponent().getIndex() - toComp.getIndex() == 1 & first.isLeftHalf() & !toNode.isLeftHalf()) ? 0 : 1)) != 0) {
                        int lane = toNode.isLeftHalf() ? toComp.assignHorizontalLane(toNode.getPoint().y, firstY) : fromComp.assignVerticalLane(toNode.getPoint().y, firstY);
                        wire.addBend(first.getComponent(), first.getPoint().x, first.getPoint().y);
                        wire.addBend(first.getComponent(), first.getPoint().x, first.getPoint().y < toNode.getPoint().y - toComp.getLocation().y ? first.getPoint().y + 5 : first.getPoint().y == toNode.getPoint().y - toComp.getLocation().y ? first.getPoint().y : first.getPoint().y - 5);
                        wire.addBend(toComp, lane, first.getPoint().y < toNode.getPoint().y - toComp.getLocation().y ? first.getPoint().y + 5 : first.getPoint().y == toNode.getPoint().y - toComp.getLocation().y ? first.getPoint().y : first.getPoint().y - 5);
                        wire.addBend(toComp, lane, toNode.getPoint().y - toComp.getLocation().y);
                        first.setMarked(true);
                    } else if (mode == 2) {
                        // Mode 2 adds one bend on the chosen run at toNode's y. It records the
                        // short segment on toComp as horizontal or vertical according to the run's
                        // side, and marks the net's last pin.
                        wire.addBend(first.getComponent(), first.getPoint().x, toNode.getPoint().y - toComp.getLocation().y);
                        ((NetEndpoint)net.getPins().get(net.getPins().size() - 1)).setMarked(true);
                        if (first.isLeftHalf())
                            toComp.addHorizontalSegment(first.getPoint().x, toNode.getPoint().y - toComp.getLocation().y, toNode.getPoint().y - toComp.getLocation().y);
                        else
                            toComp.addVerticalSegment(first.getPoint().x, toNode.getPoint().y - toComp.getLocation().y, toNode.getPoint().y - toComp.getLocation().y);
                    } else if (mode == 4) {
                        // Mode 4 climbs from first to the lowest top offset between fromComp and
                        // toComp and crosses there. The lane is taken on first's component for a
                        // left-half target, otherwise on toComp.
                        int lane = toNode.isLeftHalf() ? first.getComponent().assignHorizontalLane(first.getPoint().y, firstY) : toComp.assignVerticalLane(toNode.getPoint().y - toComp.getLocation().y, firstY);
                        List components = collectElements(new ArrayList());
                        int minY = fromComp.getOffset();
                        int started = 0;
                        // Walks collectElements from fromComp until toComp, or to the end when
                        // toComp comes earlier, taking the smallest offset minus 5. Offsets 0, -10
                        // and -5 give -15.
                        for (int ci = 0; ci < components.size(); ci++) {
                            BoardComponent component = (BoardComponent)components.get(ci);
                            if (started == 0) {
                                if (component != fromComp)
                                    continue;
                                started = 1;
                            }
                            int lower;
                            if ((lower = component.getOffset() - 5) < minY)
                                minY = lower;
                            if (component == toComp)
                                break;
                        }

                        // If first already sits above its component at another height, the run
                        // uses first's y instead, and toComp's offset is set to it.
                        if (((first.getPoint().y != minY ? 1 : 0) & (first.getPoint().y < first.getComponent().getLocation().y ? 1 : 0)) != 0) {
                            minY = first.getPoint().y;
                            toComp.setOffset(minY);
                        }
                        int reached = 0;
                        // Every element in the same span gets the chosen height as its offset, so
                        // a later wire across that span runs 5 higher.
                        for (int ci = 0; ci < components.size(); ci++) {
                            BoardComponent component = (BoardComponent)components.get(ci);
                            if (reached == 0) {
                                if (component != fromComp)
                                    continue;
                                reached = 1;
                            }
                            component.setOffset(minY);
                            if (component == toComp)
                                break;
                        }

                        // Bends go at first, up to minY, across to the lane, and down to toNode's
                        // relative y.
                        wire.addBend(first.getComponent(), first.getPoint().x, first.getPoint().y);
                        wire.addBend(first.getComponent(), first.getPoint().x, minY);
                        wire.addBend(toComp, lane, minY);
                        wire.addBend(toComp, lane, toNode.getPoint().y - toComp.getLocation().y);
                        first.setMarked(true);
                    } else {
                        // Reached for mode 5, and for mode 1 when the chosen endpoint is on
                        // toComp's own side; both end with a bend down to toNode's relative y.
                        int lane;
                        if (mode == 5) {
                            // Mode 5 takes a new height from toComp.stepOffset. When that differs
                            // from first's y, net.movePins is called for toComp from first's y to
                            // that height. The bend added here is marked.
                            int bendY = toComp.stepOffset();
                            lane = toNode.isLeftHalf() ? toComp.assignHorizontalLane(toNode.getPoint().y - toComp.getLocation().y, bendY) : toComp.assignVerticalLane(toNode.getPoint().y - toComp.getLocation().y, bendY);
                            if (bendY != first.getPoint().y)
                                net.movePins(toComp, first.getPoint().y, bendY, false);
                            else
                                bendY = first.getPoint().y;
                            wire.addBend(toComp, lane, bendY);
                            ((NetEndpoint)wire.getBends().get(wire.getBends().size() - 1)).setMarked(true);
                        } else {
                            // Keeps first's x as the lane unless the assigned lane lies further
                            // out: left of first for a left-half first, right of it otherwise. In
                            // that case net.movePins is called for first's component from first's
                            // x to the lane.
                            lane = toNode.isLeftHalf() ? toComp.assignHorizontalLane(toNode.getPoint().y, firstY) : toComp.assignVerticalLane(toNode.getPoint().y, firstY);
                            if (!(first.isLeftHalf() & lane < first.getPoint().x) && ((!first.isLeftHalf() ? 1 : 0) & (lane > first.getPoint().x ? 1 : 0)) == 0)
                                lane = first.getPoint().x;
                            else
                                net.movePins(first.getComponent(), first.getPoint().x, lane, true);
                            // Records the lane as a segment on toComp, from toNode's y to toComp's
                            // offset.
                            if (toNode.isLeftHalf())
                                toComp.addHorizontalSegment(lane, toNode.getPoint().y, toComp.getOffset());
                            else
                                toComp.addVerticalSegment(lane, toNode.getPoint().y, toComp.getOffset());
                            first.setMarked(true);
                            wire.addBend(toComp, lane, firstY);
                        }
                        wire.addBend(toComp, lane, toNode.getPoint().y - toComp.getLocation().y);
                    }
                } else if (fromComp.getIndex() != toComp.getIndex()) {
                    // First wire with its ends on different components. Neighbours whose facing
                    // sides point at each other get a short step route; any other pair is routed
                    // over the top of every element between them.
                    if (fromComp.getIndex() - toComp.getIndex() == 1 & (fromNode.isLeftHalf() & !toNode.isLeftHalf()) || toComp.getIndex() - fromComp.getIndex() == 1 & (toNode.isLeftHalf() & !fromNode.isLeftHalf())) {
                        // neighbouring components facing each other
                        int fromLane = fromNode.isLeftHalf()
                                ? fromComp.assignHorizontalLane(0, fromNode.getPoint().y - fromComp.getLocation().y + (toNode.getPoint().y - fromNode.getPoint().y > 0 ? 5 : -5))
                                : fromComp.assignVerticalLane(0, fromNode.getPoint().y - fromComp.getLocation().y + (toNode.getPoint().y - fromNode.getPoint().y > 0 ? 5 : -5));
                        // The step is 5 toward the target's relative y, so start 40 and target 60
                        // give step 45.
                        int horizontalLane = toComp.assignHorizontalLane(fromNode.getPoint().y - fromComp.getLocation().y + (toNode.getPoint().y - fromNode.getPoint().y > 0 ? 5 : -5),
                                toNode.getPoint().y - toComp.getLocation().y);
                        int toLane = toNode.isLeftHalf() ? horizontalLane
                                : toComp.assignVerticalLane(fromNode.getPoint().y - fromComp.getLocation().y + (toNode.getPoint().y - fromNode.getPoint().y > 0 ? 5 : -5),
                                toNode.getPoint().y - toComp.getLocation().y);
                        Wire target;
                        BoardComponent bendComp;
                        int bendX;
                        int bendY;
                        // Different heights give bends at (fromLane, start), (fromLane, step),
                        // (toLane, step) and (toLane, target), for example 40, 45, 45, 60. Equal
                        // heights give a straight run, (fromLane, y) then (toLane, y).
                        if (fromNode.getPoint().y - fromComp.getLocation().y != toNode.getPoint().y - toComp.getLocation().y) {
                            int startY = fromNode.getPoint().y - fromComp.getLocation().y;
                            int stepY = fromNode.getPoint().y - fromComp.getLocation().y + (toNode.getPoint().y - fromNode.getPoint().y > 0 ? 5 : -5);
                            wire.addBend(fromComp, fromLane, startY);
                            wire.addBend(fromComp, fromLane, stepY);
                            target = wire;
                            bendComp = toComp;
                            bendX = toLane;
                            bendY = stepY;
                        } else {
                            target = wire;
                            bendComp = fromComp;
                            bendX = fromLane;
                            bendY = fromNode.getPoint().y - fromComp.getLocation().y;
                        }
                        target.addBend(bendComp, bendX, bendY);
                        wire.addBend(toComp, toLane, toNode.getPoint().y - toComp.getLocation().y);
                    } else {
                        // route above all components between the two ends
                        List list = collectElements(new ArrayList());
                        // Same height search and offset update as in mode 4: the lowest offset
                        // minus 5 over the span from fromComp to toComp becomes every spanned
                        // element's offset.
                        int minY = fromComp.getOffset();
                        int started = 0;
                        for (int ci = 0; ci < list.size(); ci++) {
                            BoardComponent component = (BoardComponent)list.get(ci);
                            if (started == 0) {
                                if (component != fromComp)
                                    continue;
                                started = 1;
                            }
                            int lower;
                            if ((lower = component.getOffset() - 5) < minY)
                                minY = lower;
                            if (component == toComp)
                                break;
                        }

                        int reached = 0;
                        for (int ci = 0; ci < list.size(); ci++) {
                            BoardComponent component = (BoardComponent)list.get(ci);
                            if (reached == 0) {
                                if (component != fromComp)
                                    continue;
                                reached = 1;
                            }
                            component.setOffset(minY);
                            if (component == toComp)
                                break;
                        }

                        // Bends go out to fromComp's lane at the start height, up to minY, across
                        // to toComp's lane, and down to the target height. The y values here are
                        // relative to each component's location.
                        int startY = fromNode.getPoint().y - fromComp.getLocation().y;
                        int fromLane = fromNode.isLeftHalf() ? fromComp.assignHorizontalLane(startY, minY) : fromComp.assignVerticalLane(startY, minY);
                        int toLane = toNode.isLeftHalf() ? toComp.assignHorizontalLane(minY, toNode.getPoint().y - toComp.getLocation().y)
                                : toComp.assignVerticalLane(minY, toNode.getPoint().y - toComp.getLocation().y);
                        wire.addBend(fromComp, fromLane, startY);
                        wire.addBend(fromComp, fromLane, minY);
                        wire.addBend(toComp, toLane, minY);
                        wire.addBend(toComp, toLane, toNode.getPoint().y - toComp.getLocation().y);
                    }
                } else if (fromNode.isLeftHalf() == toNode.isLeftHalf()) {
                    // Both ends on the same side of one component: one lane joins them with two
                    // bends, so pins at relative y 20 and 70 give (lane, 20) and (lane, 70).
                    int lane = fromNode.isLeftHalf() ? fromComp.assignHorizontalLane(fromNode.getPoint().y, toNode.getPoint().y) : fromComp.assignVerticalLane(fromNode.getPoint().y, toNode.getPoint().y);
                    int segY1 = fromNode.getPoint().y - fromNode.getComponent().getLocation().y;
                    int segY2 = toNode.getPoint().y - toNode.getComponent().getLocation().y;
                    wire.addBend(fromComp, lane, segY1);
                    wire.addBend(fromComp, lane, segY2);
                } else {
                    // Opposite sides of one component: each end gets a lane up to the component's
                    // offset. The path goes up lane1, across at the offset and down lane2. The
                    // second bend takes the value stepOffset returns, and the third reads
                    // getOffset after that call.
                    int lane1 = fromNode.isLeftHalf() ? fromComp.assignHorizontalLane(fromNode.getPoint().y, fromComp.getOffset()) : fromComp.assignVerticalLane(fromNode.getPoint().y, fromComp.getOffset());
                    int lane2 = toNode.isLeftHalf() ? toComp.assignHorizontalLane(toNode.getPoint().y, toComp.getOffset()) : toComp.assignVerticalLane(toNode.getPoint().y, toComp.getOffset());
                    int segY1 = fromNode.getPoint().y - fromNode.getComponent().getLocation().y;
                    int segY2 = toNode.getPoint().y - toNode.getComponent().getLocation().y;
                    wire.addBend(fromComp, lane1, segY1);
                    wire.addBend(fromComp, lane1, fromComp.stepOffset());
                    wire.addBend(fromComp, lane2, fromComp.getOffset());
                    wire.addBend(fromComp, lane2, segY2);
                }
                // first becomes this wire's first bend, so the net's next wire takes the search
                // branch.
                first = (NetEndpoint)wire.getBends().get(0);
            }

        }

    }

    /**
     * Appends the element lists in a fixed order and returns the same list. This order matches the
     * indices given by the add methods, and it is the left-to-right order of arrangeChipRow and of
     * the span walks in routeNets.
     */
    protected final List collectElements(List list) {
        list.addAll(chips);
        list.addAll(clusters);
        list.addAll(resistors);
        list.addAll(buffers);
        list.addAll(capacitors);
        list.addAll(diodes);
        list.addAll(inductors);
        list.addAll(switches);
        list.addAll(threePinComponents);
        return list;
    }

    /**
     * Paints nothing, not even the background, when isPaintable fails.
     */
    @Override
    public void paintComponent(Graphics graphics) {
        if (!isPaintable())
            return;
        paintScaled(graphics, zoom);
    }

    /**
     * True only when repaints are not ignored, the isVisible override holds and the owner is the
     * selected tab of its tabbed pane.
     */
    private boolean isPaintable() {
        if (!getIgnoreRepaint() & isVisible() && (getOwner().getTabbedPane().getSelectedComponent() == getOwner()))
            return true;
        return false;
    }

    /**
     * Paints at any zoom given. It clears the background and wraps the graphics in a
     * ZoomedGraphics, which getZoomGraphics hands out meanwhile. It paints the current view when a
     * chain exists, then disposes of the wrapper. The painting flag stops a nested call from
     * painting twice.
     */
    public final void paintScaled(Graphics graphics, double zoom) {
        if (painting) {
            return;
        }
        super.paintComponent(graphics);
        painting = true;
        zoomGraphics = new ZoomedGraphics(graphics, zoom);
        if (getFirstChip() != null)
            paintByMode(zoomGraphics);
        zoomGraphics.dispose();
        zoomGraphics = null;
        painting = false;
    }

    /**
     * Dispatches on viewMode; values other than 0 to 3 leave only the cleared background.
     */
    private void paintByMode(Graphics graphics) {
        switch (viewMode) {
        case 0:
            paintFull(graphics);
            return;
        case 1:
            paintNetView(graphics);
            return;
        case 2:
            paintChipsAndClusters(graphics);
            return;
        case 3:
            paintTapView(graphics);
            break;
        default:
            break;
        }
    }

    /**
     * Bare scan chain: a 3-pixel black bar at the first chip's mid height, running from 5 left of
     * it to 5 right of the last chip, plus TDI and TDO labels and the chips alone. Chips from x 30
     * to a last right edge of 590 give a bar from 25 to 595.
     */
    public final void paintTapView(Graphics graphics) {
        graphics.setColor(Color.black);
        int y = firstChip.getLocation().y + firstChip.getSize().height / 2;
        int x1 = firstChip.getLocation().x - 5;
        graphics.fillRect(x1, y, lastChip.getLocation().x + lastChip.getSize().width + 5 - x1, 3);
        graphics.setFont(BoardComponent.FONT_BOLD);
        graphics.drawString("TDI", firstChip.getLocation().x - 25, firstChip.getLocation().y + firstChip.getSize().height / 2);
        graphics.drawString("TDO", lastChip.getLocation().x + lastChip.getSize().width + 8, lastChip.getLocation().y + lastChip.getSize().height / 2);
        for (int idx = 0; idx < chips.size(); idx++)
            ((BoundaryScanChip)chips.get(idx)).paint(graphics);

    }

    /**
     * Leaves out the resistors and the other simple parts.
     */
    private void paintNetView(Graphics graphics) {
        paintChipLabels(graphics);
        paintClusters(graphics);
        paintNets(graphics);
        paintPinIndicators(graphics);
    }

    /**
     * Parts are painted first, then the nets over them, then the pin indicators on top.
     */
    public final void paintFull(Graphics graphics) {
        paintChipLabels(graphics);
        paintClusters(graphics);
        paintResistors(graphics);
        paintBuffers(graphics);
        paintCapacitors(graphics);
        paintDiodes(graphics);
        paintInductors(graphics);
        paintSwitches(graphics);
        paintThreePinComponents(graphics);
        paintNets(graphics);
        paintPinIndicators(graphics);
    }

    private void paintResistors(Graphics graphics) {
        for (int idx = 0; idx < resistors.size(); idx++)
            ((Resistor)resistors.get(idx)).paint(graphics);
    }

    private void paintBuffers(Graphics graphics) {
        for (int idx = 0; idx < buffers.size(); idx++)
            ((Buffer)buffers.get(idx)).paint(graphics);
    }

    private void paintCapacitors(Graphics graphics) {
        for (int idx = 0; idx < capacitors.size(); idx++)
            ((Capacitor)capacitors.get(idx)).paint(graphics);
    }

    private void paintDiodes(Graphics graphics) {
        for (int idx = 0; idx < diodes.size(); idx++)
            ((Diode)diodes.get(idx)).paint(graphics);
    }

    private void paintInductors(Graphics graphics) {
        for (int idx = 0; idx < inductors.size(); idx++)
            ((Inductor)inductors.get(idx)).paint(graphics);
    }

    private void paintSwitches(Graphics graphics) {
        for (int idx = 0; idx < switches.size(); idx++)
            ((Switch)switches.get(idx)).paint(graphics);
    }

    private void paintThreePinComponents(Graphics graphics) {
        for (int idx = 0; idx < threePinComponents.size(); idx++)
            ((ThreePinComponent)threePinComponents.get(idx)).paint(graphics);
    }

    private void paintClusters(Graphics graphics) {
        for (int idx = 0; idx < clusters.size(); idx++)
            ((Cluster)clusters.get(idx)).paint(graphics);

    }

    /**
     * Also paints the nets that join pin indicators to their pins.
     */
    private void paintNets(Graphics graphics) {
        for (int idx = 0; idx < nets.size(); idx++) {
            ((Net)nets.get(idx)).paint(graphics);
        }
    }

    /**
     * Paints each chip and the scan line to its parent. The line runs from 5 inside the chip's
     * right edge, 81 above its bottom, to 5 inside the parent's left edge, 80 above the parent's
     * bottom.
     */
    private void paintChipLabels(Graphics graphics) {
        graphics.setColor(Color.black);
        for (int idx = 0; idx < chips.size(); idx++) {
            BoardComponent component;
            (component = (BoardComponent)chips.get(idx)).paint(graphics);
            // scan chain line to the next chip
            if (component.getParentElement() != null) {
                int y1 = (component.getLocation().y + component.getSize().height) - 81;
                int y2 = (component.getParentElement().getLocation().y + component.getParentElement().getSize().height) - 80;
                int x1 = (component.getLocation().x + component.getSize().width) - 5;
                int x2 = component.getParentElement().getLocation().x + 5;
                // If the parent's end is higher, the line goes across at y1 to x2 and then up. If
                // it is lower, the line goes down at x1 and then across. Two chips with the same
                // bottom give y2 = y1 + 1, so a 1-pixel step and then the horizontal bar.
                if (y1 > y2) {
                    y1++;
                    graphics.fillRect(x1, y1 - 1, (x2 - x1) + 2, 3);
                    graphics.fillRect(x2 - 1, y2, 3, y1 - y2);
                }
                if (y1 < y2) {
                    graphics.fillRect(x1, y1, 3, y2 - y1);
                    graphics.fillRect(x1, y2 - 1, x2 - x1, 3);
                }
                if (y1 == y2)
                    graphics.fillRect(x1, y1 - 1, x2 - x1, 3);
            }
            // The TDI and TDO labels are drawn on each pass of the loop, at the same spot.
            graphics.setFont(BoardComponent.FONT_BOLD);
            graphics.drawString("TDI", firstChip.getLocation().x - 18, (firstChip.getLocation().y + firstChip.getSize().height) - 75);
            graphics.drawString("TDO", lastChip.getLocation().x + lastChip.getSize().width, (lastChip.getLocation().y + lastChip.getSize().height) - 75);
        }
    }

    private void paintChipsAndClusters(Graphics graphics) {
        paintChipLabels(graphics);
        paintClusters(graphics);
    }

    protected final void paintPinIndicators(Graphics graphics) {
        for (int idx = 0; idx < pinIndicators.size(); idx++)
            ((PinIndicator)pinIndicators.get(idx)).paint(graphics);

    }

    /**
     * Reads a netlist file through the project manager and loads it. A null file or a null result
     * ends loading with setLoading(false) and throws BoardException.
     */
    public final void loadDesign(File file) throws BoardException {
        if (file == null) {
            setLoading(false);
            throw new BoardException("Can't open netlist!");
        }
        Design design;
        if ((design = getOwner().getApp().getProjectManager().loadNetlist(file)) == null) {
            setLoading(false);
            throw new BoardException("Netlist file '" + file.getName() + "' is incorrect.");
        } else {
            loadDesign(design);
            return;
        }
    }

    /**
     * Items are added in the order collectElements uses, so indices stay unique, and before the
     * nets, since reset() on a component detaches its pins.
     */
    public final void loadDesign(Design design) throws BsdlChipException {
        reset();
        if (design != null) {
            // A null design leaves the board reset and empty.
            netlistName = design.getName();

            if (design.getChips() != null)
                for (int idx = 0; idx < design.getChips().size(); idx++)
                    addChip(design.getChipAt(idx).getChip());

            if (design.getCells() != null)
                for (int idx = 0; idx < design.getCells().size(); idx++)
                    addCluster(design.getCellAt(idx));

            if (design.getResistors() != null)
                for (int idx = 0; idx < design.getResistors().size(); idx++)
                    addResistor(design.getResistorAt(idx));

            if (design.getBuffers() != null)
                for (int idx = 0; idx < design.getBuffers().size(); idx++)
                    addBuffer(design.getBufferAt(idx));

            if (design.getCapacitors() != null)
                for (int idx = 0; idx < design.getCapacitors().size(); idx++)
                    addCapacitor(design.getCapacitorAt(idx));

            if (design.getDiodes() != null)
                for (int idx = 0; idx < design.getDiodes().size(); idx++)
                    addDiode(design.getDiodeAt(idx));

            if (design.getInductors() != null)
                for (int idx = 0; idx < design.getInductors().size(); idx++)
                    addInductor(design.getInductorAt(idx));

            if (design.getSwitches() != null)
                for (int idx = 0; idx < design.getSwitches().size(); idx++)
                    addSwitch(design.getSwitchAt(idx));

            if (design.getThreePinComponents() != null)
                for (int idx = 0; idx < design.getThreePinComponents().size(); idx++)
                    addThreePinComponent(design.getThreePinComponentAt(idx));

            if (design.getNets() != null)
                for (int idx = 0; idx < design.getNets().size(); idx++)
                    addNet(design.getNetAt(idx));

        }
    }

    /**
     * Hides the panel while value is true and shows it again when false, after validating the
     * layout; it also keeps the flag for isBusy.
     */
    public final void setLoading(boolean value) {
        validate();
        setVisible(!value);
        busy = value;
    }

    /**
     * Switches the view. Chips take the new level, and boardSize becomes compactSize, or a fresh
     * tapSize for mode 3, which needs lastChip set. A call with the current mode does nothing,
     * layout included.
     */
    public final void setViewMode(int mode) {
        if (this.viewMode == mode)
            return;
        this.viewMode = mode;
        updateChipModes(mode);
        BoardPanel panel;
        Dimension size;
        if (mode != 3) {
            panel = this;
            size = compactSize;
        } else {
            tapSize = new Dimension(lastChip.getLocation().x + lastChip.getSize().width + 60, 125);
            panel = this;
            size = tapSize;
        }
        panel.boardSize = size.getSize();
        refreshLayout(true);
    }

    /**
     * Stops at the first chip that already has this level; chips after it keep their level.
     */
    private void updateChipModes(int mode) {
        for (int idx = 0; idx < chips.size(); idx++) {
            if (((BoundaryScanChip)chips.get(idx)).getLevel() == mode)
                break;
            ((BoundaryScanChip)chips.get(idx)).setLevel(mode);
        }
    }

    /**
     * Stores the flag for chips added later and sets it on every current chip.
     */
    public final void setHighlighted(boolean value) {
        this.highlighted = value;
        for (BoundaryScanChip chip : (List<BoundaryScanChip>)chips) {
            chip.setCompact(value);
        }
        repaint();
    }

    /**
     * Stores the zoom and rescales the preferred size; it repaints only when visible is true.
     */
    public final void setZoom(double value, boolean visible) {
        this.zoom = value;
        refreshLayout(visible);
    }

    /**
     * The preferred size is the unscaled board size times zoom, truncated, so 1000x400 at zoom
     * 0.75 gives 750x300. The panel is set again as the viewport view so the scroll pane picks up
     * the new size.
     */
    private void refreshLayout(boolean visible) {
        preferredSize = new Dimension((int)(boardSize.width * zoom), (int)(boardSize.height * zoom));
        if (scrollPane != null) {
            scrollPane.setViewportView(this);
            scrollPane.doLayout();
        }
        if (visible)
            repaint();
    }

    /**
     * Never calls JPanel.setVisible. It only records the state read by isVisible and repaints the
     * scroll pane, which has to be set.
     */
    @Override
    public void setVisible(boolean state) {
        this.visibleState = state;
        scrollPane.repaint();
    }

    /**
     * Hit-tests the boundary pins of the chip under the point. On a hit it writes the chip and
     * cell label to the status bar, which also happens while the mouse only moves.
     */
    private BoundaryPin findPinAt(Point point) {
        BoundaryScanChip chip;
        if ((chip = findChipAt(point)) == null)
            return null;
        for (int idx = 0; idx < chip.getPins().length; idx++) {
            if (!chip.getPins()[idx].inRegion(point))
                continue;
            owner.getApp().setStatusText("BSChip: " + chip.getName() + "  Cell: " + chip.getPins()[idx].getLabel());
            return chip.getPins()[idx];
        }

        return null;
    }

    /**
     * Returns the first chip in list order whose pixel rectangle holds the point, or null.
     */
    private BoundaryScanChip findChipAt(Point point) {
        for (int idx = 0; idx < chips.size(); idx++) {
            BoundaryScanChip chip = (BoundaryScanChip)chips.get(idx);
            Rectangle rectangle;
            if ((rectangle = new Rectangle(chip.getPixelX(), chip.getPixelY(), chip.getPixelWidth(), chip.getPixelHeight())).contains(point))
                return chip;
        }

        return null;
    }

    /**
     * Clearing selection mode deselects every net, repaints and shows no nets in the status bar;
     * turning it on changes nothing else.
     */
    public final void setNetSelection(boolean value) {
        netSelection = value;
        if (!value) {
            for (int idx = 0; idx < nets.size(); idx++) {
                ((Net)nets.get(idx)).setSelected(false);
            }
            repaint();
            owner.getApp().setStatusText("Net(s): none");
        }
    }

    /**
     * Highlights one cell of chip index, or only clears the previous highlight when index is
     * negative. For the Boundary register, cellIndex counts from the end of the pin array, so with
     * 10 pins cell 0 is pins[9]. Other names use that register if it is a BoardItem; anything
     * else, including a null name, highlights the whole chip.
     */
    public final void selectCell(int index, String registerName, int cellIndex) {
        if (selectedCell != null) {
            selectedCell.setHighlighted(false);
            // Only the inflated, zoomed rectangle is repainted.
            Rectangle rectangle = inflateSelectionBounds(selectedCell);
            scaleRect(rectangle);
            repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
        selectedCell = null;
        if (index < 0)
            return;
        BoundaryScanChip chip = (BoundaryScanChip)chips.get(index);
        BoardPanel panel;
        BoardItem item;
        if ("Boundary".equals(registerName)) {
            panel = this;
            item = chip.getPins()[(chip.getPins().length - cellIndex) - 1];
            panel.selectedCell = item;
        } else
        if (registerName != null) {
            ScanCellListener listener;
            if ((listener = chip.getRegisterNamed(registerName)) instanceof BoardItem) {
                panel = this;
                item = (BoardItem)listener;
                panel.selectedCell = item;
            }
        }
        if (selectedCell == null)
            selectedCell = chip;
        selectedCell.setHighlighted(true);
        Rectangle rectangle = inflateSelectionBounds(selectedCell);
        scaleRect(rectangle);
        repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        // Scrolls with a 50-pixel margin on every side.
        rectangle.x -= 50;
        rectangle.y -= 50;
        rectangle.width += 100;
        rectangle.height += 100;
        scrollRectToVisible(rectangle);
    }

    /**
     * Grows the rectangle from getSelectionBounds by 3 on each side and returns it, so 10,10,20,20
     * becomes 7,7,26,26.
     */
    private static Rectangle inflateSelectionBounds(BoardItem item) {
        Rectangle rectangle = item.getSelectionBounds();
        Rectangle rectangle1 = rectangle;
        rectangle.x -= 3;
        rectangle1.y -= 3;
        rectangle1.width += 6;
        rectangle1.height += 6;
        return rectangle1;
    }

    /**
     * Scales to screen pixels with truncation; zoom 1.5 turns 7,7,26,26 into 10,10,39,39.
     */
    private void scaleRect(Rectangle rectangle) {
        rectangle.x = (int)(rectangle.x * zoom);
        rectangle.y = (int)(rectangle.y * zoom);
        rectangle.width = (int)(rectangle.width * zoom);
        rectangle.height = (int)(rectangle.height * zoom);
    }

    /**
     * Fills a yellow frame between the bounds and the inflated bounds as one 10-point polygon,
     * then sets black back.
     */
    public final void highlightCell(BoardItem item, Graphics graphics) {
        graphics.setColor(CoreConstants.COLOR_YELLOW);
        Rectangle rectangle = item.getSelectionBounds();
        Rectangle rectangle1 = inflateSelectionBounds(item);
        // frame between the inflated and the original bounds
        graphics.fillPolygon(new int[] {
            rectangle1.x, rectangle1.x, rectangle1.x + rectangle1.width, rectangle1.x + rectangle1.width, rectangle1.x, rectangle1.x, rectangle.x + rectangle.width, rectangle.x + rectangle.width, rectangle.x, rectangle.x
        }, new int[] {
            rectangle.y, rectangle1.y + rectangle1.height, rectangle1.y + rectangle1.height, rectangle1.y, rectangle1.y, rectangle.y, rectangle.y, rectangle.y + rectangle.height, rectangle.y + rectangle.height, rectangle.y
        }, 10);
        graphics.setColor(Color.black);
    }

    /**
     * Click handling for views 0 and 1 only. It flags each cluster and chip pin that is under the
     * point and active, collecting their lowercase component.label names into s for updateNetText.
     * It then acts on a boundary pin, a bypass cell and the nets under the point, and updates the
     * status bar. Finally it focuses and activates the owner and shows the matching file in the
     * info viewer.
     */
    public void mouseClicked(MouseEvent event) {
        if (((getViewMode() != 0 ? 1 : 0) & (getViewMode() != 1 ? 1 : 0)) != 0)
            return;
        String s = "";
        // mouseMoved sets the active flags while the edit group is shown; a pin has to be active
        // to be flagged here.
        for (int idx = 0; idx < clusters.size(); idx++) {
            for (int pi = 0; pi < ((Cluster)clusters.get(idx)).getPins().size(); pi++) {
                ((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).setFlagged(((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).hitTest(event.getPoint()) && ((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).isActive());
                if (((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).isFlagged())
                    s = s + ((Cluster)clusters.get(idx)).getName().toLowerCase() + "." + ((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).getLabel().toLowerCase();
            }

        }

        for (int idx = 0; idx < chips.size(); idx++) {
            for (int pi = 0; pi < ((BoundaryScanChip)chips.get(idx)).getPins().length; pi++) {
                ((BoundaryScanChip)chips.get(idx)).getPins()[pi].setFlagged(((BoundaryScanChip)chips.get(idx)).getPins()[pi].hitTest(event.getPoint()) && ((BoundaryScanChip)chips.get(idx)).getPins()[pi].isActive());
                if (((BoundaryScanChip)chips.get(idx)).getPins()[pi].isFlagged())
                    s = s + ((BoundaryScanChip)chips.get(idx)).getName().toLowerCase() + "." + ((BoundaryScanChip)chips.get(idx)).getPins()[pi].getLabel().toLowerCase();
            }

        }

        repaint();
        BoundaryPin pin;
        if ((pin = findPinAt(event.getPoint())) != null) {
            // View 1 flips the pin's display value: '0' becomes '1' and anything else becomes '0'.
            // The bit goes to the chip group's editor only while the chip's current instruction
            // selects its Boundary register.
            if (viewMode == 1) {
                pin.setDisplayValue(pin.getDisplayValue() != '0' ? '0' : '1');
                if (pin.getChip().getRegister(pin.getChip().getInstructionCode()) == pin.getChip().getRegisterNamed("Boundary") && getOwner().getGroup() instanceof BoardChipGroup)
                    ((BoardChipGroup)getOwner().getGroup()).getEditor().setInputBit(pin.getChip().getIndex(), pin.getIndex(), pin.getDisplayValue() + "");
            } else {
                // View 0 opens the component details window with the icon cells/<pinName>.gif.
                ComponentDetailsDialog dialog;
                (dialog = getOwner().getApp().getComponentDetailsWindow()).setIcon(getOwner().getApp().loadIcon("cells/" + pin.getBsdlInfo().pinName + ".gif"));
                dialog.setVisible(true);
            }
        }
        BoundaryScanChip chip;
        // A click on a chip's bypass area flips the Bypass register: "1" becomes "0" and any other
        // value becomes "1". The editor gets bit 0 when the instruction selects Bypass.
        if ((chip = findChipAt(event.getPoint())) != null && chip.isOnBypass(event.getPoint())) {
            ((RegisterBox)chip.getRegisterNamed("Bypass")).setValue(((RegisterBox)chip.getRegisterNamed("Bypass")).getValue().equals("1") ? "0" : "1");
            if (chip.getRegister(chip.getInstructionCode()) == chip.getRegisterNamed("Bypass") && getOwner().getGroup() instanceof BoardChipGroup)
                ((BoardChipGroup)getOwner().getGroup()).getEditor().setInputBit(chip.getIndex(), 0, ((RegisterBox)chip.getRegisterNamed("Bypass")).getValue());
        }
        if (owner == null || owner.getApp() != null) {
            // Builds "Net(s): a, b" from every net under the point, or "Net(s): none" when there
            // is none.
            statusText = "Net(s): ";
            for (int idx = 0; idx < nets.size(); idx++) {
                Net net;
                if ((net = (Net)nets.get(idx)).hitTest(event.getX(), event.getY())) {
                    // In selection mode a hit net toggles; with selection off, a hit net goes to
                    // updateNetText with the flagged pin names.
                    if (isNetSelection()) {
                        net.setSelected(!net.getSelected());
                        // without Shift the clicked net stays selected
                        if ((event.getModifiers() & 1) == 0)
                            net.setSelected(true);
                    } else {
                        updateNetText(net, s);
                    }
                    if (!"Net(s): ".equals(statusText))
                        statusText = statusText + ", ";
                    statusText = statusText + net.getName();
                } else if ((event.getModifiers() & 1) == 0)
                    net.setSelected(false);
            }

            if ("Net(s): ".equals(statusText))
                statusText = statusText + "none";
            owner.getApp().setStatusText(statusText);
        }
        requestFocusInWindow();
        // Clicking also makes this viewer the active one.
        if (owner.getApp().getViewerManager().getActiveViewer() != owner)
            owner.getApp().getViewerManager().activateViewer(owner);
        updatePopup(event.getPoint());
    }

    /**
     * Shows in the info viewer the file behind the element at the point. That is a chip's source
     * file inside its body or its model file elsewhere on it, a cluster's file, or otherwise the
     * owner's file.
     */
    private void updatePopup(Point point) {
        File file = getOwner().getFile();
        BoardComponent component;
        if ((component = findElementAt(point)) instanceof BoundaryScanChip)
            file = ((BoundaryScanChip)component).isInBody(point) ? (((BoundaryScanChip)component).getSourceFile()) : (((BoundaryScanChip)component).getModelFile());
        if (component instanceof Cluster)
            file = ((Cluster)component).getFile();
        owner.getApp().getInfoViewer().showInfo(file);
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    /**
     * Rebuilds the popup for this release and shows it at the pointer when it has items.
     */
    public void mouseReleased(MouseEvent event) {
        if (popupMenu != null) {
            updatePopup(event);
            if (popupMenu.getComponentCount() > 0)
                popupMenu.show(this, event.getPoint().x, event.getPoint().y);
        }
    }

    /**
     * Clears the menu, then fills it for the element at the event. In view 0, and only on a popup
     * trigger, a chip gets source-file items when the point is inside its body, a separator and
     * model-file items; a cluster gets its file's items. In view 1, any release on a chip's
     * instruction area adds its instruction items, trigger or not.
     */
    private void updatePopup(MouseEvent event) {
        popupMenu.removeAll();
        Point point = event.getPoint();
        BoardComponent component = findElementAt(point);
        BoardPanel panel;
        JPopupMenu menu;
        if (getViewMode() == 0 & event.isPopupTrigger()) {
            if (component instanceof BoundaryScanChip) {
                if (((BoundaryScanChip)component).isInBody(point))
                    popupMenu = addFileItems(((BoundaryScanChip)component).getSourceFile(), popupMenu);
                if (popupMenu.getComponentCount() > 0)
                    popupMenu.addSeparator();
                popupMenu = addFileItems(((BoundaryScanChip)component).getModelFile(), popupMenu);
            }
            if (!(component instanceof Cluster))
                return;
            panel = this;
            menu = addFileItems(((Cluster)component).getFile(), popupMenu);
        } else {
            if (getViewMode() != 1 || !(component instanceof BoundaryScanChip) || !((BoundaryScanChip)component).isOnInstruction(point))
                return;
            panel = this;
            menu = ((BoundaryScanChip)component).addInstructionItems(popupMenu);
        }
        panel.popupMenu = menu;
    }

    /**
     * Returns the first element whose pixel box, trimmed by 10 scaled units on each side, holds
     * the point. At zoom 1.5 a box starting at x 100 and 200 wide becomes 115 to 285.
     */
    private BoardComponent findElementAt(Point point) {
        List list = new ArrayList();
        collectElements(list);
        for (int idx = 0; idx < list.size(); idx++) {
            BoardComponent component = (BoardComponent)list.get(idx);
            Rectangle rectangle;
            if ((rectangle = new Rectangle(component.getPixelX() + new Double(10.0 * getZoom()).intValue(), component.getPixelY(), component.getPixelWidth() - new Double(20.0 * getZoom()).intValue(), component.getPixelHeight())).contains(point))
                return component;
        }

        return null;
    }

    /**
     * Adds one item for each editor that knows the file's extension; the menu comes back unchanged
     * when there are none, or no file (a chip without an AGM file).
     */
    private JPopupMenu addFileItems(final File file, JPopupMenu menu) {
        // deriveFont(0) gives the plain style of the menu font.
        final Font font = menu.getFont().deriveFont(0);
        List list;
        if (file == null || (list = getOwner().getApp().getProjectManager().getFormatTypes().getValues(FileUtils.getExtension(file))) == null)
            return menu;
        for (int idx = 0; idx < list.size(); idx++) {
            // Each value is an editor id, and the item's listener opens the file with that editor.
            final int editorId = (Integer)list.get(idx);
            ViewerEditor editor = getOwner().getApp().getViewer(editorId);
            JMenuItem item;
            (item = new JMenuItem(editor.describeOpen(file), getOwner().getApp().loadIcon(editor.getIconPath()))).setMnemonic(editor.getMnemonic());
            item.setFont(font);
            item.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    BoardPanel.this.getOwner().getApp().getProjectManager().openFileWithType(file, editorId);
                }
            });
            menu.add(item);

        }

        return menu;
    }

    public void mouseDragged(MouseEvent event) {
    }

    /**
     * In view 0, for the active viewer only, it shows a hand cursor over a boundary pin, where
     * findPinAt also sets the status text. Elsewhere it shows the default cursor and, outside net
     * selection, the last click's net text. In the edit group, in any view, it marks each pin
     * under the pointer active and the rest inactive; mouseClicked needs that before it will flag
     * a pin.
     */
    public void mouseMoved(MouseEvent event) {
        if (viewMode == 0) {
            if (owner.getApp().getViewerManager().getActiveViewer() != owner)
                return;
            if (findPinAt(event.getPoint()) != null)
                event.getComponent().setCursor(handCursor);
            else {
                event.getComponent().setCursor(defaultCursor);
                if (!isNetSelection())
                    owner.getApp().setStatusText(statusText);
            }
        }
        if (getOwner().getGroup() instanceof BoardEditGroup) {
            for (int idx = 0; idx < clusters.size(); idx++) {
                for (int pi = 0; pi < ((Cluster)clusters.get(idx)).getPins().size(); pi++) {
                    ((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).setActive(((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).hitTest(event.getPoint()));
                }

            }

            for (int idx = 0; idx < chips.size(); idx++) {
                for (int pi = 0; pi < ((BoundaryScanChip)chips.get(idx)).getPins().length; pi++) {
                    ((BoundaryScanChip)chips.get(idx)).getPins()[pi].setActive(((BoundaryScanChip)chips.get(idx)).getPins()[pi].hitTest(event.getPoint()));
                }

            }

            repaint();
        }
    }

    public final String getNetlistName() {
        return netlistName;
    }

    /**
     * Stores the size without a layout pass; refreshLayout replaces it on the next zoom or mode
     * change.
     */
    @Override
    public void setPreferredSize(Dimension size) {
        this.preferredSize = size;
    }

    public final BoardViewer getOwner() {
        return owner;
    }

    public final void setScrollPane(BoardScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    /**
     * Skips the repaint when isPaintable fails; otherwise it also refreshes the outlook window, if
     * one exists.
     */
    @Override
    public void repaint() {
        if (!isPaintable())
            return;
        super.repaint();
        if (getOwner().getApp().getOutlookWindow() != null)
            getOwner().getApp().getOutlookWindow().refresh();
    }

    public final BoardScrollPane getScrollPane() {
        return scrollPane;
    }

    public final Dimension getBoardSize() {
        return boardSize;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final List getVisitedNets() {
        return visitedNets;
    }

    public final boolean isNetSelection() {
        return netSelection;
    }

    /**
     * Returns the tooltip of the first element under the pointer, using the same trimmed boxes as
     * findElementAt. In view 3 nothing else is checked; otherwise it returns the name of the first
     * net hit, or null for no tooltip.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        List list = new ArrayList();
        collectElements(list);
        for (int idx = 0; idx < list.size(); idx++) {
            BoardComponent component = (BoardComponent)list.get(idx);
            Rectangle rectangle;
            if ((rectangle = new Rectangle(component.getPixelX() + new Double(10.0 * getZoom()).intValue(), component.getPixelY(), component.getPixelWidth() - new Double(20.0 * getZoom()).intValue(), component.getPixelHeight())).contains(event.getPoint()))
                return component.getToolTipText(event);
        }
        if (viewMode == 3)
            return null;
        for (int idx = 0; idx < nets.size(); idx++) {
            if (((Net)nets.get(idx)).hitTest(event.getPoint()))
                return ((Net)nets.get(idx)).getName();
        }
        return null;
    }

    /**
     * Feeds one TAP event to the chain and returns one flag per event bit. Only the two shift
     * states consume bits, one per loop pass, filling results from translateChar on the first
     * chip; a flag is true when it returns '1'. Every other state acts once and breaks, leaving
     * all flags false, and with no chips the method returns all false at once. A 3-bit event in
     * DRSHIFT on a clock or rising edge calls translateChar three times.
     */
    public final boolean[] applyTapEvent(TapEvent event) {
        boolean[] results = new boolean[event.size()];
        if (getFirstChip() == null) {
            return results;
        }
        TapState state = TapManager.getInstance().getState();
        int idx = 0;
        while (idx < event.size()) {
            boolean bit = event.tdiAt(idx);
            // Waits and repaints before each bit, so shifts are shown bit by bit.
            delayAndRepaint();
            // Capture states act on a clocked or rising event: DR capture updates the chain's
            // state, and IR capture resets its instruction. If the first chip is not active and
            // the event's first TMS is false, every chip is highlighted.
            if (((state == TapState.DRCAPTURE ? 1 : 0) & (!event.isClocked() && !event.isRising() ? 0 : 1)) != 0) {
                getFirstChip().updateState();
                if (!getFirstChip().isActive() && !event.firstTms())
                    for (int idx2 = 0; idx2 < chips.size(); idx2++)
                        ((BoundaryScanChip)chips.get(idx2)).setHighlighted(true);
                break;
            } else if (((state == TapState.IRCAPTURE ? 1 : 0) & (!event.isClocked() && !event.isRising() ? 0 : 1)) != 0) {
                getFirstChip().resetInstruction();
                if (!getFirstChip().isActive() && !event.firstTms())
                    for (int idx2 = 0; idx2 < chips.size(); idx2++)
                        ((BoundaryScanChip)chips.get(idx2)).setHighlighted(true);
                break;
            } else if ((((state == TapState.DRSHIFT ? 1 : 0) | (state == TapState.IRSHIFT ? 1 : 0)) & (!event.isClocked() && !event.isRising() ? 0 : 1)) != 0) {
                results[idx] = (getFirstChip().translateChar(bit ? '1' : '0') == '1');
                idx++;
                continue;
            } else if ((state == TapState.DREXIT1 | state == TapState.IREXIT1) & event.isFalling()) {
                // Exit1 on a falling edge unhighlights all chips; exit2 on a rising edge with
                // first TMS false highlights them again.
                for (int idx2 = 0; idx2 < chips.size(); idx2++)
                    ((BoundaryScanChip)chips.get(idx2)).setHighlighted(false);
            } else if ((state == TapState.DREXIT2 | state == TapState.IREXIT2) & event.isRising() & !event.firstTms()) {
                for (int idx2 = 0; idx2 < chips.size(); idx2++)
                    ((BoundaryScanChip)chips.get(idx2)).setHighlighted(true);
            } else if (((state == TapState.RESET ? 1 : 0) & (!event.isClocked() && !event.isFalling() ? 0 : 1)) != 0) {
                // Reset on a clocked or falling event returns the chain to bypass and updates
                // every net with a null node.
                getFirstChip().resetToBypass();
                for (int idx2 = 0; idx2 < nets.size(); idx2++)
                    ((Net)nets.get(idx2)).update((NetNode)null);

            } else if (((state == TapState.IRUPDATE ? 1 : 0) & (!event.isClocked() && !event.isFalling() ? 0 : 1)) != 0) {
                // latch the shifted instruction on every chip and show it as each chip's selection
                getFirstChip().updateInstruction();
                for (int idx2 = 0; idx2 < chips.size(); idx2++)
                    ((BoundaryScanChip)chips.get(idx2)).setSelectedInstruction(((RegisterBox)((BoundaryScanChip)chips.get(idx2)).getRegisterNamed("Instruction")).getValue());
                // control cells just latched or released enable or float the outputs they govern,
                // and pins just latched or released drive their nets anew, as after a reset
                for (int idx2 = 0; idx2 < chips.size(); idx2++)
                    for (int pi = 0; pi < ((BoundaryScanChip)chips.get(idx2)).getPins().length; pi++)
                        ((BoundaryScanChip)chips.get(idx2)).getPins()[pi].propagateLinked();
                for (int idx2 = 0; idx2 < nets.size(); idx2++)
                    ((Net)nets.get(idx2)).update((NetNode)null);
            } else if (((state == TapState.DRUPDATE ? 1 : 0) & (!event.isClocked() && !event.isFalling() ? 0 : 1)) != 0) {
                // DR update also calls updateInstruction on the first chip.
                getFirstChip().updateInstruction();
            }
            // Any state or edge not matched above ends the loop after the first bit.
            break;
        }
        return results;
    }

    /**
     * Blocks the calling thread for the delay in the settings, then paints the visible area at
     * once so each step can be seen. Nothing waits while animation is off (canAnimate() answers
     * true then, as TestConstructorPanel reads it to suppress repaints).
     */
    private void delayAndRepaint() {
        if (getOwner().canAnimate())
            return;
        // The thread that calls applyTapEvent is held for the whole delay on every bit. At 100 ms
        // a 32-bit shift takes about 3.2 s, and if that thread is the event thread, the interface
        // stalls for that long.
        long start = System.currentTimeMillis();
        // busy wait for the configured animation delay
        while (System.currentTimeMillis() < start + getOwner().getApp().getConfigManager().getBoardAnimation()) ;
        // paintImmediately paints synchronously, whereas repaint would only queue a request that a
        // blocked event thread could not serve before the event ends.
        paintImmediately(getVisibleRect());
    }

    /**
     * In the edit group only, turns a click on a net into netlist text changes, writes the text to
     * the editor and reloads the board from it. s holds the flagged pin names from mouseClicked.
     * Remove mode runs when node 0's component has a non-empty name, and add mode collects two
     * clicks.
     */
    protected final void updateNetText(Net net, String s) {
        if (!isGroupEditorActive())
            return;
        // remove the clicked connection from the netlist text
        if (getOwner().isRemoveNetActive() && !net.getNode(0).getComponent().getName().equals("")) {
            String text = ((BoardEditGroup)getOwner().getGroup()).getEditor().getTextArea().getText();
            int start = 0;
            int end = 0;
            StringBuilder builder;
            String source;
            int tailStart;
            // For a net with more than two nodes and a flagged pin, only that pin's name and one
            // separator are cut. In "n1:a.x-b.y-c.z;" with s "b.y", begin is 6 and endIdx 11,
            // giving "n1:a.x-c.z;". When b.y is last, as in "n1:a.x-b.y;", the ';' is kept, giving
            // "n1:a.x;".
            if (net.getNodeCount() > 2 && s.length() > 0) {
                int begin;
                // The search runs on lowercased text because s is lowercase; begin points at the
                // separator before the name.
                int endIdx = (begin = text.toLowerCase().indexOf(s) - 1) + s.length() + 2;
                StringBuilder builder1 = new StringBuilder().append(text.substring(0, begin));
                String text2;
                int from;
                int to;
                if (text.substring(endIdx - 1, endIdx).equals(";")) {
                    text2 = text;
                    from = endIdx - 1;
                    to = endIdx;
                } else {
                    text2 = text;
                    from = begin;
                    to = begin + 1;
                }
                builder = builder1.append(text2.substring(from, to));
                source = text;
                tailStart = endIdx;
            } else {
                // Otherwise the whole entry is dropped, from where WireEditor.findEntry places the
                // net's name through its ';'.
                int indexOf = WireEditor.findEntry(text, net.getName());
                int indexOf1 = text.indexOf(";", indexOf);
                builder = new StringBuilder().append(text.substring(0, indexOf));
                source = text;
                tailStart = indexOf1 + 1;
            }
            String text2 = builder.append(source.substring(tailStart)).toString();
            ((BoardEditGroup)getOwner().getGroup()).getEditor().setNetlistText(text2);
            loadNetlistText(text2);
        }
        // connect two clicked pins or nets
        if (getOwner().isAddNetActive()) {
            // The first click only stores a name. If node 0 of the net has an unnamed component,
            // the name is node 1's component name, a dot and the lowercased net name; any other
            // net gives its net name.
            if (firstPinName.equals("")) {
                firstPinName = net.getNode(0).getComponent().getName().equals("") ? net.getNode(1).getComponent().getName() + "." + net.getName().toLowerCase() : net.getName();
                return;
            }
            secondPinName = net.getNode(0).getComponent().getName().equals("") ? net.getNode(1).getComponent().getName() + "." + net.getName().toLowerCase() : net.getName();
            // Clicking the same name twice returns without clearing firstPinName, so the next
            // click counts as a second end again.
            if (firstPinName.equals(secondPinName))
                return;
            String text1 = ((BoardEditGroup)getOwner().getGroup()).getEditor().getTextArea().getText().trim();
            StringBuilder builder;
            String text2;
            // Two pin names append a new entry such as "net2:u1.a-u2.b;" under a #NETS header. The
            // header is added when the text has none, in any letter case.
            if (firstPinName.contains(".") & secondPinName.contains(".")) {
                builder = new StringBuilder().append(text1)
                        .append(text1.toUpperCase().indexOf("#NETS") == -1 ? "\n#NETS" : "")
                        .append("\n").append(nextNetName()).append(":")
                        .append(firstPinName).append("-").append(secondPinName);
                text2 = ";";
            } else {
                String text3;
                int i;
                // Two nets: the later entry in the text is cut out, and its members after ':' are
                // added to the earlier entry before its ';'. "n1:a.x;" and "n2:c.z-d.w;" give a
                // text starting "n1:a.x-c.z-d.w;".
                if (!firstPinName.contains(".") & !secondPinName.contains(".")) {
                    int indexOf = text1.indexOf(";", Math.min(WireEditor.findEntry(text1, firstPinName), WireEditor.findEntry(text1, secondPinName)));
                    int indexOf1 = Math.max(WireEditor.findEntry(text1, firstPinName), WireEditor.findEntry(text1, secondPinName));
                    int indexOf2 = text1.indexOf(";", indexOf1);
                    String netTail = text1.substring(text1.indexOf(":", indexOf1) + 1, indexOf2);
                    String remaining = text1.substring(0, indexOf1) + text1.substring(indexOf2 + 1);
                    builder = new StringBuilder().append(remaining.substring(0, indexOf)).append("-").append(netTail);
                    text3 = remaining;
                    i = indexOf;
                } else {
                    // A pin and a net: the pin name is added to the net's entry just before its
                    // ';'.
                    int indexOf = text1.indexOf(";", WireEditor.findEntry(text1, firstPinName.contains(".") ? secondPinName : firstPinName));
                    builder = new StringBuilder().append(text1.substring(0, indexOf)).append("-")
                            .append(secondPinName.contains(".") ? secondPinName : firstPinName);
                    text3 = text1;
                    i = indexOf;
                }
                text2 = text3.substring(i);
            }
            String text3 = builder.append(text2).toString();
            ((BoardEditGroup)getOwner().getGroup()).getEditor().setNetlistText(text3);
            loadNetlistText(text3);
        }
        // Clears the pending first end after a removal, after an addition, and after any click
        // outside add mode.
        firstPinName = "";
    }

    /**
     * Returns the smallest "netN", counting from net0, that no net in nets has; with net0 and net1
     * present it returns net2.
     */
    private String nextNetName() {
        int i = 0;
        String s;
        for (s = ""; s.equals(""); i++) {
            s = "net" + i;
            for (int idx = 0; idx < nets.size(); idx++)
                if (((Net)nets.get(idx)).getName().equals(s)) {
                    s = "";
                    break;
                }

        }

        return s;
    }

    /**
     * Parses netlist text and rebuilds the board from it, while empty text only resets. A parse
     * error is shown and leaves design null, and loadDesign(null) then leaves the board empty. A
     * busy board is reported, but loading goes on. The panel is hidden during loadDesign and
     * relayout and shown again afterwards, and a BoardException from either is shown as an error.
     */
    protected final void loadNetlistText(String s) {
        Design design = null;
        if (!s.equals(""))
            try {
                design = getOwner().getApp().getProjectManager().getNetlist().parse(s);
            } catch (NetlistException e1) {
                owner.getApp().showError(e1);
            } catch (IOException e1) {
                owner.getApp().showError(e1);
            } catch (NullPointerException ne) {
                owner.getApp().showError(ne);
            } catch (VariableException ve) {
                owner.getApp().showError(ve);
            }
        else {
            reset();
            return;
        }
        if (isBusy()) {
            try {
                throw new IOException("Board Viewer is busy now.");
            } catch (IOException e2) {
                owner.getApp().showError(e2);
            }
        }
        setLoading(true);
        try {
            loadDesign(design);
            relayout();
        } catch (BoardException e3) {
            owner.getApp().showError(e3);
        }
        setLoading(false);
        doLayout();
    }

    /**
     * True while the owner's group is the board edit group, which updateNetText requires.
     */
    public final boolean isGroupEditorActive() {
        return getOwner().getGroup() instanceof BoardEditGroup;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Concatenates each chip's bit string with later chips in front, so chips A "01" and B "110"
     * give "11001".
     */
    public final String getChipBits() {
        String s = "";
        for (int idx = 0; idx < getChips().size(); idx++) {
            BoundaryScanChip chip = (BoundaryScanChip)getChips().get(idx);
            s = chip.getBitString() + s;
        }
        return s;
    }

    /**
     * Clears the active and flagged states on every cluster and chip pin without repainting.
     */
    public final void clearSelection() {
        for (int idx = 0; idx < clusters.size(); idx++) {
            for (int pi = 0; pi < ((Cluster)clusters.get(idx)).getPins().size(); pi++) {
                ((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).setActive(false);
                ((Pin)((Cluster)clusters.get(idx)).getPins().get(pi)).setFlagged(false);
            }
        }

        for (int idx = 0; idx < chips.size(); idx++) {
            for (int pi = 0; pi < ((BoundaryScanChip)chips.get(idx)).getPins().length; pi++) {
                ((BoundaryScanChip)chips.get(idx)).getPins()[pi].setActive(false);
                ((BoundaryScanChip)chips.get(idx)).getPins()[pi].setFlagged(false);
            }
        }
    }
}
