package com.pelvivan.kickelhahn.core.elements.simple;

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
    }

    /**
     * Paints the capacitor symbol.
     * @param g graphics context
     */
    protected final void paintSymbol(Graphics g, int x, int y) {
        g.drawLine(x, y, x + 8, y);
        g.drawLine(x + 12, y, x + 20, y);
        // The plates are 2 px wide and 17 tall, centred on y, and they cover the lead ends at x +
        // 8 and x + 12.
        g.fillRect(x + 7, y - 8, 2, 17);
        g.fillRect(x + 11, y - 8, 2, 17);
    }
}
