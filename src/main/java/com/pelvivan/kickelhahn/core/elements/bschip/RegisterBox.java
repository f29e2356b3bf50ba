/*
 * Draws one register cell as a 20 px row, or two stacked rows when dual-line, placed at the host
 * chip's location plus a fixed offset. Its top row shows the shifting value, or the preview text
 * while selected, and its bottom row shows the committed value. Cells are chained through the
 * listener field, so a translate call enters at one cell and each shifted-out character moves on
 * to the next. update and advance travel down the same chain, and each cell repaints its own area
 * before it passes the call on.
 */
package com.pelvivan.kickelhahn.core.elements.bschip;

import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.elements.board.BoardItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One register cell drawn on the board. It holds a shifting value and a committed value, and
 * forwards each shift, capture and latch to the next listener in the chain.
 */
public final class RegisterBox implements ScanCellListener, BoardItem {

    /**
     * Supplies the location the offsets are added to, and the board used for visibility, zoom,
     * repaint and highlighting.
     */
    private BoundaryScanChip host;

    private String name;

    private boolean hexDisplay;

    private boolean dualLine;

    /**
     * Offsets are unzoomed and relative to the host location; draw adds them to
     * host.getLocation().
     */
    public int offsetX;

    public int offsetY;

    private int width;

    private ScanCellListener listener;

    /**
     * translate prepends one character and drops one, so the length set at construction is kept.
     */
    private String value;

    private String committedValue;

    private boolean selected;

    /**
     * Drawn in the top row in place of value, but only while selected and not in hex display.
     */
    private String previewText = "";

    private String defaultText = "";

    /**
     * Both fonts are derived lazily from the font of the first Graphics passed to draw, and are
     * then reused.
     */
    private Font boldFont;

    private Font plainFont;

    /**
     * The constructor's size argument, reported as is by getLength.
     */
    private int maxLength = 1;

    private boolean highlighted = false;


    /**
     * The shifting, committed and preview strings all start as the given value.
     */
    public RegisterBox(BoundaryScanChip host, String name, String value, boolean hex, boolean dual, int x, int y, int width, int size) {
        this.host = host;
        this.name = name;
        this.hexDisplay = hex;
        this.dualLine = dual;
        this.offsetX = x;
        this.offsetY = y;
        this.width = width;
        this.maxLength = size;
        // Only these two cells keep a default, so update() restores a value for them alone.
        if (name.equals("Idcode") || name.equals("Usercode")) {
            this.defaultText = value;
        }
        this.value = value;
        this.committedValue = this.value;
        this.previewText = this.value;
    }

    public final void draw(Graphics g) {

        if (g == null || !host.getBoard().isVisible() || host.getBoard().getIgnoreRepaint()) return;
        // Skips the work when the clip area does not touch this cell's padded hit area.
        if (g.getClipBounds() != null && !g.getClipBounds().intersects(getHitArea())) return;

        if (boldFont == null) boldFont = g.getFont().deriveFont(Font.BOLD);
        if (plainFont == null) plainFont = g.getFont().deriveFont(Font.PLAIN);

        int w;
        int h;

        String tempValue = value;
        String tempCommittedValue = committedValue;

        if (this.hexDisplay) {
            // Unknown 'X' bits are drawn as zero, so a value of 1X1 is converted as 101 and shown
            // with an h suffix.
            tempValue = TextUtils.binaryToHex(value.replace('X', '0')).toUpperCase() + "h";
            tempCommittedValue = TextUtils.binaryToHex(committedValue.replace('X', '0')).toUpperCase() + "h";
        } else if (selected) {
            tempValue = this.previewText;
        }

        if (selected) {
            g.setColor(Color.white);
            g.setFont(boldFont);
        } else {
            g.setColor(CoreConstants.COLOR_PEACH);
            g.setFont(plainFont);
        }
        g.fillRect(this.offsetX + host.getLocation().x, this.offsetY + host.getLocation().y, this.width, 20);

        if (this.highlighted) {
            // The highlight is painted after the fill but before the border and text, so it sits
            // underneath them.
            host.getBoard().highlightCell(this, g);
        }

        g.setColor(Color.black);
        g.drawRect(offsetX + host.getLocation().x, offsetY + host.getLocation().y, width, 20);

        w = g.getFontMetrics().stringWidth(tempValue);
        h = g.getFontMetrics().getHeight();
        // The text is centred: with width 60 and text width 20 it starts 20 px in, and the
        // baseline is a third of the font height below the row's middle.
        g.drawString(tempValue, offsetX + host.getLocation().x + Math.round((float) (width - w) / 2), offsetY + host.getLocation().y + (h / 3) + 10);

        // The second row sits 20 px lower and always uses the plain font, even while the cell is
        // selected.
        if (dualLine) {
            g.setColor(CoreConstants.COLOR_MINT);
            g.fillRect(offsetX + host.getLocation().x, offsetY + 20 + host.getLocation().y, width, 20);
            g.setColor(Color.black);
            g.drawRect(offsetX + host.getLocation().x, offsetY + 20 + host.getLocation().y, width, 20);

            g.setFont(plainFont);

            w = g.getFontMetrics().stringWidth(tempCommittedValue);
            h = g.getFontMetrics().getHeight();
            g.drawString(tempCommittedValue, host.getLocation().x + offsetX + Math.round((float) (width - w) / 2), offsetY + host.getLocation().y + 30 + (h / 3));
        }

    }

