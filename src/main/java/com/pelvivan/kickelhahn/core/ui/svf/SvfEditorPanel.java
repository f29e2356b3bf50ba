/*
 * Shows an SVF command sequence in a table and writes single-row table edits back into the
 * sequence. After every change it revalidates, so the run, step and run-to controls are enabled
 * only for a non-empty, valid sequence. A popup menu adds, inserts and removes commands, and
 * editing dialogs open through onRowValueSet, which the table model calls with a row and its cell
 * value. Execution is driven by an SvfExecutor that exists only between startExecution and
 * stopExecution. The executor reports each command back through onCommandExecuted, and the panel
 * shows progress, the current row and errors, and tells its execution listeners when a run pauses
 * or stops.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.EndStateCommand;
import com.pelvivan.kickelhahn.core.formats.svf.RunTestCommand;
import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;
import com.pelvivan.kickelhahn.core.formats.svf.StateCommand;
import com.pelvivan.kickelhahn.core.formats.svf.SvfCommand;
import com.pelvivan.kickelhahn.core.formats.svf.SvfException;
import com.pelvivan.kickelhahn.core.formats.svf.SvfExecutor;
import com.pelvivan.kickelhahn.core.formats.svf.TapCommand;
import com.pelvivan.kickelhahn.core.formats.svf.TdiException;
import com.pelvivan.kickelhahn.core.formats.svf.TrstCommand;
import com.pelvivan.kickelhahn.core.formats.svf.TrstMode;
import com.pelvivan.kickelhahn.core.manager.exec.ExecutionListener;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The SVF command table editor panel. Also manages the popup menu and the
 * execution of the command sequence.
 *
 */
public final class SvfEditorPanel extends JPanel implements MouseListener, ActionListener, TableModelListener
{
    private JMenuItem addItem;
    private JMenuItem insertItem;
    private JMenuItem removeItem;
    private JMenuItem runToItem;
    private JMenuItem generateItem;

    /**
     * True while reloadTable fills the table, so that the model events this causes are not copied
     * back into the sequence.
     */
    private boolean ignoreEvents = false;

    private JPopupMenu contextMenu;

    /**
     * Must be set through setSequence before refresh or any edit, since those read its count.
     */
    private CommandList sequence = null;
    /**
     * Non-null exactly while an execution is active; isExecuting tests this.
     */
    private SvfExecutor executor = null;

    private SvfTable table;
    private ProgressDialog runDialog;
    private JFrame owner;
    private MainFrame mainWindow;

    private Vector changeListeners = new Vector();
    private Vector executionListeners = new Vector();

    private SvfEditor controller;
    /**
     * Set only by createResetSequence and cleared by every resetState, so any later edit or reload
     * makes it false again.
     */
    private boolean generated = false;

    /**
     * Creates a new empty editor panel.
     */
    public SvfEditorPanel()
    {
        // Without a controller no execution can start, and the run and step buttons are never
        // touched.
        this(null, null);
    }

    /**
     * Creates a new SVF editor panel.
     *
     * @param app the main window, may be null
     * @param controller the controller
     */
    public SvfEditorPanel(MainFrame app, SvfEditor controller)
    {
        // owner stays null without a main window, and it must be set before initLayout, which
        // hands it to the progress dialog.
        if (app != null)
            owner = app.getOwnerFrame();
        this.mainWindow = app;
        this.controller = controller;
        initLayout();
    }

    public final void addExecutionListener(ExecutionListener l)
    {
        executionListeners.add(l);
    }

    public final void addChangeListener(ChangeListener l)
    {
        changeListeners.add(l);
    }

    public final void onRowValueSet(int row, Object column)
    {
        // Dispatches on the runtime type of the cell value. TapCommand is tested before
        // SvfCommand, so a value that is both opens the CommandEditor rather than the parameter
        // dialog.
        if (column instanceof TapCommand)
        {
            executeCommand(row);
        }
        else if (column instanceof SvfCommand)
        {
            editCommandValue(row);
        }
        else if (column instanceof String)
        {
            editComment(row);
        }
        else if (column instanceof Integer)
        {
            editIntegerValue(row);
        }
    }

    /**
     * Returns the list of instructions in this SVF file.
     *
     * @return the current command sequence
     */
    public final CommandList getSequence()
    {
        return sequence;
    }

