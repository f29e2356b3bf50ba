/*
 * A text-field cell editor for the SVF table that uses the mouse position to decide whether a
 * click starts editing or acts as a click on the marker at the cell's right end. isCellEditable
 * records the point of the triggering mouse event, and getTableCellEditorComponent then checks
 * that point against the cell. Subclasses convert the typed text through parseValue, and
 * stopCellEditing keeps the editor open while that conversion gives null.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

abstract class PositionalCellEditor extends DefaultCellEditor {

    protected JTextField editorField;

    private Point clickPoint;
    private Object editedValue;

    public PositionalCellEditor() {
        super(new JTextField());
        editorField = (JTextField) getComponent();
        editorField.setBorder(BorderFactory.createLineBorder(Color.black));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField c = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        c.setText(value != null ? value.toString() : "");

        // A click on the marker strip returns no editor; on a selected row the model's listeners
        // are told the row and value instead.
        if (isClickWithinCell(table, row, column)) {
            if (!isSelected) {
                return null;
            } else {
                ((SvfTableModel) table.getModel()).notifyListeners(row, value);
                return null;
            }
        }

        return c;
    }

    @Override
    public Object getCellEditorValue() {
        return editedValue;
    }

    @Override
    public boolean stopCellEditing() {
        // A null from parseValue refuses the stop, so editing continues; the base parseValue
        // returns the text itself.
        editedValue = parseValue(editorField.getText());
        if (editedValue == null) {
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // Keyboard or programmatic starts store null, which isClickWithinCell treats as a click
        // outside the marker.
        clickPoint = (event instanceof MouseEvent) ? ((MouseEvent) event).getPoint() : null;
        return super.isCellEditable(event);
    }

    protected Object parseValue(String text) {
        return text;
    }

    private boolean isClickWithinCell(JTable table, int clickRow, int clickColumn) {
        if (clickPoint == null) {
            return false;
        }
        
        if (table.columnAtPoint(clickPoint) != clickColumn) {
            return false;
        }
        
        if (table.rowAtPoint(clickPoint) != clickRow) {
            return false;
        }

        // Summing widths of columns 0 through clickColumn gives the cell's right edge; with widths
        // 20 and 400, column 1 ends at 420.
        int startX = 0;
        for (int col = 0; col <= clickColumn; col++) {
            startX += table.getColumnModel().getColumn(col).getWidth();
        }
        
        // The marker width is the button width of the cell's renderer, reached through SvfTable,
        // so the table must be an SvfTable.
        int markerWidth = ((SvfTable) table).getCellPreferredHeight(clickRow, clickColumn);
        
        // Continuing the example, a click at x 400 lies 20 pixels from the edge and counts as
        // within the marker when the button width is at least 20.
        if (startX - clickPoint.x > markerWidth) {
            return false;
        }

        return true;
    }
}
