/*
 * Models one boundary-scan device on the board: from a BSDL model, plus an optional logic model,
 * it builds register boxes and a chain of boundary pins, draws them at several zoom levels and
 * steps a scan simulation. The constructor sizes the element from the pin count and the
 * IDCODE/USERCODE records, places the pins in two columns, links each pin to the previous one, and
 * attaches output and bidirectional pins to their control cell. Simulation calls (updateState,
 * shift, updateInstruction, translateChar, resetToBypass, resetInstruction) all act on
 * currentRegister, the register selected by the last decoded instruction. When the parent element
 * is another BoundaryScanChip, the call is passed on to that parent; only a chip without such a
 * parent repaints the board. The popup menu, setSelectedInstruction and the board's chip table
 * share selectedInstruction and keep it in step.
 */
package com.pelvivan.kickelhahn.core.elements.bschip;

import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.board.BoardItem;
import com.pelvivan.kickelhahn.core.elements.logic.LogicSolver;
import com.pelvivan.kickelhahn.core.elements.logic.LogicNode;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.pin.BoundaryPin;
import com.pelvivan.kickelhahn.core.elements.pin.InputPin;
import com.pelvivan.kickelhahn.core.elements.pin.OutputPin;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.formats.bsdl.BoundaryCell;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlKeyValue;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlModel;
import com.pelvivan.kickelhahn.core.formats.bsdl.Instruction;
import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Boundary-scan chip element shown on a board.
 */
public final class BoundaryScanChip extends BoardComponent implements BoardItem {

    /**
     * Size of the chip element at the full level
     */
    public static final Dimension CHIP_SIZE = new Dimension(80, 80);
    /**
     * Index i matches BSDL boundary cell i; each pin after the first points to the pin below it as
     * its next scan cell.
     */
    private BoundaryPin[] pins;  // array of chip pins

    /**
     * Currently pointed register
     */
    private ScanCellListener currentRegister;
    private BsdlModel bsdlFile;   // BSDL file description
    /**
     * Boundary length divided by two, rounded down; pins with index below this go in the right
     * column, the rest in the left column.
     */
    private int halfPins;        // half of all pins
    /**
     * Larger of the two column counts, which is boundary length minus halfPins; for 7 pins
     * halfPins is 3 and maxRows is 4.
     */
    private int maxRows;           // max rows in pins

    /**
     * String label near the chip element in the view
     */
    private String registerLabel = ""; // instruction/pattern label

    /**
     * LogicSolver of the current chip
     */
    private LogicSolver logicModel; // .Agm file-related logic
    /**
     * Registers (cells) of the chip element
     */
    private HashMap registers = new HashMap();

    /**
     * flag that indicates whether the chip is drawn in compact form
     */
    private boolean compact = false;

    /**
     * flag that indicates whether current chip is active
     */
    private boolean active = false;
    /**
     * Drawn as the white subtitle under the chip and appended to the fallback tooltip.
     */
    private String statusText = "";

    /**
     * Logic source shown in the tooltip over the body at level 0; while null the tooltip reads
     * "Undefined logic".
     */
    private File sourceFile;
    /**
     * Size computed by the constructor; setLevel restores it for every level except 3, which uses
     * CHIP_SIZE.
     */
    private Dimension normalSize;

    /**
     * Selected instruction, in the instruction popup menu.
     */
    private String selectedInstruction;
    /**
     * When true, drawBody lets the board draw the outline through highlightCell instead of a plain
     * rectangle.
     */
    private boolean highlighted = false;

