/*
 * Cell editor for an SvfTable that never shows an editing component and instead turns a click on a
 * cell's text into a model notification. isCellEditable records the mouse point, and
 * getTableCellEditorComponent, which JTable calls afterwards, checks that the point lies in that
 * cell within the default cell width. If it does and the model has a command for the row, the
 * model's listeners are notified with the row and value; null is returned in every case.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

final class SheetCellEditor
        extends DefaultCellEditor
{
    /**
     * Null unless editing was started by a mouse event, in which case no row is notified.
     */
    private Point clickPoint;

    public SheetCellEditor()
    {
        super( new JTextField());
    }

    public final boolean isCellEditable( EventObject eventObject )
    {
        clickPoint = null;
        if( eventObject instanceof MouseEvent )
        {
            MouseEvent me = (MouseEvent)eventObject;
            clickPoint = me.getPoint();
        }
        return super.isCellEditable( eventObject );
    }

    public final boolean stopCellEditing()
    {
        return super.stopCellEditing();
    }

    private boolean isClickOnCellText( JTable table, int row, int column )
    {
        if( clickPoint == null )
            return false;
        int clickedColumn = table.columnAtPoint( clickPoint );
        if( clickedColumn != column )
            return false;
        int clickedRow = table.rowAtPoint( clickPoint );
        if( clickedRow != row )
            return false;
        // Example: left edge 200, width 60; a click at x 250 is 50 in and counts, one at x 270 is
        // 70 in and does not.
        SvfTable svfTable = (SvfTable)table;
        int width = svfTable.getDefaultCellWidth( row, column );
        // clickPoint is in table coordinates, so the cell's left edge is subtracted to compare
        // the offset within the column against the width.
        if( clickPoint.x - table.getCellRect( row, column, true ).x <= width )
            return true;
        return false;
    }

    public final Object getCellEditorValue()
    {
        return null;
    }

    public final Component getTableCellEditorComponent( JTable table, Object obj,
                                                        boolean isSelected, int row,
                                                        int column )
    {
        if( !isClickOnCellText( table, row, column ))
            return null;

        SvfTableModel model = (SvfTableModel)table.getModel();
        if( model.getCommand( row ) == null )
            return null;

        model.notifyListeners( row, obj );
        return null;
    }
}
