/*
 * Turns an AgmFile logic description into a board component, with a pin for each input down the
 * left side and one for each output down the right. One LogicSolver is built from the file and
 * shared: each pin is tied to it by a LogicNode, input pins to feed values in and output pins to
 * receive results. Pins can be looked up by name to connect nets, and reset clears every pin's
 * net. The component is 140 px wide and tall enough for the longer pin column.
 */
package com.pelvivan.kickelhahn.core.elements.cluster;

import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.logic.LogicNode;
import com.pelvivan.kickelhahn.core.elements.logic.LogicSolver;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class Cluster extends BoardComponent {

    /**
     * Raw list of Pin objects, inputs first and then outputs, each group in file order.
     */
    private List pins = new ArrayList();

    private LogicSolver solver;

    private File file;

    public Cluster(String name, AgmFile solverPlan) {

        super();

        setName(name);

        if (solverPlan != null) {
            this.solver = new LogicSolver(solverPlan);
        }

        // The longer pin column sets the height: 3 inputs and 2 outputs give 3 * 30 + 35 = 125.
        int h = Math.max(solverPlan.getInputCount(), solverPlan.getOutputCount()) * 30 + 35;

        for (int i = 0; i < solverPlan.getInputCount(); i++) {
            // Pin i is placed at a y of i * 30 + 25, so pin 0 is at 25 and pin 1 at 55.
            Pin pin = new Pin(this, 0, 15, (i * 30) + 25, solverPlan.getInputName(i), true);
            if (solver != null) {
                try {
                    // An input node gets a bit index and the solver index -1, so it only writes to
                    // the solver and is not registered for updates.
                    new LogicNode(pin, solver, solverPlan.getInputIndex(solverPlan.getInputName(i)), -1);
                } catch (VariableException e) {
                    // On failure the pin is still added, just without a logic node. The cluster has no
                    // board yet, so the message goes straight to the main log.
                    Logger.getLogger("main").warning(e.getMessage());
                }
            }
            pins.add(pin);
        }

        for (int i = 0; i < solverPlan.getOutputCount(); i++) {
            Pin pin = new Pin(this, 1, 105, (i * 30) + 25, solverPlan.getOutputName(i), false);
            if (solver != null) {
                try {
                    // An output node gets the bit index -1 and a solver index, so it ignores
                    // writes and is registered as a binding to receive values.
                    new LogicNode(pin, solver, -1, solverPlan.getOutputIndex(solverPlan.getOutputName(i)));
                } catch (VariableException e) {
                    Logger.getLogger("main").warning(e.getMessage());
                }
            }
            pins.add(pin);
        }

        setSize(140, h);

    }

    @Override
    public final NetNode findNet(String pinName) throws NetLabel {
        for (int i = 0; i < pins.size(); i++) {
            // Only the requested name is upper-cased; labels are compared as stored, and the first
            // match is returned.
            if (((Pin) pins.get(i)).getLabel().equals(pinName.toUpperCase())) {
                return (NetNode) pins.get(i);
            }
        }
        // A NetLabel exception is how callers learn that no pin has this name.
        throw new NetLabel("Pin '" + pinName + "' is not found in cluster '" + getName() + "'");
    }

    @Override
    public final void paint(Graphics g) {

        if (!getBoard().isVisible()) return;

        if (g.getClipBounds() != null && !g.getClipBounds().intersects(getBounds())) return;

        drawBody(g, Color.lightGray);
        drawPins(g);
        drawLabel(g);

    }

    private void drawBody(Graphics g, Color color) {
        g.setColor(color);
        // The body is inset 10 px on the left and right and stops 10 px short of the bottom.
        g.fillRect(getLocation().x + 10, getLocation().y, getSize().width - 20, getSize().height - 10);
        g.setColor(Color.black);
        g.drawRect(getLocation().x + 10, getLocation().y, getSize().width - 20, getSize().height - 10);
    }

    private void drawLabel(Graphics g) {
        g.setFont(FONT_PLAIN);
        // The name is cut to fit the component width before it is centred.
        String componentName = TextUtils.truncateText(g, getName(), getSize().width);
        int textWidth = g.getFontMetrics().stringWidth(componentName);
        int textHeight = g.getFontMetrics().getHeight();
        g.drawString(componentName, getLocation().x + (getSize().width - textWidth) / 2, getLocation().y + textHeight / 2 + 13);
    }

    private void drawPins(Graphics g) {
        for (int i = 0; i < pins.size(); i++) ((Pin) pins.get(i)).draw(g);
    }

    public final List getPins() {
        return pins;
    }

    @Override
    public final void reset() {
        super.reset();
        setVerticalMax(getSize().width + 30);
        // Clearing each pin's net after the base reset leaves the cluster detached from every net.
        for (int i = 0; i < pins.size(); i++) {
            ((Pin) pins.get(i)).setNet((Net) null);
        }
    }


    public final File getFile() {
        return file;
    }


    public final void setFile(File file) {
        this.file = file;
    }

    @Override
    public final Rectangle getBounds(Rectangle rectangle) {
        Rectangle rect = super.getBounds(rectangle);
        // Reported bounds are 10 px taller than those of the base class.
        return new Rectangle(rect.x, rect.y, rect.width, rect.height + 10);
    }

}
