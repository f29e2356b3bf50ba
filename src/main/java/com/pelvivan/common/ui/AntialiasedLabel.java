/*
 * A JLabel whose paint turns on text antialiasing before normal painting.
 */
package com.pelvivan.common.ui;

import javax.swing.JLabel;

public final class AntialiasedLabel extends JLabel {

    public AntialiasedLabel() {}

    public AntialiasedLabel(String text) {
        super(text);
    }

    public AntialiasedLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    /**
     * The hint is set on the passed Graphics, which super.paint then draws with; the cast needs a
     * Graphics2D.
     */
    public final void paint(java.awt.Graphics g) {
        ((java.awt.Graphics2D) g).setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
                java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g);
    }

}
