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
    }

    /**
     * Paints the buffer symbol.
     * @param g graphics context
     */
    protected final void paintSymbol(Graphics g, int x, int y) {
        g.setColor(Color.LIGHT_GRAY);
        // The triangle is 20 wide and 20 tall, with its tip at (x + 20, y). It is filled before it
        // is outlined, so the border stays visible.
        g.fillPolygon(new int[] {x, x + 20, x}, new int[] {y - 10, y, y + 10}, 3);
        g.setColor(Color.black);
        g.drawPolygon(new int[] {x, x + 20, x}, new int[] {y - 10, y, y + 10}, 3);
    }
}
