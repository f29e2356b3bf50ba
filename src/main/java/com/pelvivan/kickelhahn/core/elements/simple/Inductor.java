package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Inductor: a two pin component drawn as four coil turns.
 */
public final class Inductor extends TwoPinComponent {

    /**
     * Constructs a inductor.
     * @param componentName a component name
     */
    public Inductor(String componentName) {

        super(componentName);

        // Fixed at 40x40 like ThreePinComponent; the symbol fills the 20x20 box at x+10.
        setSize(40, 40);
    }

    /**
     * Paints the inductor symbol between the pin1 (left) and pin2 (right) lead ends.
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
        // Each turn is a half circle 5 pixels wide, open toward the bottom.
        for (int i = 0; i < 4; i++)
            g.drawArc(x + 5 * i, y - 3, 5, 6, 0, 180);
    }
}
