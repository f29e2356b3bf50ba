package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Resistor: a two pin component drawn as a box between its leads.
 */
public final class Resistor extends TwoPinComponent {

    /**
     * Constructs a resistor.
     * @param componentName a component name
     */
    public Resistor(String componentName) {
        super(componentName);
    }

    /**
     * Paints the resistor symbol.
     * @param g graphics context
     */
    protected final void paintSymbol(Graphics g, int x, int y) {
        g.setColor(Color.LIGHT_GRAY);
        // The box is 20 wide and 10 tall, centred on y. It is filled first so the outline lands on
        // top.
        g.fillRect(x, y - 5, 20, 10);
        g.setColor(Color.black);
        g.drawRect(x, y - 5, 20, 10);
    }
}