    private void refresh() {
        host.getBoard().repaint(getHitArea());
    }

    // Shifts the character in at the front and returns the one shifted out at the end.
    public final char translate(char value) {
        // For example, with value "101", translate('0') builds "0101", returns '1' and leaves
        // "010".
        this.value = value + this.value;
        char tempValue = this.value.charAt(this.value.length() - 1);
        this.value = this.value.substring(0, this.value.length() - 1);
        refresh();
        // The return value of the next listener is ignored; only this cell's dropped character is
        // returned to the caller.
        if (listener != null) listener.translate(tempValue);
        return tempValue;
    }

    public final void update() {
        // Cells without a default keep their current value, but the listener is still updated.
        if (!this.defaultText.equals("")) this.value = defaultText;
        refresh();
        if (listener != null) listener.update();
    }

    public final void advance() {
        // Latches whatever the shifts have left in value; the second row shows it after the
        // refresh.
        this.committedValue = this.value;
        refresh();
        if (listener != null) listener.advance();

    }

    public final String getValue() {
        return value;
    }

    /**
     * The setters below do not repaint; only setSelection and the shift/update/advance calls do.
     */
    public final void setValue(String value) {
        this.value = value;
    }

    public final String getCode() {
        return committedValue;
    }

    /**
     * Despite its name this overwrites only the committed value; defaultText, which update
     * restores, is left unchanged.
     */
    public final void setDefault(String committedValue) {
        this.committedValue = committedValue;
    }

    public final String getName() {
        return name;
    }

    public final int getHeight() {
        // Scaled by zoom and truncated, so a dual-line cell at zoom 1.5 reports 60.
        return new Double(((dualLine) ? 40 : 20) * host.getBoard().getZoom()).intValue();
    }

    public final int getWidth() {
        return new Double(width * host.getBoard().getZoom()).intValue();
    }

    public final int getX() {
        // Uses host.getLocation() plus the offset, times zoom, truncated toward zero.
        return new Double((this.offsetX + host.getLocation().x) * host.getBoard().getZoom()).intValue();
    }

    public final int getY() {
        return new Double((this.offsetY + host.getLocation().y) * host.getBoard().getZoom()).intValue();
    }

    /**
     * Switches draw to the white bold style and the preview text; the change shows only on the
     * next repaint.
     */
    public final void setEnabled(boolean selected) {
        this.selected = selected;
    }

    public final void setSelection(String previewText) {
        this.previewText = previewText;
        refresh();
    }

    public final String getPreviewText() {
        return previewText;
    }

    public final int getLength() {
        return maxLength;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final Rectangle getSelectionBounds() {
        // Unzoomed and taken from host.getX()/getY(), unlike getX/getY, which apply zoom.
        return new Rectangle(offsetX + host.getX(), offsetY + host.getY(), width, 20 + (dualLine ? 20 : 0));
    }

    private Rectangle getHitArea() {
        // Pads the cell by 5 px on each side: a 60 px single-line cell gives a 70 by 40 area, and
        // a dual-line one a 70 by 50 area.
        return new Rectangle(offsetX + host.getX() - 5, offsetY + host.getY() - 5, width + 10, 20 + (dualLine ? 20 : 10) + 10);
    }

}