    /**
     * Sets the list of instructions for this SVF file.
     *
     * @param sequence the sequence to set
     */
    public final void setSequence(CommandList sequence)
    {
        // A running executor would still hold the old sequence, so it is stopped before the swap.
        if (isExecuting())
            stopExecution();

        this.sequence = sequence;
        table.scrollToRow(0);
        refresh();
    }

    private boolean isTableReadOnly()
    {
        return table.isTracking();
    }

    protected final void setTableReadOnly(boolean readonly)
    {
        table.setTracking(readonly);
    }

    /**
     * Appends the initial TAP reset commands to the sequence.
     */
    public final void createResetSequence()
    {
        if (isExecuting())
            stopExecution();

        // Appends to whatever the sequence already holds; the comment is always written to row 0,
        // the first command of the whole sequence.
        sequence.addCommand(new TrstCommand(TrstMode.OFF));
        sequence.addCommand(new EndStateCommand(TapState.IDLE, true));
        sequence.addCommand(new EndStateCommand(TapState.IDLE, false));
        sequence.addCommand(new StateCommand(new TapState[] {TapState.RESET}, TapState.IDLE));
        sequence.setText(0, "SVF Generator: Trainer 1149 by Example Works");
        refresh();
        table.scrollToRow(table.getRowCount() - 1);

        // refresh has just cleared generated, so the flag is set afterwards, and only when the
        // sequence was empty before and now holds exactly the four reset commands.
        if (sequence.getCount() == 4)
            generated = true;
    }

    /**
     * Checks if the sequence has been generated.
     *
     * @return <code>true</code> if the sequence has been generated, <code>false</code> otherwise
     */
    public final boolean isGenerated()
    {
        return generated;
    }

    private void createPopupMenu()
    {
        contextMenu = new JPopupMenu();

        generateItem = new JMenuItem("Generate test vectors...");
        generateItem.setEnabled(false);
        addItem = new JMenuItem("Add command...");
        insertItem = new JMenuItem("Insert command...");
        removeItem = new JMenuItem("Remove command(s)");
        runToItem = new JMenuItem("Run to line");

        generateItem.addActionListener(this);
        addItem.addActionListener(this);
        insertItem.addActionListener(this);
        removeItem.addActionListener(this);
        runToItem.addActionListener(this);

        contextMenu.add(generateItem);
        contextMenu.addSeparator();
        contextMenu.add(addItem);
        contextMenu.add(insertItem);
        contextMenu.add(removeItem);
        contextMenu.addSeparator();
        contextMenu.add(runToItem);

        table.add(contextMenu);
        table.addMouseListener(this);
        table.getTableHeader().addMouseListener(this);
        // The viewport also gets the listener, so a right-click on the empty area below the rows
        // opens the menu; getParent is non-null only because initLayout puts the table into the
        // scroll pane first.
        table.getParent().addMouseListener(this);
    }

    private void initLayout()
    {
        setLayout(new BorderLayout(1, 1));
        table = new SvfTable();
        table.getModel().addListener(this);
        // The panel listens twice: as the model's own listener for cell-value callbacks, and as a
        // TableModelListener for edits that must be copied into the sequence.
        table.getModel().addTableModelListener(this);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(table);
        add(scrollPane, BorderLayout.CENTER);
        // Must follow setViewportView, because the popup setup reads the table's parent.
        createPopupMenu();
        runDialog = new ProgressDialog(owner, mainWindow);
        // Controls start disabled until a non-empty sequence passes validation.
        setControlsEnabled(false);
    }

    private boolean isExecuting()
    {
        return executor != null ? true : false;
    }

    // start new execution
    private boolean startExecution()
    {
        // Returns true only when a new executor was created here.
        if (isExecuting())
            return false;

        // The controller can refuse, for example when another execution is active, and then
        // nothing is created. The standalone panel has no controller and does not execute.
        if (controller == null || !controller.setExecuting(true))
            return false;

        // The panel itself is passed as the callback target, so results come back through
        // onCommandExecuted and setExecutingRow.
        executor = new SvfExecutor(sequence, TapManager.getInstance(), this);
        executor.setTrstAvailable(true);
        controller.getStopButton().setEnabled(true);
        // Old results and the error marker are cleared before start, so the table shows only this
        // run.
        table.clearResults();
        table.setErrorRow(-1);
        executor.start();
        refreshCursor();
        repaint();
        return true;
    }

