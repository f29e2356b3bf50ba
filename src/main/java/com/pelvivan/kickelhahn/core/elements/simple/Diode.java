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
    }

    /**
     * Paints the diode symbol.
     * @param g graphics context
     */
    protected final void paintSymbol(Graphics g, int x, int y) {
        g.setColor(Color.LIGHT_GRAY);
        // The triangle spans x + 3 to x + 15 and is 14 tall, with its tip touching the bar.
        g.fillPolygon(new int[] {x + 3, x + 15, x + 3}, new int[] {y - 7, y, y + 7}, 3);
        g.setColor(Color.black);
        g.drawPolygon(new int[] {x + 3, x + 15, x + 3}, new int[] {y - 7, y, y + 7}, 3);
        g.drawLine(x, y, x + 3, y);
        g.drawLine(x + 15, y, x + 20, y);
        // The 2 px bar at the tip, x + 15, marks the pin2 side.
        g.fillRect(x + 15, y - 7, 2, 15);
    }
}
