/*
 * Panel that paints a fixed image at its top-left corner, at the image's own size, over the normal
 * background.
 */
package com.pelvivan.common.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public final class ImagePanel extends JPanel {
    private Image image;

    public ImagePanel(Image image) {
        this.image = image;
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, null);
    }
}