    /**
     * Halts SVF execution and restores the table state.
     */
    public final void stopExecution()
    {
        if (executor == null)
            return;

        // Only a busy executor is halted; an idle one has already finished.
        if (!executor.isIdle())
            executor.halt();
        runDialog.setVisible(false);

        if (executor.hasError())
            showError(executor.getError());

        setControlsEnabled(true);
        // controller needs no check here, because an executor exists only when startExecution
        // found a controller.
        controller.getStopButton().setEnabled(false);
        controller.setExecuting(false);
        table.setCurrentRow(-1);

        if (executor.hasError())
            table.scrollToRow(table.getModel().getFailedRow());
        // The executor is dropped before listeners are told, so isExecuting is already false when
        // they run.
        executor = null;
        repaint();
        fireExecutionStopped();
    }

    // HIGHLIGHTING FOR A STEPPED STATE

    private void refreshCursor()
    {
        boolean skipped = executor.isPaused();
        int cursorPosition = executor.getPosition();

        // The current-row marker moves only while the executor is paused; progress is updated in
        // both cases.
        highlightRow(cursorPosition, !skipped);
    }

    private void highlightRow(int position, boolean breakpoint)
    {
        if (!breakpoint)
            table.setCurrentRow(position);
        runDialog.setProgress(position);
    }

    // TABLE LOADING //

    private void reloadTable()
    {
        ignoreEvents = true;
        table.loadPattern(this.sequence);
        ignoreEvents = false;
    }

    /**
     * Reloads the sequence and updates the table presentation.
     */
    public final void refresh()
    {
        reloadTable();
        resetState();
    }

    private void resetState()
    {
        this.generated = false;
        table.clearResults();
        fireChangeEvent();
        verifySequence();
    }

    /**
     * Steps through SVF sequence
     */
    public final void stepExecution()
    {
        // The first call only starts an execution and returns. Later calls, while that execution
        // is active, advance it by one command.
        if (startExecution())
            return;

        if (!isExecuting())
            return;

        setControlsEnabled(false);
        controller.getStopButton().setEnabled(false);
        // step a single vector
        executor.stepBy(1);
        // Gives the step about half a second to finish before deciding whether to show the
        // progress dialog.
        waitForStep();

        if (!executor.isIdle() && !executor.isPaused())
        {
            // The dialog appears only when the step is still running after the wait.
            runDialog.showIndeterminate();
            runDialog.setVisible(true);
        }

        // If the step is still running after the dialog has been shown, it is halted.
        if (!executor.isIdle() && !executor.isPaused())
        {
            executor.halt();
        }

        // An idle executor has reached the end, which ends the execution; otherwise the run stays
        // paused and can be stopped or stepped again.
        if (executor.isIdle())
            stopExecution();
        else
        {
            controller.getStopButton().setEnabled(true);
            fireExecutionPaused();
        }
    }

    /**
     * Runs the sequence up to the given line number, or to its end if the
     * line is negative.
     */
    public final void runFrom(int line)
    {
        // The result is ignored, so an execution already in progress is continued from its current
        // position.
        startExecution();
        if (!isExecuting())
            return;

        setControlsEnabled(false);
        runDialog.setTotal(line < 0 ? sequence.getCount() : line + 1);
        controller.getStopButton().setEnabled(false);
        this.executor.runUntil(line);
        waitForStep();

        if (!executor.isIdle() && !executor.isPaused())
        {
            runDialog.setVisible(true);
        }
        if (!executor.isIdle() && !executor.isPaused())
        {
            executor.halt();
        }
        if (executor.isIdle())
            stopExecution();
        else
        {
            controller.getStopButton().setEnabled(true);
            fireExecutionPaused();
        }
    }

