package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Switch: a two pin component drawn as an open contact.
 */
public final class Switch extends TwoPinComponent {

    /**
     * Constructs a switch.
     * @param componentName a component name
     */
    public Switch(String componentName) {

        super(componentName);

        // Fixed at 40x40 like ThreePinComponent; the symbol fills the 20x20 box at x+10.
        setSize(40, 40);
    }

    /**
     * Paints the switch symbol between the pin1 (left) and pin2 (right) lead ends.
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
        g.drawOval(x, y - 2, 4, 4);
        g.drawOval(x + 16, y - 2, 4, 4);
        // The lever rises from the pin1 contact and stops short of the pin2 contact.
        g.drawLine(x + 3, y - 2, x + 17, y - 8);
    }
}
