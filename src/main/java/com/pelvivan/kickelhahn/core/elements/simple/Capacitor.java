package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Capacitor: a two pin component drawn as two plates.
 */
public final class Capacitor extends TwoPinComponent {

    /**
     * Constructs a capacitor.
     * @param componentName a component name
     */
    public Capacitor(String componentName) {

        super(componentName);

        // Fixed at 40x40 like ThreePinComponent; the symbol fills the 20x20 box at x+10.
        setSize(40, 40);
    }

    /**
     * Paints the capacitor symbol between the pin1 (left) and pin2 (right) lead ends.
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
        g.drawLine(x, y, x + 8, y);
        g.drawLine(x + 12, y, x + 20, y);
        g.fillRect(x + 7, y - 8, 2, 17);
        g.fillRect(x + 11, y - 8, 2, 17);
    }
}
