/*
 * Single-selection list whose cells are drawn by an IconListCellRenderer built from the icons
 * array, left-aligned for box layouts.
 */
package com.pelvivan.common.ui;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public final class DecoratedList extends JList {
    public DecoratedList(Object[] entries, Object[] icons) {
        super(entries);

        setBounds(10, 10, 10, 10);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new IconListCellRenderer(icons));
        setAlignmentX(0f);
    }
}
