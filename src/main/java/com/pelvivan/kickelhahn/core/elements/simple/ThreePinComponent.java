package com.pelvivan.kickelhahn.core.elements.simple;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Three pin component.
 */
public final class ThreePinComponent extends BoardComponent {

    NetNode firstPin;
    NetNode secondPin;
    NetNode thirdPin;

    /**
     * Constructs a component.
     * @param componentName a component name
     */
	public ThreePinComponent(String componentName) {

		setName(componentName);
		
		firstPin = new Pin(this, "pin1", true);
        // pin1 and pin2 share one orientation and pin3 has the other.
        secondPin = new Pin(this, "pin2", true);
        thirdPin = new Pin(this, "pin3", false);
        
        // Fixed at 40x40, which paint relies on for its 20x20 body.
        setSize(40, 40);
    }

    /**
     * Paints three pin component.
     * @param g graphics context
     */
	public final void paint(Graphics g) {
        // Unlike the pin indicators, there is no null-graphics or clip check here, only a
        // visibility check.
        if(!getBoard().isVisible()) 
            return;
                
		g.setColor(Color.LIGHT_GRAY);	
		// The body is inset 10 pixels on each side and leaves the bottom 20 pixels free. At 40x40
		// it is a 20x20 box at x+10.
		g.fillRect(getLocation().x + 10, getLocation().y,getSize().width - 20,getSize().height - 20);
		g.setColor(Color.black);
		// The font is set without drawing any text, so it stays in effect for whatever is painted
		// next with this context.
		g.setFont(new Font("Arial", Font.BOLD, g.getFont().getSize()));
		g.drawRect(getLocation().x + 10, getLocation().y,getSize().width - 20,getSize().height - 20);
	}
    
    /**
     * Finds net as NetNode with specified label
     * @param netname a net name
     * @exception NetLabel if no pin has that name
     * @return NetNode
     */
	public final NetNode findNet(String netname) throws NetLabel {		
		// The lookup is exact and case-sensitive; any name other than pin1 to pin3 throws
		// NetLabel.
		if (netname.equals("pin1")) {
			return firstPin;
        } else if (netname.equals("pin2")) {
            return secondPin;
        } else if (netname.equals("pin3")) {
            return thirdPin;
        } else {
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
		if (firstPin.getNet() == null)
			throw new NetlistException("Pin1 of '" + getName() + "' must be connected");
		else if (secondPin.getNet() == null)
			throw new NetlistException("Pin2 of '" + getName() + "' must be connected");
		else if (thirdPin.getNet() == null)
			throw new NetlistException("Pin3 of '" + getName() + "' must be connected");
		return true;
	}
}