    private void waitForStep()
    {
        // Polls at most ten times at 50 ms, about 0.5 s in all. An interrupt ends the wait early,
        // and returning does not tell whether the executor paused.
        for (int i = 0; i < 10; i++)
        {
            if (executor.isPaused())
                break;
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ie)
            {
                break;
            }
        }
    }

    // EVENT HANDLING //

    public final void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source.equals(addItem))
        {
            insertCommand(-1);
        }
        else if (source.equals(insertItem))
        {
            insertCommand(table.getSelectedRow());
        }
        else if (source.equals(removeItem))
        {
            removeRows(table.getSelectedRows());
        }
        else if (source.equals(generateItem))
        {
            generateVectors();
        }
        else if (source == runToItem)
        {
            // Runs to the row before the selected one: with row 5 selected, runFrom(4) sets a
            // progress total of 5.
            runFrom(table.getSelectedRow() - 1);
        }
    }

    public final void mouseClicked(MouseEvent event)
    {
    }

    public final void mouseEntered(MouseEvent event)
    {
    }

    public final void mouseExited(MouseEvent event)
    {
    }

    public final void mousePressed(MouseEvent event)
    {
        showPopupIfTriggered(event);
    }

    public final void mouseReleased(MouseEvent event)
    {
        showPopupIfTriggered(event);
    }


    public final void tableChanged(TableModelEvent e)
    {
        if (ignoreEvents)
            return;

        // Only single-row UPDATE events describe a cell edit; inserts, deletes and multi-row
        // updates are ignored.
        if (e.getType() != TableModelEvent.UPDATE)
            return;

        if (e.getFirstRow() != e.getLastRow())
            return;

        int index = e.getFirstRow();
        // Column 1 holds the command and column 2 the comment.
        SvfCommand cmd = (SvfCommand) table.getModel().getValueAt(index, 1);
        // A row at or past the end of the sequence is a new row typed into the table. It is
        // appended, the table is reloaded, and its last row is selected.
        if (index >= sequence.getCount())
        {
            sequence.addCommand(cmd);
            reloadTable();
            table.selectRow(table.getRowCount() - 1);
        }
        else
            sequence.setCommand(index, cmd);
        sequence.setText(index, (String) table.getModel().getValueAt(index, 2));
        // Any edit clears the results and triggers revalidation.
        resetState();
    }

    // OUTSIDE AND BACK //

    public final void onCommandExecuted(ScanInfo response, int position, boolean halted)
    {
        // Called by the executor after each command. The response is stored per row in the model,
        // where the result dialog later reads it.
        refreshCursor();
        fireCommandResult(response);
        table.getModel().setCommand(position, response);

        // A response that is not all zero differs from the expected value; with stop-on-errors
        // set, the run is halted and the command is reported.
        if ( response != null && !response.isAllZero() && controller.isStopOnErrors() )
        {
            executor.halt();
            JOptionPane.showMessageDialog(owner,
                "The response obtained after execution\n" +
                "of the following command is not equal to expected:\n\n" +
                sequence.getCommand(position),
                "Execution of command failed",
                JOptionPane.ERROR_MESSAGE);
            runDialog.setVisible(false);
            return;
        }

        // Without a halt the run has ended, so the dialog closes and the controls are enabled
        // again.
        if (!halted)
        {
            runDialog.setVisible(false);
            setControlsEnabled(true);
            repaint();
        }
    }

    public final void setExecutingRow(int row)
    {
        // Marks the row given by the executor as the error row.
        table.setErrorRow(row);
        runDialog.setVisible(false);
    }

    /**
     * Returns the command table.
     */
    protected final SvfTable getTable()
    {
        return table;
    }

    // INTERACT/EDITING HANDLERS //

    private boolean executeCommand(int row)
    {
        // Returns whether the dialog was confirmed, and only a confirmed edit reloads the table.
        CommandEditor editor = new CommandEditor();
        editor.edit(sequence, row);
        if (!editor.isConfirmed())
            return false;
        refresh();
        return editor.isConfirmed();
    }

    private void editComment(int row)
    {
        CommentDialog dialog = new CommentDialog();
        dialog.showComment(sequence, row, true);
        if (!dialog.isConfirmed())
            return;
        refresh();
    }

    private void editCommandValue(int row)
    {
        CommandParamsDialog dialog = new CommandParamsDialog();
        dialog.edit(sequence, row, true);
        if (!dialog.isConfirmed())
            return;
        refresh();
    }

    private void editIntegerValue(int row)
    {
        ShiftResultsDialog dialog = new ShiftResultsDialog(mainWindow.getOwnerFrame());
        // Shows the response that onCommandExecuted stored for this row.
        dialog.showResult(table.getResult(row));
    }

    private void generateVectors()
    {
        GenerateVectorsDialog dialog = new GenerateVectorsDialog();
        dialog.showDialog();
        if (dialog.isConfirmed())
        {
            // The generated sequence replaces the current one, which also stops any execution.
            setSequence(dialog.buildGenerator().build());
        }
    }

    private void showPopupIfTriggered(MouseEvent e)
    {
        // Popups are ignored until a sequence exists.
        if (!e.isPopupTrigger() || sequence == null)
            return;

        // rowAtPoint gives -1 outside any row, as on the header or the empty viewport, and that
        // disables insert and remove.
        int index = table.rowAtPoint(e.getPoint());
        if (!table.isRowSelected(index))
            table.selectRow(index);

        boolean tracking = isTableReadOnly();
        addItem.setEnabled(!tracking);
        insertItem.setEnabled(!tracking && index >= 0);
        removeItem.setEnabled(!tracking && index >= 0);
        generateItem.setEnabled(!tracking);
        generateItem.setEnabled(false);
        // While executing, run-to is allowed only for rows after the executor's position, and
        // never for row 0.
        boolean beyond = !isExecuting() || index > executor.getPosition();
        runToItem.setEnabled(index >= 1 && beyond);
        contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    // UTILITIES //

    private void insertCommand(int index)
    {
        // A negative index appends at the end.
        if (index < 0)
            index = sequence.getCount();

        // A default RunTestCommand is inserted first so the editor has a row to edit; cancelling
        // removes it again and leaves the sequence as before.
        sequence.insertCommand(index, new RunTestCommand(1, false, -1.0, -1.0, null, null));
        if (!executeCommand(index))
        {
            sequence.removeCommand(index);
            return;
        }

        table.getSelectionModel().setSelectionInterval(index, index);
        table.scrollRectToVisible(table.getCellRect(index, 0, false));
    }

    protected final void removeRows(int[] indices)
    {
        if (indices.length == 0)
            return;

        // Sorts the caller's array in place, then removes from the highest index down so each
        // removal leaves the lower indices valid: for {3, 1}, row 3 goes before row 1.
        Arrays.sort(indices);
        for (int i = indices.length - 1; i >= 0; i--)
        {
            // Indices at or past the end of the sequence, such as a table row not yet in the
            // sequence, are skipped.
            if (indices[i] < sequence.getCount())
                sequence.removeCommand(indices[i]);
        }
        refresh();
        // Selects the lowest removed index, clamped to the new last row.
        table.selectRow(Math.min(indices[0], table.getRowCount() - 1));
    }

    private boolean verifySequence()
    {
        // An empty sequence counts as valid but leaves nothing to run.
        if (sequence.getCount() == 0)
        {
            setControlsEnabled(false);
            return true;
        }
        try
        {
            sequence.validate();
            table.setStepRow(-1);
            setControlsEnabled(true);
            return true;
        }
        catch (SvfException e)
        {
            // When the exception carries a code, that code is used as the row to mark.
            if (e.hasCode())
                table.setStepRow(e.getCode());
            setControlsEnabled(false);
            JOptionPane.showMessageDialog(owner, e.getMessage(), "SVF verification failed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void setControlsEnabled(boolean enabled)
    {
        // The standalone panel (SVFApp) has no controller, so it has no run and step buttons.
        if (controller != null)
        {
            controller.getRunButton().setEnabled(enabled);
            controller.getStepButton().setEnabled(enabled);
        }
        // The popup recomputes runToItem each time it opens, so this setting lasts only until
        // then.
        runToItem.setEnabled(enabled);
    }

    // EVENT FIRING //

    private void fireChangeEvent()
    {
        // Listeners are called in registration order with one shared event.
        ChangeEvent e = new ChangeEvent(this);
        for (int i = 0; i < changeListeners.size(); i++)
        {
            ((ChangeListener) changeListeners.get(i)).stateChanged(e);
        }
    }

    private void fireExecutionStopped()
    {
        for (int i = 0; i < executionListeners.size(); i++)
        {
            ((ExecutionListener) executionListeners.get(i)).executionStopped();
        }
    }

    private void fireExecutionPaused()
    {
        for (int i = 0; i < executionListeners.size(); i++)
        {
            ((ExecutionListener) executionListeners.get(i)).executionPaused();
        }
    }

    private void fireCommandResult(ScanInfo response)
    {
        for (int i = 0; i < executionListeners.size(); i++)
        {
            ((ExecutionListener) executionListeners.get(i)).commandResult(response);
        }
    }

    private void showError(TdiException error)
    {
        // With a main window the error goes to the main frame; otherwise a dialog is shown over
        // owner.
        if (mainWindow != null)
        {
            mainWindow.getMainFrame().showError(executor.getError());
        }
        else
        {
            JOptionPane.showMessageDialog(owner, error.getMessage(),
                "Error during execution", JOptionPane.ERROR_MESSAGE);
        }
    }
}
