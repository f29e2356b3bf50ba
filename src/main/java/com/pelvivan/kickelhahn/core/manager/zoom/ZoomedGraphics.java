/*
 * Wraps an AWT Graphics so that callers draw in logical coordinates while the delegate receives
 * values multiplied by the zoom factors. Positions go through scaleX and scaleY, widths and
 * heights through scaleSizeX and scaleSizeY, and clip queries are mapped back with the unscale
 * helpers. Fonts are kept twice: the delegate holds a font sized for the device, while scaledFont
 * keeps the logical font that getFont reports. create builds a copy with the same factors and
 * logical font.
 */
package com.pelvivan.kickelhahn.core.manager.zoom;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

public final class ZoomedGraphics extends Graphics {

    // delegate's font size buffer
    private int fontSize = 0;

    // delegate's scale font buffer
    private Font scaledFont = null;

    // delegate graphics instance
    private Graphics delegate;

    // used zoom factor
    private double scaleX;
    private double scaleY;

    private ZoomedGraphics(final Graphics delegate, final double scaleX, final double scaleY) {
        this.delegate = delegate;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        // A non-null delegate must be a Graphics2D, since it is cast below to turn on text and
        // shape antialiasing.
        if (delegate != null) {
            // fontSize is still 0 here, so the delegate font is always resized: 12 points at scale
            // 2 becomes round(11 * 2) + 1 = 23, and at scale 0.5 it becomes round(5.5) + 1 = 7.
            if (fontSize == 0) {
                fontSize = scaleSizeX(delegate.getFont().getSize());
            }

            delegate.setFont(new Font(delegate.getFont().getName(), delegate.getFont().getStyle(), fontSize));

            // apply quality rendering
            ((Graphics2D) delegate).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            ((Graphics2D) delegate).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
    }

    public ZoomedGraphics(final Graphics delegate, final double scale) {
        this(delegate, scale, scale);
    }

    private int scaleX(int value) {
        // Positions are rounded to the nearest pixel, e.g. x = 7 at scale 1.5 gives round(10.5) =
        // 11.
        return (int) Math.round(value * scaleX);
    }

    private int scaleY(int value) {
        return (int) Math.round(value * scaleY);
    }

    private int scaleSizeX(int value) {
        // Scales the span after the first pixel and adds that pixel back, so a size of 1 stays 1
        // at any scale; width 10 at scale 2 gives round(9 * 2) + 1 = 19.
        return (int) Math.round((value - 1) * scaleX) + 1;
    }

    private int scaleSizeY(int value) {
        return (int) Math.round((value - 1) * scaleY) + 1;
    }

    private int unscaleX(int value) {
        // Floors, so a device pixel maps to the logical unit that contains it, e.g. 7 at scale 2
        // gives 3.
        return (int) Math.floor(value / scaleX);
    }

    private int unscaleY(int value) {
        return (int) Math.floor(value / scaleY);
    }

    private int unscaleSizeX(int value) {
        // Inverse of scaleSizeX: 19 at scale 2 gives round(18 / 2) + 1 = 10, restoring the width
        // from the scaleSizeX example.
        return (int) Math.round((value - 1) / scaleX) + 1;
    }

    private int unscaleSizeY(int value) {
        return (int) Math.round((value - 1) / scaleY) + 1;
    }

    public final Graphics create() {
        Graphics copy = delegate.create();
        // The copy's font is read before wrapping because the constructor resizes it again with
        // scaleSizeX; restoring it afterwards keeps it from being scaled twice.
        Font font = copy.getFont();
        ZoomedGraphics zoomed = new ZoomedGraphics(copy, scaleX, scaleY);
        // The copy already holds the scaled font, so it is kept as is.
        copy.setFont(font);
        // Sharing the logical font makes getFont on the copy report this wrapper's font instead of
        // deriving one from the device size.
        zoomed.scaledFont = scaledFont;
        return zoomed;
    }

    public final void translate(final int x, final int y) {
        // The offset is scaled like a position, so later logical coordinates are relative to the
        // new origin in device pixels.
        delegate.translate(scaleX(x), scaleY(y));
    }

    public final Color getColor() {
        return delegate.getColor();
    }

    public final void setColor(final Color c) {
        if (delegate != null) {
            delegate.setColor(c);
        }
    }

    public final void setPaintMode() {
        delegate.setPaintMode();
    }

    public final void setXORMode(final Color c1) {
        delegate.setXORMode(c1);
    }

    // returns proxy-font size
    public final Font getFont() {
        if (delegate == null) {
            return null;
        }

        // Derived once and cached: the device size is divided by the smaller factor, e.g. 23
        // points at scale 2 gives round(11.5) = 12.
        if (scaledFont == null) {
            Font font = delegate.getFont();
            scaledFont = new Font(font.getName(), font.getStyle(), (int) Math
                    .round(font.getSize() / (scaleX < scaleY ? scaleX : scaleY)));
        }

        return scaledFont;
    }

    // setting real font
    public final void setFont(final Font font) {
        // change system font but save proxy-font for wrappers
        scaledFont = font;
        // The delegate gets the size times the smaller factor, e.g. 12 points with scaleX 2 and
        // scaleY 1.5 becomes 18.
        delegate.setFont(new Font(font.getName(), font.getStyle(), (int) Math.round(font.getSize()
                * (scaleX < scaleY ? scaleX : scaleY))));
    }

    public final FontMetrics getFontMetrics(final Font f) {
        if (delegate == null) {
            return null;
        }

        // The font is passed through unchanged, so the metrics describe f at its own size with no
        // zoom applied.
        return delegate.getFontMetrics(f);
    }

    public final Rectangle getClipBounds() {
        // A null result means no clip is set and is passed on; otherwise the device rectangle is
        // converted to logical units in place.
        Rectangle clip = delegate.getClipBounds();
        if (clip == null) {
            return null;
        }

        clip.x = unscaleX(clip.x);
        clip.y = unscaleY(clip.y);
        clip.width = unscaleSizeX(clip.width);
        clip.height = unscaleSizeY(clip.height);

        return clip;
    }

    public final void clipRect(final int x, final int y, final int width, final int height) {
        delegate.clipRect(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
    }

    public final void setClip(final int x, final int y, final int width, final int height) {
        delegate.setClip(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
    }

    public final Shape getClip() {
        Shape s = delegate.getClip();
        // Only the bounding rectangle of the device clip is returned, in logical units, so a
        // non-rectangular clip comes back as its bounds.
        Rectangle bounds = s.getBounds();
        bounds.x = unscaleX(bounds.x);
        bounds.y = unscaleY(bounds.y);
        bounds.width = unscaleSizeX(bounds.width);
        bounds.height = unscaleSizeY(bounds.height);

        return bounds;
    }

    public final void setClip(final Shape clip) {
        // Unlike the int overload, the shape is not scaled and is applied in delegate pixels.
        delegate.setClip(clip);
    }

    public final void copyArea(final int x, final int y, final int width, final int height, final int dx, final int dy) {
        // The shift dx, dy is scaled as a position offset, not as a size.
        delegate.copyArea(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), scaleX(dx), scaleY(dy));
    }

    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        delegate.drawLine(scaleX(x1), scaleY(y1), scaleX(x2), scaleY(y2));
    }

    public final void fillRect(final int x, final int y, final int width, final int height) {
        if (delegate != null) {
            delegate.fillRect(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
        }
    }

    public final void drawRect(final int x, final int y, final int width, final int height) {
        if (delegate != null) {
            delegate.drawRect(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
        }
    }

    public final void clearRect(final int x, final int y, final int width, final int height) {
        if (delegate != null) {
            delegate.clearRect(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
        }
    }

    public final void drawRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        delegate.drawRoundRect(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), scaleSizeX(arcWidth),
                scaleSizeY(arcHeight));
    }

    public final void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        delegate.fillRoundRect(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), scaleSizeX(arcWidth),
                scaleSizeY(arcHeight));
    }

