package com.pelvivan.kickelhahn.core.elements.simple;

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
    }

    /**
     * Paints the switch symbol.
     * @param g graphics context
     */
    protected final void paintSymbol(Graphics g, int x, int y) {
        // Both contacts are 4 px circles on y, centred at x + 2 and x + 18.
        g.drawOval(x, y - 2, 4, 4);
        g.drawOval(x + 16, y - 2, 4, 4);
        // The lever rises from the pin1 contact and stops short of the pin2 contact.
        g.drawLine(x + 3, y - 2, x + 17, y - 8);
    }
}