    /**
     * Builds the element from the BSDL model: it computes width and height, creates the
     * Instruction, Bypass, Idcode and Usercode boxes keyed by name in registers, and creates one
     * pin per boundary cell. It then links the pins into a scan chain and adds each pin as a
     * dependant of its control cell. If agmFile is null no LogicSolver is made and no pin gets a
     * LogicNode. Bypass starts as the current register.
     */
    public BoundaryScanChip(BsdlModel BsdlFile, AgmFile agmFile) {
        // Default width 140 fits instruction registers of up to 8 bits; wider ones get 10 px per
        // bit plus 60, so a 10-bit IR gives 160.
        int registerWidth = 140;
        this.bsdlFile = BsdlFile;
        if (agmFile != null) {
            logicModel = new LogicSolver(agmFile);
        }
        //---------------------------------------------------------------
        // Chip components initialization
        //---------------------------------------------------------------
        halfPins = BsdlFile.getBoundaryLength() / 2;
        // maxRows sets the height of the pin columns and of the register area that
        // drawRegisterArea fills.
        maxRows = halfPins;
        if (halfPins < BsdlFile.getBoundaryLength() - halfPins) {
            maxRows = BsdlFile.getBoundaryLength() - halfPins;
        }
        // 30 px per pin row plus fixed margins; 4 rows give 120 + 120 + 10 = 250, and each IDCODE
        // or USERCODE record adds 30 more.
        int registerHeight = 120 + maxRows * 30 + 10;

        List idCodes = new ArrayList();
        List userCodes = new ArrayList();

        // Collects the IDCODE and USERCODE key/value records so that height and register boxes can
        // be sized before the boxes are created.
        for (int i = 0; i < BsdlFile.getRecords().size(); i++) {
            if (((BsdlKeyValue) BsdlFile.getRecords().elementAt(i)).getKey().equals("IDCODE")) {
                idCodes.add(BsdlFile.getRecords().elementAt(i));
            }
            if (((BsdlKeyValue) BsdlFile.getRecords().elementAt(i)).getKey().equals("USERCODE")) {
                userCodes.add(BsdlFile.getRecords().elementAt(i));
            }
        }
        if (userCodes.size() > 0) {
            registerHeight = registerHeight + 30 * userCodes.size();
        }
        if (idCodes.size() > 0) {
            registerHeight = registerHeight + 30 * idCodes.size();
        }
        if (BsdlFile.getIrLength() > 8) {
            registerWidth = BsdlFile.getIrLength() * 10 + 60;
        }
        // Instruction box sits 30 px from the left and 60 px above the bottom, holds IrLength bits
        // and starts with getComment(), the same value resetInstruction restores.
        registers.put("Instruction", new RegisterBox(this,
                "Instruction",
                BsdlFile.getComment(),
                false, true,
                30,
                registerHeight - 60,
                registerWidth - 60,
                BsdlFile.getIrLength()));

        // Single-bit Bypass box, 10 px wide and centred (registerWidth / 2 - 5), one row above the
        // Instruction box.
        registers.put("Bypass", new RegisterBox(this,
                "Bypass",
                "0",
                false,
                false,
                registerWidth / 2 - 5,
                registerHeight - 90,
                10,
                1));

        if (idCodes.size() > 0) {
            for (int ii = 0; ii < idCodes.size(); ii++) {
                // Boxes stack upward 30 px per record; every record reuses the key "Idcode", so
                // after the loop the map holds the box made from the last record.
                registers.put("Idcode", new RegisterBox(this,
                        "Idcode",
                        ( ( BsdlKeyValue ) idCodes.get( ii ) ).getValue(),
                        true, false,
                        registerWidth / 2 - 40,
                        registerHeight - 120 - 30 * ii,
                        80, 32));
            }
        }

        if (userCodes.size() > 0) {
            for (int ii = 0; ii < userCodes.size(); ii++) {
                // Usercode boxes start above all Idcode rows, hence the extra 30 * idCodes.size()
                // offset; they share the key "Usercode" in the same way.
                registers.put("Usercode", new RegisterBox(this,
                        "Usercode",
                        ( ( BsdlKeyValue ) userCodes.get( ii ) ).getValue(),
                        true, false,
                        registerWidth / 2 - 40,
                        registerHeight - 120 - 30 * idCodes.size() - 30 * ii,
                        80, 32));
            }
        }


        // Bypass is active until an instruction is decoded or resetToBypass runs.
        currentRegister = ( ScanCellListener ) registers.get( "Bypass" );
        pins = new BoundaryPin[ BsdlFile.getBoundaryLength() ];

        //---------------------------------------------------------------
        // Filling PINs array data
        // in one cycle
        //---------------------------------------------------------------

        for ( int i = 0; i < BsdlFile.getBoundaryLength(); i++ ) {
            // Column 0 is the cell that defines the pin; column 1 is an optional second cell and
            // may be null, so every use of bc2 checks it first.
            BoundaryCell bc = BsdlFile.getCells()[ i ][ 0 ], bc2 = BsdlFile.getCells()[ i ][ 1 ];
            char safeValue = 'X';
            boolean isInputControl = false;
            int type = 0, x, y;
            String label;

            // Left column runs top to bottom from index halfPins, the right column runs bottom to
            // top from index 0; with 7 pins, pin 0 is at right y=90, pin 2 at right y=30, pin 3 at
            // left y=30 and pin 6 at left y=120.
            if ( i >= halfPins ) {
                x = 15;
                y = 30 * ( i - halfPins ) + 30;
            } else {
                x = registerWidth - 35;
                y = 30 * ( halfPins - i - 1 ) + 30;
            }

            // An 'X' in the first cell defers to the second cell's function when there is one, and
            // an 'X' that remains becomes '0', so every pin gets a 0/1 starting value.
            if ( ( bc.function == 'X' ) & ( bc2 != null ) ) {
                safeValue = bc2.function;
            } else {
                safeValue = bc.function;
            }
            if ( safeValue == 'X' ) {
                safeValue = '0';
            }

            // Cells with signal name "*" get a generated label such as "cell5".
            if ( bc.signalName.equals( "*" ) ) {
                label = "cell" + i;
            } else {
                label = bc.signalName;
            }


            // Type codes are 0 for input, 1 for output and 2 for bidirectional. An INPUT cell
            // whose second cell is CONTROL or CONTROLR becomes an enabled InputPin, and unmatched
            // cell types fall through to an InputPin with type 0. The last argument is pins[i],
            // which is still null here because the array was just created.
            if ( bc.cellType.equals( "INPUT" ) && bc2 != null && ( bc2.cellType.equals( "CONTROLR" ) | bc2.cellType.equals( "CONTROL" ) ) ) {
                isInputControl = true;
                type = 0;
                pins[ i ] = new InputPin( this, label, type, i >= halfPins, x, y, safeValue, pins[ i ] );
            } else if ( bc.cellType.equals( "BIDIR" ) ) {
                type = 2;
                pins[ i ] = new BoundaryPin( this, label, type, i >= halfPins, x, y, safeValue, pins[ i ] );
            } else if ( bc.cellType.equals( "OUTPUT2" ) | bc.cellType.equals( "OUTPUT3" ) ) {
                type = 1;
                pins[ i ] = new OutputPin( this, label, type, i >= halfPins, x, y, safeValue, pins[ i ] );
            } else {
                pins[ i ] = new InputPin( this, label, type, i >= halfPins, x, y, safeValue, pins[ i ] );
            }

            // Every pin keeps its defining cell, which the second pass below reads for disable
            // value, safe value and control cell number.
            pins[ i ].setBsdlInfo( bc );
            pins[ i ].setMultiplier( BsdlFile.getBoundaryLength() );

            // Control cells and inputs paired with a control cell start enabled.
            if ( isInputControl | bc.cellType.equals( "CONTROL" ) | bc.cellType.equals( "CONTROLR" ) ) {
                pins[ i ].setEnabled( true );
            }

            // INTERNAL and OBSERVE_ONLY cells are locked.
            if ( ( bc.cellType.equals( "INTERNAL" ) | bc.cellType.equals( "OBSERVE_ONLY" ) ) ) {
                pins[ i ].setLocked( true );
            }

            // Port indexes are passed per type: input (portIndex, -1), output (-1, portIndex),
            // bidirectional (portIndex, inputIndex). The LogicNode reference is not kept here.
            if ( logicModel != null ) {
                switch ( type ) {
                    case 0:
                        new LogicNode( pins[ i ], logicModel, bc.portIndex, -1 );
                        break;
                    case 1:
                        new LogicNode( pins[ i ], logicModel, -1, bc.portIndex );
                        break;
                    case 2:
                        new LogicNode( pins[ i ], logicModel, bc.portIndex, bc.inputIndex );
                        break;
                }
            }

            pins[ i ].setIndex( i );
            // Pin 0 has no next cell; the chain runs from the last pin down to pin 0.
            if ( i > 0 ) {
                pins[ i ].setNextCell( ( ScanCellListener ) pins[ i - 1 ] );
            }
        }

        // The Boundary register is the last pin, the head of the chain, and not a RegisterBox;
        // drawRegisters and getToolTipText skip it by type.
        registers.put( "Boundary", pins[ pins.length - 1 ] );
        // at the end - to get control pins
        for ( int i = 0; i < BsdlFile.getBoundaryLength(); i++ ) {
            // A second pass is needed because cellNumber may point at a pin with a higher index,
            // which does not exist during the first loop. Non-input pins float to 'Z' when unknown
            // unless the disable value is PULL1/WEAK1 ('1') or PULL0/WEAK0 ('0'), and each is
            // added as a linked pin of its control cell.
            if ( !( pins[ i ] instanceof InputPin ) ) {
                BoundaryCell cell = pins[ i ].getBsdlInfo();
                int value = 'Z';
                if ( cell.disableValue.equals( "PULL1" ) || cell.disableValue.equals( "WEAK1" ) ) {
                    value = '1';
                }
                if ( cell.disableValue.equals( "PULL0" ) || cell.disableValue.equals( "WEAK0" ) ) {
                    value = '0';
                }
                pins[ i ].setDefaultValue( cell.safeValue );
                pins[ i ].setUnknownValue( ( char ) value );

                pins[ cell.cellNumber ].addLinkedPin( pins[ i ] );
            }
        }

        // Saved so that setLevel can return from the 80x80 level-3 size.
        normalSize = new Dimension(registerWidth, registerHeight);
        setSize(registerWidth, registerHeight);
    }


