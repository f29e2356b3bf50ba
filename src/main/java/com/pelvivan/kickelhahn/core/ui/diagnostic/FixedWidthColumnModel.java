package com.pelvivan.kickelhahn.core.ui.diagnostic;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public final class FixedWidthColumnModel extends DefaultTableColumnModel {
    @Override
    public final void addColumn(TableColumn tableColumn) {
        // resize column to fit text size
        tableColumn.sizeWidthToFit();
        // set new value for width and preferred width
        int minWidth = tableColumn.getMinWidth();
        tableColumn.setWidth(minWidth);
        tableColumn.setPreferredWidth(minWidth);

        tableColumn.setResizable(false);

        super.addColumn(tableColumn);
    }
}
