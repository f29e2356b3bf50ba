/*
 * Holds the three table columns Nr., Command and Comment, plus one ScanInfo per row for execution
 * responses and three row markers, where -1 means none. Cell values are passed on to each
 * registered SvfEditorPanel through notifyListeners, which calls onRowValueSet with the row and
 * the value.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;
import com.pelvivan.kickelhahn.core.formats.svf.SvfCommand;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model representing the SVF instruction list.
 *
 */

final class SvfTableModel extends DefaultTableModel
{
    private static final String[] COLUMN_NAMES = new String[] {"Nr.", "Command", "Comment"};
    private static final Class[] COLUMN_CLASSES = new Class[] {Integer.class, SvfCommand.class, String.class};

    protected static final Color PASS_COLOR = new Color(204, 255, 153);
    protected static final Color FAIL_COLOR = Color.RED;

    private Vector listeners = new Vector();
    private boolean readOnly = false;
    private int currentRow = -1;
    private int breakRow = -1;
    private int failedRow = -1;
    /**
     * Runs parallel to the rows. setRowCount reallocates it, so any change of row count, clearRows
     * included, drops all stored responses.
     */
    private ScanInfo[] commands = new ScanInfo[0];

    public final int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    public final String getColumnName(int i)
    {
        return COLUMN_NAMES[i];
    }

    public final Class getColumnClass(int i)
    {
        return COLUMN_CLASSES[i];
    }

    public final void setRowCount(int rowCount)
    {
        super.setRowCount(rowCount);
        // Indices given to getCommand and setCommand must lie below the last count passed here.
        commands = new ScanInfo[rowCount];
    }

    public final boolean isCellEditable(int row, int column)
    {
        // In read-only mode only column 0 stays editable; otherwise every cell is editable.
        return isReadOnly() ? (column == 0 ? true : false) : true;
    }

    public final void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public final boolean isReadOnly()
    {
        return this.readOnly;
    }

    public final void addListener(SvfEditorPanel listener)
    {
        listeners.addElement(listener);
    }

    public final void setCurrentRow(int row)
    {
        this.currentRow = row;
    }

    public final int getCurrentRow()
    {
        return currentRow;
    }

    public final void setBreakRow(int row)
    {
        this.breakRow = row;
    }

    public final int getBreakRow()
    {
        return breakRow;
    }

    public final void setFailedRow(int row)
    {
        failedRow = row;
    }

    public final int getFailedRow()
    {
        return failedRow;
    }

    public final ScanInfo getCommand(int row)
    {
        return commands[row];
    }

    public final void setCommand(int row, ScanInfo command)
    {
        commands[row] = command;
    }

    public final void clearCommands()
    {
        // Keeps the array length, unlike setRowCount.
        for (int i = 0; i < commands.length; i++)
        {
            commands[i] = null;
        }
    }

    protected final void clearRows()
    {
        setRowCount(0);
    }

    /**
     * Listeners are called in registration order, and each panel dispatches on the runtime type of
     * column.
     */
    protected final void notifyListeners(int row, Object column)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            SvfEditorPanel listener = (SvfEditorPanel) listeners.elementAt(i);
            listener.onRowValueSet(row, column);
        }
    }
}