    /**
     * Updates the state of each pin in a boundary register
     */
    public final void updateState() {
        // The current register recomputes its cells first; the parent chip then does the same, and
        // only the outermost chip repaints the board.
        currentRegister.update();
        if (isChild()) {
            ((BoundaryScanChip) parentElement).updateState();
        } else {
            getBoard().repaint();
        }
    }

    /**
     * Resets instruction, default instruction value to IR register
     */
    public final void resetInstruction() {
        // Switches the simulation to the Instruction register and reloads its starting value
        // before updating.
        currentRegister = (ScanCellListener) registers.get("Instruction");
        ((RegisterBox) currentRegister).setValue(bsdlFile.getComment());
        currentRegister.update();
        if (isChild()) {
            ((BoundaryScanChip) parentElement).resetInstruction();
        } else {
            getBoard().repaint();
        }
    }

    public final BoundaryPin[] getPins() {
        return pins;
    }

    /**
     * @return BsdlFile instance
     */
    public final BsdlModel getBsdlFile() {
        return bsdlFile;
    }

    /**
     * Find the selected pin by its name.
     *
     * @param label Pin name.
     * @return NetNode Net node instance, which describes selected pin.
     * @throws NetLabel if no pin has the given name.
     */
    @Override
    public final NetNode findNet(String label)
            throws NetLabel {
        // The query is upper-cased but stored labels are not, so a pin is found only if its label
        // is already upper case; generated labels such as "cell5" never match.
        for (int i = 0; i < pins.length; i++) {
            if (pins[i].getLabel().equals(label.toUpperCase())) {
                return pins[i];
            }
        }
        throw new NetLabel("Pin '" + label + "' is not found in chip '" + getName() + "'");
    }

