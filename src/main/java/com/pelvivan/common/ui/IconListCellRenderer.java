/*
 * Renders list cells as 80x80 tiles: the value's text sits in an antialiased Arial label below a
 * centered icon, taken from the icons array by cell index. For an index with no icon it builds a
 * fresh antialiased label holding only the text, instead of reusing itself. Selected cells get a
 * light-blue background and an etched border; others get the list's background and a 2-pixel empty
 * border.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public final class IconListCellRenderer extends JLabel implements ListCellRenderer {

    private JLabel textLabel = new AntialiasedLabel();
    private JLabel iconLabel = new JLabel();

    /**
     * Indexed by list position, so it needs at least as many entries as the list has items; each
     * entry must be an ImageIcon or null.
     */
    private Object[] icons;

    public IconListCellRenderer(Object[] icons) {
        super();
        setOpaque(true);
        this.icons = icons;
        
        textLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
        textLabel.setHorizontalAlignment(CENTER);
        textLabel.setVerticalTextPosition(CENTER);
        iconLabel.setHorizontalAlignment(CENTER);
        setLayout(new java.awt.BorderLayout());
        add(iconLabel, BorderLayout.CENTER);
        add(textLabel, BorderLayout.SOUTH);
        
        java.awt.Dimension d = new java.awt.Dimension(80, 80);
        setMinimumSize(d);
        setPreferredSize(d);
        setSize(d);
    }

    public final Component getListCellRendererComponent(
            JList list,
            Object value,            // value to display
            int index,               // cell index
            boolean iss,              // is selected
            boolean chf              // cell has focus?
    ) {
        textLabel.setText(value.toString());
        JLabel l = null;
        // iconLabel is shared across calls and only updated on this branch, which returns this
        // component itself.
        if (icons[index] != null) {
            iconLabel.setIcon((ImageIcon) icons[index]);
        } else {
            // A new label is made per call, so cells without icons show only centered text and
            // ignore iconLabel.
            l = new AntialiasedLabel(value.toString());
            l.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12));
            l.setOpaque(true);
            l.setHorizontalAlignment(CENTER);
            l.setVerticalTextPosition(CENTER);
        }
        if (l == null) {
            l = this;
        }
        if (iss) {
            l.setBackground(new java.awt.Color(193, 210, 238));
            l.setBorder(new EtchedBorder());
        } else {
            l.setBackground(list.getBackground());
            l.setBorder(new EmptyBorder(2, 2, 2, 2));
        }
        l.setEnabled(list.isEnabled());
        return l;
    }
}
