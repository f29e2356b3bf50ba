package com.pelvivan.kickelhahn.core.ui.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A focusable row of bits, each in its own cell with its label written upwards above it.
 * Positions count from the left like the characters of {@link #getBits()}, so the rightmost cell
 * is bit 0. Clicking a cell toggles that bit.
 */
public class BitField extends JComponent {

    /**
     * Each cell is 16 by 18 px, with a 48 px band above it for the rotated label.
     */
    private static final int CELL_WIDTH = 16;
    private static final int CELL_HEIGHT = 18;
    private static final int LABEL_HEIGHT = 48;
    private static final Color ONE_COLOR = new Color(255, 220, 180);

    /**
     * Each bit is one character; only '1' counts as set, and any other character is drawn as it is
     * on the plain background.
     */
    private char[] bits = new char[0];
    private String[] labels = new String[0];

    public BitField() {
        setOpaque(true);
        setFocusable(true);
        setBackground(Color.white);
        setForeground(Color.black);
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // An empty tool tip registers the field with the tool tip manager, which then asks
        // getToolTipText(MouseEvent) for the label of the cell under the mouse.
        setToolTipText("");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the left button toggles; other buttons leave the bits as they are.
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // Focus is taken before toggling, so the blue focus frame shows at once.
                requestFocusInWindow();
                int index = indexAt(e.getX());
                if (index >= 0) {
                    // '1' becomes '0', and any other character becomes '1'.
                    setBit(index, bits[index] != '1');
                }
            }
        });
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The focus frame is drawn only while focused, so both changes need a repaint.
                repaint();
            }

            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }

    /**
     * Replaces all bits; the field takes as many cells as the string has characters.
     */
    public void setBits(String value) {
        // Revalidates because the preferred width depends on the bit count: "1010" gives 4 cells,
        // 64 px plus insets.
        bits = value.toCharArray();
        revalidate();
        repaint();
    }

    public String getBits() {
        return new String(bits);
    }

    public int getBitCount() {
        return bits.length;
    }

    /**
     * Sets the bit at a position counted from the left, as in {@link #getBits()}.
     */
    public void setBit(int index, boolean value) {
        // index must be from 0 to getBitCount() - 1; otherwise the array access throws.
        bits[index] = value ? '1' : '0';
        repaint();
    }

    /**
     * Labels go to the cells from the left; cells beyond the last label have none.
     */
    public void setLabels(String[] labels) {
        // The array is kept, not copied, so later changes to it show at the next paint.
        this.labels = labels == null ? new String[0] : labels;
        repaint();
    }

    /**
     * The cell under x, or -1 when x is outside the cells.
     */
    private int indexAt(int x) {
        // With a 1 px left inset, x = 33 gives offset 32 and cell 2.
        int offset = x - getInsets().left;
        if (offset < 0) {
            return -1;
        }
        int index = offset / CELL_WIDTH;
        return index < bits.length ? index : -1;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int index = indexAt(e.getX());
        // Cells past the last label have no tool tip.
        if (index < 0 || index >= labels.length) {
            return null;
        }
        return labels[index];
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Insets insets = getInsets();
        // An empty field still reserves one cell. Eight bits with the 1 px border give 130 by 68
        // px.
        return new Dimension(insets.left + insets.right + Math.max(1, bits.length) * CELL_WIDTH,
                insets.top + insets.bottom + LABEL_HEIGHT + CELL_HEIGHT);
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet()) {
            return super.getMinimumSize();
        }
        // The minimum equals the preferred size, so layouts cannot squeeze the cells.
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        g.setColor(getBackground());
        // The whole area is filled because the component declares itself opaque.
        g.fillRect(0, 0, getWidth(), getHeight());

        FontMetrics metrics = g.getFontMetrics(getFont());
        int cellTop = insets.top + LABEL_HEIGHT;
        for (int i = 0; i < bits.length; i++) {
            int x = insets.left + i * CELL_WIDTH;

            // Label, written upwards from just above the cell and clipped to the label area
            if (i < labels.length && labels[i] != null) {
                // The child graphics is clipped to this cell's label band, so long labels are cut
                // off rather than overlapping their neighbours.
                Graphics2D label = (Graphics2D) g.create(x, insets.top, CELL_WIDTH, LABEL_HEIGHT);
                label.setColor(getForeground());
                label.setFont(getFont().deriveFont(10f));
                // Moves to the bottom right of the band and turns 90 degrees anticlockwise, so the
                // text runs upwards with its baseline near the right edge.
                label.translate(CELL_WIDTH - label.getFontMetrics().getDescent() - 3, LABEL_HEIGHT - 2);
                label.rotate(-Math.PI / 2);
                label.drawString(labels[i], 0, 0);
                label.dispose();
            }

            // Cell with its value
            g.setColor(bits[i] == '1' ? ONE_COLOR : getBackground());
            g.fillRect(x, cellTop, CELL_WIDTH, CELL_HEIGHT);
            g.setColor(Color.gray);
            // Width and height minus one keep the outline inside the cell.
            g.drawRect(x, cellTop, CELL_WIDTH - 1, CELL_HEIGHT - 1);
            g.setColor(getForeground());
            g.setFont(getFont());
            String text = String.valueOf(bits[i]);
            // Centres the digit across the cell and puts the baseline so that the glyph sits
            // midway between the top and bottom of the cell.
            g.drawString(text, x + (CELL_WIDTH - metrics.stringWidth(text)) / 2,
                    cellTop + (CELL_HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2);
        }

        if (isFocusOwner() && bits.length > 0) {
            g.setColor(Color.blue);
            // The frame sits one pixel outside the cells on every side.
            g.drawRect(insets.left - 1, cellTop - 1, bits.length * CELL_WIDTH + 1, CELL_HEIGHT + 1);
        }
    }
}