    public final boolean isCompact() {
        return compact;
    }

    /**
     * @return flag that indicates whether current chip is active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Paints the BoundaryScanChip
     */
    @Override
    public final void paint(Graphics g) {

        // Nothing is painted while the board is hidden or when the clip area misses the enlarged
        // bounds from getBounds.
        if (!getBoard().isVisible()) {
            return;
        }

        if (g.getClipBounds() != null && !g.getClipBounds().intersects(getBounds())) {
            return;
        }
        // Levels 0 and 1 draw the detailed view and level 3 the small icon; any other level paints
        // nothing.
        switch (level) {
            case 0:
                drawChipView(g);
                break;
            case 1:
                drawChipView(g);
                break;
            case 3:
                drawFullView(g);
                break;
        }
    }

    private void drawBody(Graphics g, Color bodyColor) {
        // Body is inset 10 px on each side and stops 10 px above the bottom, leaving room for the
        // lead stubs drawn by drawLeads.
        g.setColor(bodyColor);
        g.fillRect(getLocation().x + 10,
                getLocation().y,
                getSize().width - 20,
                getSize().height - 10);

        // Clears a 40 px strip below the body in the board colour so the subtitle and status label
        // are not drawn over old pixels.
        g.setColor(getBoard().getBackground());
        g.fillRect(getLocation().x + 10,
                getLocation().y + getSize().height - 10,
                getSize().width - 20, 40);

        g.setColor(Color.black);
        g.setFont(FONT_PLAIN);
        if (highlighted) {
            getBoard().highlightCell(this, g);
        } else {
            g.drawRect(getLocation().x + 10,
                    getLocation().y,
                    getSize().width - 20,
                    getSize().height - 10);
        }
    }

    private void drawPins(Graphics g) {
        //---------------------------------------------------------------
        // Drawing all pins
        //---------------------------------------------------------------
        g.setFont(FONT_PLAIN);
        // Pins are drawn first and are the only extra content in compact form.
        for (int i = 0; i < pins.length; i++) {
            pins[i].draw(g);
        }
        //---------------------------------------------------------------
        // If chip is compact - do not draw anything more
        //---------------------------------------------------------------
        if (compact) {
            return;
        }

        g.drawLine(getLocation().x + 20,
                getLocation().y + 25,
                getLocation().x + getSize().width - 30,
                getLocation().y + 25);

        if (halfPins > pins.length - halfPins) {
            g.drawLine(getLocation().x + 30,
                    getLocation().y + 30 * (pins.length - halfPins) + 25,
                    getLocation().x + 30,
                    getLocation().y + 30 * (pins.length - halfPins) + 55);
        }
    }

    /**
     * Draws a registers subarea in the drawing chip
     */
    private void drawRegisterArea(Graphics g) {
        // White panel between the pin columns, 40 px in from each side and 30 * maxRows - 10 high,
        // matching the pin rows.
        g.setColor(Color.white);
        g.fillRect(getLocation().x + 40,
                getLocation().y + 30,
                getSize().width - 80,
                30 * maxRows - 10);
        g.setColor(Color.black);
        g.drawRect(getLocation().x + 40,
                getLocation().y + 30,
                getSize().width - 80,
                30 * maxRows - 10);
    }

    /**
     * Draws the full chip element with the properties table
     */
    private void drawFullView(Graphics g) {
        // Level-3 icon: body, name and subtitle only, without pins, leads or registers.
        if (g == null || !getBoard().isVisible()) {
            return;
        }
        drawBody(g, Color.lightGray);
        //---------------------------------------------------------------
        // Chip labels (name, type)
        //---------------------------------------------------------------
        drawName(g);
        drawSubtitle(g);
    }

    /**
     * Draws the normal-sized chip element without the properties table
     */
    private void drawChipView(Graphics g) {

        // Order matters: body, labels, pins, register panel and leads are drawn before the
        // register boxes so the boxes appear on top of the scan path.
        if (g == null || !getBoard().isVisible()) {
            return;
        }

        drawBody(g, Color.lightGray);
        //---------------------------------------------------------------
        // Chip labels (name, type)
        //---------------------------------------------------------------
        drawLabels(g);
        //---------------------------------------------------------------
        // Drawing pins
        //---------------------------------------------------------------
        drawPins(g);

        if (!compact) {
            drawRegisterArea(g);
        }


        drawLeads(g);

        //---------------------------------------------------------------
        // Drawing registers
        //---------------------------------------------------------------
        drawRegisters(g);
    }


