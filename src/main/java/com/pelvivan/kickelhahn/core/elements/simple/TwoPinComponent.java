package com.pelvivan.kickelhahn.core.elements.simple;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import java.awt.Graphics;

/**
 * Two pin component.
 */
public class TwoPinComponent extends BoardComponent {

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
    }
        
    /**
     * Paints the two pin component.
     * @param gs graphics context
     */
    public void paint(Graphics gs) { }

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
