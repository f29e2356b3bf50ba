package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Diode: a two pin component drawn as a triangle and a bar, anode at pin1 and cathode at pin2.
 */
public final class Diode extends TwoPinComponent {

    /**
     * Constructs a diode.
     * @param componentName a component name
     */
    public Diode(String componentName) {

        super(componentName);

        // Fixed at 40x40 like ThreePinComponent; the symbol fills the 20x20 box at x+10.
        setSize(40, 40);
    }

    /**
     * Paints the diode symbol between the pin1 (left) and pin2 (right) lead ends.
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
        g.setColor(Color.LIGHT_GRAY);
        g.fillPolygon(new int[] {x + 3, x + 15, x + 3}, new int[] {y - 7, y, y + 7}, 3);
        g.setColor(Color.black);
        g.drawPolygon(new int[] {x + 3, x + 15, x + 3}, new int[] {y - 7, y, y + 7}, 3);
        g.drawLine(x, y, x + 3, y);
        g.drawLine(x + 15, y, x + 20, y);
        g.fillRect(x + 15, y - 7, 2, 15);
    }
}