    /**
     * Draws the leads of the scan path through the chip
     */
    private void drawLeads(Graphics g) {
        // Left stub at height - 81, drawn in every state.
        g.fillRect(getLocation().x + 4,
                getLocation().y + getSize().height - 81,
                24, 3);

        // An active chip draws the scan path through the current register; an inactive one only
        // gets the right stub.
        if (active) {
            if (currentRegister != registers.get("Boundary")) {
                // Casts currentRegister to RegisterBox, so this branch requires the current
                // register to be a box rather than a pin; offsetY plus 9 is the vertical centre of
                // the box.
                int y = ((RegisterBox) currentRegister).offsetY + getLocation().y + 9;
                g.fillRect(getLocation().x + getSize().width - 28,
                        getLocation().y + getSize().height - 81,
                        24, 3);

                // Horizontal
                g.fillRect(getLocation().x + 25, y,
                        getSize().width - 50, 3);

                // Verticals run from the box row down to the lead row at height - 80 when the box
                // is above it, otherwise from the lead row down to just below the box.
                if (y < getLocation().y + getSize().height - 80) {
                    // Left vertical
                    g.fillRect(getLocation().x + 25, y, 3,
                            getLocation().y + getSize().height - 80 - y);
                    // Right vertical
                    g.fillRect(getLocation().x + getSize().width - 28,
                            y, 3, getLocation().y + getSize().height - 80 - y);
                } else {
                    // Left vertical
                    g.fillRect(getLocation().x + 25,
                            getLocation().y + getSize().height - 80, 3,
                            y + 3 - (getLocation().y + getSize().height - 80));
                    // Right vertical
                    g.fillRect(getLocation().x + getSize().width - 28,
                            getLocation().y + getSize().height - 80, 3,
                            y + 3 - (getLocation().y + getSize().height - 80));
                }
            } else {
                // Boundary register: the path is routed along the inner edges of both pin columns
                // down to the lead row instead of through a box.
                g.fillRect(getLocation().x + getSize().width - 27,
                        getLocation().y + getSize().height - 81,
                        24, 3);

                g.fillRect(getLocation().x + 20,
                        getLocation().y + 30 * (pins.length - halfPins) + 20,
                        3, 6);
                g.fillRect(getLocation().x + 20,
                        getLocation().y + 30 * (pins.length - halfPins) + 24,
                        8, 3);
                g.fillRect(getLocation().x + 25,
                        getLocation().y + 30 * (pins.length - halfPins - 1) + 55,
                        3, getSize().height - 80 -
                                (30 * (pins.length - halfPins - 1) + 55));

                // The right connector is 6 px high when the two columns are equal in length (even
                // pin count) and 36 px otherwise.
                g.fillRect(getLocation().x + getSize().width - 31,
                        getLocation().y + 30 * (pins.length - maxRows) + 20,
                        3, (maxRows == halfPins ? 6 : 36));

                g.fillRect(getLocation().x + getSize().width - 31,
                        getLocation().y + 30 * (pins.length - halfPins) + 24,
                        7, 3);

                g.fillRect(getLocation().x + getSize().width - 27,
                        getLocation().y + 30 * (pins.length - halfPins - 1) + 55, 3,
                        getSize().height - 80 - (30 * (pins.length - halfPins - 1) + 55));
            }
        } else {
            g.fillRect(getLocation().x + getSize().width - 28,
                    getLocation().y + getSize().height - 81,
                    24, 3);
        }
    }

