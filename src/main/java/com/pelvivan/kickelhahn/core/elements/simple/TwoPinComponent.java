package com.pelvivan.kickelhahn.core.elements.simple;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Two pin component.
 */
public abstract class TwoPinComponent extends BoardComponent {

    NetNode firstPin;
    NetNode secondPin;

    /**
     * Constructs a component.
     * @param componentName a component name
     */
    public TwoPinComponent(String componentName) {

        setName(componentName);
        
        // pin1 is created with true and pin2 with false, giving the two pins opposite orientation.
        firstPin = new Pin(this, "pin1", true);
        secondPin = new Pin(this, "pin2", false);

        // Fixed at 40x40 like ThreePinComponent; the symbol fills the 20x20 box at x+10.
        setSize(40, 40);
    }
        
    /**
     * Paints the two pin component: the pin1 lead, then the symbol of the part.
     * @param g graphics context
     */
    public final void paint(Graphics g) {
        if(!getBoard().isVisible())
            return;

        // x, y is the left middle of the symbol box. pin1 ends 20 pixels to its left and pin2
        // at its right edge, as Pin.getPoint places them.
        int x = getLocation().x + 10;
        int y = getLocation().y + 10;

        g.setColor(Color.black);
        g.drawLine(x - 20, y, x, y);
        paintSymbol(g, x, y);
    }

    /**
     * Paints the part's symbol, in black, in the 20x20 box whose left middle is x, y.
     * @param g graphics context
     */
    protected abstract void paintSymbol(Graphics g, int x, int y);

    /**
     * Finds net as NetNode with specified label
     * @param netname a net name
     * @exception NetLabel if no pin has that name
     * @return NetNode
     */
    public final NetNode findNet(String netname) throws NetLabel {
        
        // Pin names are exact and case-sensitive; throws NullPointerException on a null name.
        if(netname.equals("pin1"))
            return firstPin;
        else if(netname.equals("pin2"))
            return secondPin;
        else {
            // An unknown name throws NetLabel instead of returning null, unlike
            // PinIndicator.findNet.
            throw new NetLabel("Pin '" + netname + "' is not found in component '" + getName() + "'"); 
        }

    }

    /**
     * Checks if pins are connected.
     * @exception NetlistException if a pin is not connected
     * @return true
     */
	public final boolean checkConnected() throws NetlistException {      
        // Pins are checked in order and only the first unconnected one is reported; the method
        // never returns false.
        if(firstPin.getNet() == null)
            throw new NetlistException("Pin1 of '" + getName() + "' must be connected");
        else if(secondPin.getNet() == null)
            throw new NetlistException("Pin2 of '" + getName() + "' must be connected");
        return true;
    }
}
