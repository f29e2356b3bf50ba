/*
 * Editor pane that turns on text antialiasing through a Graphics2D hint before the normal Swing
 * painting.
 */
package com.pelvivan.kickelhahn.core.ui.text;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;

public final class AntialiasedTextPane
        extends JEditorPane
{
    protected final void paintComponent( Graphics graphics )
    {
        Graphics2D g2 = (Graphics2D)graphics;
        // Set again on each paint, before super draws.
        g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        super.paintComponent( g2 );
    }
}
