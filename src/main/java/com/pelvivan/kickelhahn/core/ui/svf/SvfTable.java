/*
 * Shows an SVF command sequence in a JTable backed by an SvfTableModel, with a row number column,
 * a command column and a comment column, each class getting its own renderer and editor.
 * loadPattern copies a CommandList into the model. setCurrentRow, setStepRow and setErrorRow move
 * the model's current, break and failed markers, scroll towards the new row and repaint both the
 * old and the new row; -1 stands for no marker.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;
import com.pelvivan.kickelhahn.core.formats.svf.SvfCommand;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

final class SvfTable extends JTable {    

    public SvfTable() {
        super(new SvfTableModel());

        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        
        // JTable picks these renderers and editors by column class, so they apply to the model's
        // Integer, SvfCommand and String columns.
        setDefaultRenderer(Integer.class, new StatusCellRenderer(this));
        setDefaultRenderer(SvfCommand.class, new ButtonCellRenderer(this));
        setDefaultRenderer(String.class, new ButtonCellRenderer(this));

        setDefaultEditor(SvfCommand.class, new CommandInputPanel());
        setDefaultEditor(String.class, new DefaultStatePanel());
        setDefaultEditor(Integer.class, new SheetCellEditor());

        TableColumnModel columnModel = getColumnModel();
        // Sets preferred widths for the first three columns: 20, 400 and 300 pixels.
        columnModel.getColumn(0).setPreferredWidth(20);
        columnModel.getColumn(1).setPreferredWidth(400);
        columnModel.getColumn(2).setPreferredWidth(300);
    }
    
    @Override
    public final SvfTableModel getModel() {
        return (SvfTableModel) super.getModel();
    }

    public final void setTracking(boolean state) {
        getModel().setReadOnly(state);
    }

    public final boolean isTracking() {
        return getModel().isReadOnly();
    }

    public final void loadPattern(CommandList sequence) {
        SvfTableModel model = getModel();
        // All three markers are reset to -1 before the rows are cleared, so none points at a row
        // of the previous sequence.
        getModel().setCurrentRow(-1);
        getModel().setFailedRow(-1);
        getModel().setBreakRow(-1);
        
        model.clearRows();
        
        if (sequence == null) {
            return;
        }

        // One extra row follows the commands: three commands give four rows, with rows 0 to 2
        // numbered 1 to 3 and the last left empty.
        model.setRowCount(sequence.getCount() + 1);
        
        for (int i = 0; i < sequence.getCount(); i++) {
            model.setValueAt(new Integer(i + 1), i, 0);
            model.setValueAt(sequence.getCommand(i), i, 1);
            model.setValueAt(sequence.getText(i), i, 2);
        }
    }

    public final void setCurrentRow(int rowNumber) {
        int selected = getModel().getCurrentRow();

        getModel().setCurrentRow(rowNumber);

        if (rowNumber >= 0) {
            Rectangle visibleRect = getVisibleRect();
            // visibleRows is the number of rows that fit in the view, minus one; with a 200-pixel
            // view and 20-pixel rows it is 9, so an off-screen row 50 scrolls to row 59 and row 50
            // ends near the top.
            int visibleRows = visibleRect.height / getRowHeight() - 1;

            if (!visibleRect.contains(getCellRect(rowNumber, 0, false))) {
                scrollToRow(rowNumber + visibleRows);
            }
        }

        // The previous current row is repainted as well, so its old highlight is cleared.
        repaintRow(selected);
        repaintRow(rowNumber);
    }

    public final void setStepRow(int rowNumber) {
        int targetRow = getModel().getBreakRow();

        getModel().setBreakRow(rowNumber);
        
        scrollToRow(rowNumber);
        
        repaintRow(targetRow);
        repaintRow(rowNumber);
    }

    public final void setErrorRow(int rowNumber) {
        int originalRow = getModel().getFailedRow();
        getModel().setFailedRow(rowNumber);

        scrollToRow(rowNumber);
        repaintRow(originalRow);
        repaintRow(rowNumber);
    }
    
    /**
     * Returns the model's stored result for the row as a ScanInfo.
     */
    public final ScanInfo getResult(int rowNumber) {
        return getModel().getCommand(rowNumber);
    }

    public final void clearResults() {
        getModel().clearCommands();
        repaint();
    }

    public final void selectRow(int rowNumber) {
        scrollToRow(rowNumber);
        getSelectionModel().setSelectionInterval(rowNumber, rowNumber);
    }

    public final void scrollToRow(int rowNumber) {
        if (rowNumber >= 0) {
            scrollRectToVisible(getCellRect(rowNumber, 0, false));
        }
    }

    /**
     * Returns the button width of the cell's renderer, which PositionalCellEditor uses as the
     * marker width; the cell must be drawn by a ButtonCellRenderer.
     */
    protected final int getCellPreferredHeight(int row, int column) {
        ButtonCellRenderer renderer = (ButtonCellRenderer) getCellRenderer(row, column);
        return renderer.getButtonWidth();
    }

    /**
     * Returns the StatusCellRenderer marker width, the same for every row and column.
     */
    protected final int getDefaultCellWidth(int row, int column) {
        getCellRenderer(row, column);
        return StatusCellRenderer.getMarkerWidth();
    }

    
    private void repaintRow(int row) {
        // A negative row means no marker and an empty table has nothing to draw, so both return
        // without repainting.
        if (row < 0) {
            return;
        }

        if (getColumnCount() <= 0) {
            return;
        }

        if (getRowCount() <= 0) {
            return;
        }

        // The union of the first and last cell rectangles spans the full row.
        repaint(getCellRect(row, 0, false).union(
                getCellRect(row, getColumnCount() - 1, false)));
    }
}
