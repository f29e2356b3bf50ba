/*
 * Panel that paints its text on its background colour, turned to run bottom to top; flipped makes
 * it run top to bottom, and with vertical false it is drawn unrotated.
 */
package com.pelvivan.common.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public final class RotatedTextPanel extends JPanel {
    private boolean flipped = false;
    private boolean vertical = true;
    private String text = "";

    /**
     * Does not call repaint, so a panel already on screen shows the new text at its next repaint.
     */
    public final void setText(String s) {
        text = s;
    }

    public final String getText() {
        return text;
    }

    @Override
    public final void paintComponent(Graphics g) {
        int width, height;

        AffineTransform xform = new AffineTransform();
        if (vertical) {
            double theta = Math.toRadians(-90);
            if (flipped) {
                theta = -theta;
            }

            xform.rotate(theta);

            if (flipped) {
                xform.translate(0, -getWidth());
            } else {
                // Rotating by -90 degrees and shifting by the height maps a point (u, v) to (v,
                // getHeight() - u), so text runs upward from the bottom edge.
                xform.translate(-getHeight(), 0);
            }
        }

        Graphics2D g2d = (Graphics2D) g.create();
        AffineTransform anchor = g2d.getTransform();
        g2d.transform(xform);

        Insets insets = getInsets();
        width = vertical ? getWidth() : getHeight();
        height = vertical ? getHeight() : getWidth();

        // Fill a background rectangle
        g2d.setColor(getBackground());
        // In rotated space the panel is getHeight() long and getWidth() across, so this rectangle
        // covers the whole panel.
        g2d.fillRect(0, 0, height, width);

        // Draw the text
        g2d.setColor(getForeground());
        // For an unflipped 20 by 100 panel with zero insets, the baseline lies on the right edge
        // and the text starts at the bottom-right corner.
        g2d.drawString(text, insets.left, width - insets.bottom);

        g2d.setTransform(anchor);
    }
}
