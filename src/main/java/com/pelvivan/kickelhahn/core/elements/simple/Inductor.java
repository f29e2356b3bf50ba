package com.pelvivan.kickelhahn.core.elements.simple;

import java.awt.Graphics;

/**
 * Inductor: a two pin component drawn as four coil turns.
 */
public final class Inductor extends TwoPinComponent {

    /**
     * Constructs an inductor.
     * @param componentName a component name
     */
    public Inductor(String componentName) {
        super(componentName);
    }

    /**
     * Paints the inductor symbol.
     * @param g graphics context
     */
    protected final void paintSymbol(Graphics g, int x, int y) {
        // Each turn is a half circle 5 pixels wide, open toward the bottom.
        for (int i = 0; i < 4; i++)
            g.drawArc(x + 5 * i, y - 3, 5, 6, 0, 180);
    }
}