    /**
     * Draws the register boxes
     */
    private void drawRegisters(Graphics g) {
        // HashMap order decides drawing order; the Boundary entry is a pin and is skipped by the
        // type check.
        ArrayList list = new ArrayList(registers.values());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof RegisterBox) {
                ((RegisterBox) list.get(i)).draw(g);
            }
        }
    }

    /**
     * Sets the view level of the chip
     *
     * @param newLevel New level value.
     */
    @Override
    public final void setLevel(int newLevel) {
        // an active chip is not shown at level 1
        if (newLevel == 1 & isActive()) {
            // An active chip is forced to level 0.
            newLevel = 0;
        }
        super.setLevel(newLevel);

        // Level 3 shrinks to CHIP_SIZE and lines chips up in a row by index: index 2 lands at x =
        // 2 * 80 + 40 = 200, y = 20; other levels return to the anchor point.
        setSize(newLevel == 3 ? CHIP_SIZE : normalSize);

        if (newLevel == 3) {
            setLocation(new Point(getIndex() * getSize().width + 40,
                    20));
        } else {
            setLocation(anchor);
        }

        //---------------------------------------------------------------
        // Make Instruction and Bypass cells Enabled/Disabled
        //---------------------------------------------------------------
        ((RegisterBox) registers.get("Instruction")).setEnabled(newLevel == 1);
        ((RegisterBox) registers.get("Bypass")).setEnabled(newLevel == 1);
        //---------------------------------------------------------------
        for (int i = 0; i < pins.length; i++) {
            // Each pin receives the level so its highlighting matches the view.
            pins[i].setHighlight(newLevel);
        }
    }

    /**
     * Draw chip labels
     */
    private void drawLabels(Graphics g) {
        drawName(g);
        drawSubtitle(g);
        drawStatusLabel(g);
    }

    /**
     * Draws the text of the status label
     */
    private void drawStatusLabel(Graphics g) {
        // Orange instruction label in the second text row below the chip; fontWidth and fontHeight
        // are read before the bold font is set.
        g.setColor(Color.orange);
        String s = TextUtils.truncateText(g, registerLabel, getSize().width);
        int fontWidth = g.getFontMetrics().stringWidth(s);
        int fontHeight = g.getFontMetrics().getHeight();
        g.setFont(FONT_BOLD);
        g.drawString(s,
                getLocation().x + (getSize().width - fontWidth) / 2,
                getLocation().y + getSize().height + (fontHeight / 2) + fontHeight);
    }

    /**
     * Draws statusText label
     */
    private void drawSubtitle(Graphics g) {
        // White subtitle in the first text row below the chip, half a font height under the bottom
        // edge.
        g.setColor(Color.white);
        String s = TextUtils.truncateText(g, statusText, getSize().width, true);
        int fontWidth = g.getFontMetrics().stringWidth(s);
        int fontHeight = g.getFontMetrics().getHeight();
        g.setFont(FONT_BOLD);
        g.drawString(s,
                getLocation().x + (getSize().width - fontWidth) / 2,
                getLocation().y + getSize().height + (fontHeight / 2));
    }

    /**
     * Draws name label
     */
    private void drawName(Graphics g) {
        // Name is centred near the top, half a font height plus 13 px below the top edge, above
        // the line drawn in drawPins.
        g.setColor(Color.black);
        String s = TextUtils.truncateText(g, getName(), getSize().width);
        int fontWidth = g.getFontMetrics().stringWidth(s);
        int fontHeight = g.getFontMetrics().getHeight();
        g.setFont(FONT_BOLD);
        g.drawString(s,
                getLocation().x + (getSize().width - fontWidth) / 2,
                getLocation().y + (fontHeight / 2) + 13);
    }

    public final void setCompact(boolean b) {
        compact = b;
    }

    /**
     * Sets the chip Active/Not active
     */
    public final void setActive(boolean newActive) {
        // Repeated calls with the same value do nothing, so no level change or repaint happens.
        if (active == newActive) {
            return;
        }
        active = newActive;
        // In view mode 1, activation switches to level 0 and deactivation to level 1; other view
        // modes keep the level.
        if (getBoard().getViewMode() == 1) {
            setLevel(active ? 0 : 1);
        }
        repaint();
    }

    /**
     * Sets the latched flag on every pin; updateInstruction latches them for test instructions and
     * resetToBypass clears them.
     */
    private void setAllPins(boolean newEnabled) {
        for (int i = 0; i < pins.length; i++) {
            pins[i].setLatched(newEnabled);
        }
    }

    /**
     * Sets the statusLabel text
     */
    public final void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Translates one symbol of simulation action
     */
    public final char translateChar(char ch) {
        // The current register transforms the symbol and each enclosing chip transforms the result
        // again, so the outermost chip returns the final value.
        char result = currentRegister.translate(ch);
        if (isChild()) {
            return ((BoundaryScanChip) parentElement).translateChar(result);
        }
        return result;
    }

    /**
     * Resets the chip to the BYPASS instruction, or to IDCODE when the chip has an IDCODE register
     */
    public final void resetToBypass() {
        // Clears activity and pin latches, resets every pin, loads the BYPASS pattern into the
        // Instruction box and makes Bypass current. If the model has an IDCODE instruction and an
        // Idcode box exists, the IDCODE pattern and register are used instead, but
        // selectedInstruction stays "BYPASS". selectedInstruction gets its first value here, and
        // the popup menu action and setSelectedInstruction rely on it being set.
        active = false;

        setAllPins(false);
        for (int i = 0; i < pins.length; i++) {
            pins[i].reset();
        }

        //---------------------------------------------------------------
        // RegisterBox boxes parameters
        //---------------------------------------------------------------
        currentRegister = (ScanCellListener) registers.get("Bypass");
        ((RegisterBox) currentRegister).setValue("0");
        ((RegisterBox) currentRegister).setDefault("0");

        registerLabel = "BYPASS";
        selectedInstruction = "BYPASS";

        ((RegisterBox) registers.get("Instruction")).
                setDefault(bsdlFile.findFirstPattern("BYPASS"));
        ((RegisterBox) registers.get("Instruction")).
                setValue(bsdlFile.findFirstPattern("BYPASS"));

        // A later IDCODE group replaces an earlier one, since the loop keeps going after a match;
        // the first value of the group is used as the bit pattern.
        for (int i = 0; i < bsdlFile.getGroups().size(); i++) {
            if (((Instruction) bsdlFile.getGroups().get(i)).getName().equals("IDCODE")) {
                if (registers.containsKey("Idcode")) {
                    ((RegisterBox) registers.get("Instruction")).
                            setDefault((String) ((Instruction) bsdlFile.getGroups().get(i)).getValues().elementAt(0));

                    ((RegisterBox) registers.get("Instruction")).
                            setValue((String) ((Instruction) bsdlFile.getGroups().get(i)).getValues().elementAt(0));

                    registerLabel = "IDCODE";
                    currentRegister = (ScanCellListener) registers.get("Idcode");
                }
            }
        }

        //---------------------------------------------------------------
        if (isChild()) {
            ((BoundaryScanChip) parentElement).resetToBypass();
        } else {
            getBoard().repaint();
        }
    }

    /**
     * Shift scan registers on one position
     */
    public final void shift() {
        // Moves the current register one position; a nested chip then asks its parent to advance
        // and re-decode through updateInstruction.
        currentRegister.advance();
        if (isChild()) {
            ((BoundaryScanChip) parentElement).updateInstruction();
        } else {
            getBoard().repaint();
        }

    }

    /**
     * Updates instruction of the chip
     */
    public final void updateInstruction() {
        // Advances the current register, decodes the Instruction box value into a category with
        // findCategory and selects the matching register through getRegister. If the new label is
        // a test instruction, all pins become latched.
        currentRegister.advance();
        RegisterBox r = (RegisterBox) registers.get("Instruction");

        registerLabel = bsdlFile.findCategory(r.getValue());

        currentRegister = getRegister(registerLabel);
        boolean sampleInstruction = BsdlModel.isTestInstruction(registerLabel);
        setAllPins(sampleInstruction);

        if (isChild()) {
            ((BoundaryScanChip) parentElement).updateInstruction();
        } else {
            getBoard().repaint();
        }
    }

    /**
     * True while HIGHZ is in force, which floats the chip's outputs.
     */
    public final boolean isHighZ() {
        // Decided from registerLabel, so it reflects the instruction last decoded or set by a
        // reset.
        return BsdlModel.isHighZ(registerLabel);
    }

    private boolean isChild() {
        // Decides whether simulation calls go to the parent chip or end with a board repaint.
        if (parentElement != null && parentElement instanceof BoundaryScanChip) {
            return true;
        }
        return false;
    }

    public final ScanCellListener getRegister(String category) {
        // Converts an instruction category into a map key; the result is null when no register
        // uses that key.
        return (ScanCellListener) registers.get(BsdlModel.toInstructionLabel(category));
    }

    /**
     * Resets this BoundaryScanChip
     */
    @Override
    public final void reset() {
        // Base reset runs first, then the vertical limit is recomputed from the current width.
        super.reset();
        // The vertical lanes start beyond this chip's current width plus 30.
        setVerticalMax(getSize().width + 30);
        //---------------------------------------------------------------
        // Reset Connection values of all pins
        //---------------------------------------------------------------
        for (int i = 0; i < pins.length; i++) {
            // Detaches every pin from its net; the nets have to be assigned again after a reset.
            pins[i].setNet((Net) null);
        }
    }


    /**
     * ToolTip for chip
     */
    @Override
    public final String getToolTipText(MouseEvent me) {
        // Checked in order: body at level 0, then register boxes, then pins, then the chip name
        // with statusText. Box names are capitalised, so "Idcode" gives "Idcode Register", and the
        // Instruction box also shows the decoded instruction name.
        if (isInBody(me.getPoint()) && level == 0) {
            if (sourceFile == null) {
                return "Undefined logic";
            }
            return sourceFile.getName();
        }
        ArrayList list = new ArrayList(registers.values());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof RegisterBox) {
                RegisterBox r = (RegisterBox) list.get(i);
                Rectangle rect = new Rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
                if (rect.contains(me.getPoint())) {
                    String res = r.getName().substring(0, 1).toUpperCase() + r.getName().substring(1).toLowerCase() + " Register";
                    if (r.getName().equals("Instruction")) {
                        res += (" (" + getBsdlFile().findName(r.getCode()) + ")");
                    }
                    return res;
                }
            }
        }
        //---------------------------------------------------------------
        // find appropriate pin
        //---------------------------------------------------------------
        Pin pin;
        if ((pin = findPinAt(me.getPoint())) != null) {
            return pin.getLabel();
        }

        return getName() + " (" + statusText + ")";
    }

    /**
     * Returns true if current point is in the main body
     */
    public final boolean isInBody(Point p) {
        // Uses the same 40 px inset as the register panel, scaled by the board zoom, with a height
        // of 30 * halfPins - 10.
        return new Rectangle(new Double((getLocation().x + 40) * getBoard().getZoom()).intValue(), //x
                new Double((getLocation().y + 30) * getBoard().getZoom()).intValue(),    //y
                new Double((getSize().width - 80) * getBoard().getZoom()).intValue(),
                new Double((30 * halfPins - 10) * getBoard().getZoom()).intValue()).contains(p);
    }

    public final boolean isOnInstruction(Point p) {
        // Compares against the box's own unscaled rectangle, with no zoom applied.
        RegisterBox r = (RegisterBox) registers.get("Instruction");
        Rectangle rect = new Rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        return rect.contains(p);
    }

    public final boolean isOnBypass(Point p) {
        RegisterBox r = (RegisterBox) registers.get("Bypass");
        Rectangle rect = new Rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        return rect.contains(p);
    }

    public final void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public final File getModelFile() {
        // Returns the BSDL model's file, which is separate from sourceFile, the logic source.
        return bsdlFile.getFile();
    }

    public final File getSourceFile() {
        return sourceFile;
    }


    /**
     * Repaint the certain area of the cabinet
     */
    @Override
    public final void repaint() {
        // Repaints only this chip's enlarged bounds, which include the text rows below it.
        getBoard().repaint(getBounds());
    }

    public final String getRegisterLabel() {
        return registerLabel;
    }

    /**
     * Adds one item per standard instruction. Choosing an item stores that instruction's first bit
     * pattern, marks it in the Instruction box and tells the chip table. The guard compares
     * selectedInstruction with the effective name, while the stored value is the pattern. If the
     * model has no groups the popup is returned unchanged.
     */
    public final JPopupMenu addInstructionItems(final JPopupMenu popup) {
        Font f = popup.getFont().deriveFont(Font.PLAIN);
        List list = getBsdlFile().getGroups();
        if (list == null) {
            return popup;
        }
        JMenuItem item;
        ActionListener listener;
        for (int i = 0; i < list.size(); i++) {
            final Instruction instruction = (Instruction) list.get(i);
            if (instruction.isStandard()) {
                item = new JMenuItem(instruction.getEffectiveName());
                item.setFont(f);
                listener = new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        if (selectedInstruction.equals(instruction.getEffectiveName())) {
                            return;
                        }
                        selectedInstruction = getBsdlFile().findFirstPattern(instruction.getEffectiveName());
                        ((RegisterBox) registers.get("Instruction")).setSelection(selectedInstruction);
                        ((BoardChipGroup) getBoard().getOwner().getGroup()).getChipTable()
                                .setSelectedInstruction(getIndex(), instruction.getEffectiveName());
                    }
                };
                item.addActionListener(listener);
                popup.add(item);
            }
        }
        return popup;
    }

    /**
     * Does nothing until selectedInstruction has been set, or when the code is already selected;
     * otherwise it updates the box and, if the owner group is a BoardChipGroup, the chip table
     * with the decoded category.
     */
    public final void setSelectedInstruction(String code) {
        if (selectedInstruction != null && !selectedInstruction.equals(code)) {
            selectedInstruction = code;
            ((RegisterBox) registers.get("Instruction")).setSelection(code);
            if (getBoard().getOwner().getGroup() instanceof BoardChipGroup) {
                ((BoardChipGroup) getBoard().getOwner().getGroup()).getChipTable()
                        .setSelectedInstruction(getIndex(), getInstructionCode());
            }
        }
    }

    /**
     * Category of the selected pattern as decoded by the BSDL model.
     */
    public final String getInstructionCode() {
        return getBsdlFile().findCategory(selectedInstruction);
    }

    public final ScanCellListener getRegisterNamed(String registerName) {
        return (ScanCellListener) registers.get(registerName);
    }

    /**
     * Shows a data path in the register picked by the selected instruction: Bypass shows the first
     * character, Boundary writes the path in reverse onto the pins. With "101" and three pins, pin
     * 0 gets path[2], pin 1 gets '0' and pin 2 gets path[0]. The path must not be longer than the
     * pin count.
     */
    public final void applyInstructionData(String path) {

        if (getRegister(getInstructionCode()) == getRegisterNamed("Bypass")) {
            ((RegisterBox) getRegisterNamed("Bypass")).setSelection(path.charAt(0) + "");
        }

        if (getRegister(getInstructionCode()) == getRegisterNamed("Boundary")) {
            for (int i = 0; i < path.length(); i++) {
                getPins()[i].setDisplayValue(path.charAt(path.length() - i - 1));
            }
        }
    }

    /**
     * Returns the first pin whose region contains the point, or null if none does.
     */
    private Pin findPinAt(Point p) {
        BoundaryPin pin;
        for (int i = 0; i < getPins().length; i++) {
            pin = getPins()[i];
            if (pin.inRegion(p)) {
                return pin;
            }
        }
        return null;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final Rectangle getSelectionBounds() {
        // Same rectangle as the filled body in drawBody.
        return new Rectangle(getX() + 10, getY(), getWidth() - 20, getHeight() - 10);
    }

    @Override
    public final Rectangle getBounds() {
        // Adds 5 px on every side and 1.5 font heights below for the labels; a 14 px font adds 21
        // px.
        Rectangle rect = super.getBounds();
        int h = getBoard().getZoomGraphics().getFontMetrics().getHeight();
        return new Rectangle(rect.x - 5, rect.y - 5,
                rect.width + 10, rect.height + 10 + (int) (h * 1.5));
    }

    /**
     * Zero data sized to the current register: 32 zeros for Idcode or Usercode, one '0' otherwise.
     * For Boundary, pin initial values are prepended in index order, so pin 0 ends up last: values
     * '1','0','0' for pins 0 to 2 give "001".
     */
    public final String getBitString() {
        String data = "0";
        if ((currentRegister == getRegisterNamed("Idcode")) |
                (currentRegister == getRegisterNamed("Usercode"))) {
            data = "00000000000000000000000000000000";
        }
        if (currentRegister == getRegisterNamed("Boundary")) {
            data = "";
            for (int i = 0; i < getPins().length; i++) {
                data = getPins()[i].getInitialValue() + data;
            }
        }
        return data;
    }
}
