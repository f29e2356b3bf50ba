package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Buffer: a two pin component drawn as a triangle, input at pin1 and output at pin2.
 */
public final class Buffer extends TwoPinComponent {

    /**
     * Constructs a buffer.
     * @param componentName a component name
     */
    public Buffer(String componentName) {

        super(componentName);

        // Fixed at 40x40 like ThreePinComponent; the symbol fills the 20x20 box at x+10.
        setSize(40, 40);
    }

    /**
     * Paints the buffer symbol between the pin1 (left) and pin2 (right) lead ends.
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
        g.fillPolygon(new int[] {x, x + 20, x}, new int[] {y - 10, y, y + 10}, 3);
        g.setColor(Color.black);
        g.drawPolygon(new int[] {x, x + 20, x}, new int[] {y - 10, y, y + 10}, 3);
    }
}
