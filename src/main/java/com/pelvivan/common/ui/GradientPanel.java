/*
 * Panel that, while gradientEnabled is true, paints a horizontal gradient over its whole area
 * after normal painting, starting from the background colour and ending at white unless set
 * otherwise.
 */
package com.pelvivan.common.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public final class GradientPanel extends JPanel {
    private Color gradientStart = null;
    private Color gradientEnd = null;
    private boolean gradientEnabled = true;

    public GradientPanel() {
        super();

        setOpaque(true);
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (gradientEnabled) {
            Graphics2D g2D = (Graphics2D) g;

            Rectangle2D.Float rect = new Rectangle2D.Float(0, 0, getWidth(), getHeight());

            if (gradientStart == null) {
                gradientStart = getBackground();
            }
            if (gradientEnd == null) {
                gradientEnd = Color.white;
            }

            // The gradient runs along x and ends at 1.2 times the width, so the right edge stops
            // short of the end colour; with width 200 the end point is x=240, and x=200 is about
            // 83% of the way.
            g2D.setPaint(new GradientPaint(0, 10, gradientStart, (int) (getWidth() * 1.2), 10, gradientEnd, true));
            g2D.fill(rect);
        }
    }

    @Override
    public final void setBackground(Color background) {
        super.setBackground(background);
        // Keeps the gradient start in step with later background changes.
        gradientStart = getBackground();
    }
}