    public final void drawOval(final int x, final int y, final int width, final int height) {
        delegate.drawOval(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
    }

    public final void fillOval(final int x, final int y, final int width, final int height) {
        delegate.fillOval(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height));
    }

    public final void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        // Angles pass through unchanged; only the bounding box is scaled.
        delegate.drawArc(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), startAngle, arcAngle);
    }

    public final void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        delegate.fillArc(scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), startAngle, arcAngle);
    }

    public final void drawPolyline(final int xPoints[], final int yPoints[], final int nPoints) {
        // Scaled points go into new arrays, leaving the caller's arrays untouched; only the first
        // nPoints entries are read.
        int[] x = new int[nPoints];
        int[] y = new int[nPoints];
        for (int i = 0; i < nPoints; i++) {
            x[i] = scaleX(xPoints[i]);
            y[i] = scaleY(yPoints[i]);
        }

        delegate.drawPolyline(x, y, nPoints);
    }

    public final void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
        int[] x = new int[nPoints];
        int[] y = new int[nPoints];
        for (int i = 0; i < nPoints; i++) {
            x[i] = scaleX(xPoints[i]);
            y[i] = scaleY(yPoints[i]);
        }

        delegate.drawPolygon(x, y, nPoints);
    }

    public final void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints) {
        int[] x = new int[nPoints];
        int[] y = new int[nPoints];
        for (int i = 0; i < nPoints; i++) {
            x[i] = scaleX(xPoints[i]);
            y[i] = scaleY(yPoints[i]);
        }

        delegate.fillPolygon(x, y, nPoints);
    }

    public final void drawString(final String str, final int x, final int y) {
        // Only the baseline position is scaled; glyph size comes from the device font set by the
        // constructor or setFont.
        delegate.drawString(str, scaleX(x), scaleY(y));
    }

    public final boolean drawImage(final Image img, final int x, final int y, final ImageObserver observer) {
        // The image's own width and height are treated as logical sizes, so at scale 2 a
        // 10-pixel-wide image is drawn 19 pixels wide.
        return delegate.drawImage(img, scaleX(x), scaleY(y), scaleSizeX(img.getWidth(observer)), scaleSizeY(img
                .getHeight(observer)), observer);
    }

    public final boolean drawImage(final Image img, final int x, final int y, final int width, final int height,
            final ImageObserver observer) {
        return delegate.drawImage(img, scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), observer);
    }

    public final boolean drawImage(final Image img, final int x, final int y, final Color bgcolor, final ImageObserver observer) {
        return delegate.drawImage(img, scaleX(x), scaleY(y), scaleSizeX(img.getWidth(observer)), scaleSizeY(img
                .getHeight(observer)), bgcolor, observer);
    }

    public final boolean drawImage(final Image img, final int x, final int y, final int width, final int height, final Color bgcolor,
            final ImageObserver observer) {
        return delegate.drawImage(img, scaleX(x), scaleY(y), scaleSizeX(width), scaleSizeY(height), bgcolor, observer);
    }

    public final boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1,
            final int sx2, final int sy2, final ImageObserver observer) {
        // Destination corners are scaled as points, while source corners stay unscaled because
        // they address pixels of the image itself.
        return delegate.drawImage(img, scaleX(dx1), scaleY(dy1), scaleX(dx2), scaleY(dy2), sx1, sy1, sx2,
                sy2, observer);
    }

    public final boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1,
            final int sx2, final int sy2, final Color bgcolor, final ImageObserver observer) {
        return delegate.drawImage(img, scaleX(dx1), scaleY(dy1), scaleX(dx2), scaleY(dy2), sx1, sy1, sx2,
                sy2, bgcolor, observer);
    }

    public final void dispose() {
        // Wrappers returned by create hold their own delegate copy and must be disposed
        // separately.
        delegate.dispose();
    }

    public final void drawString(final AttributedCharacterIterator iterator, final int x, final int y) {
        // As with the String overload, only the position is scaled.
        delegate.drawString(iterator, scaleX(x), scaleY(y));
    }
}
