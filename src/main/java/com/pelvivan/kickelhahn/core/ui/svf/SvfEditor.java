/*
 * Provides the editor tab for SVF command sequences, wrapping an SvfEditorPanel that holds the
 * CommandList and its table and carries out execution, and adding run, step, stop and
 * stop-on-errors controls to the toolbar. Files are loaded through the project manager into the
 * panel and written back with SvfWriter; new and closed editors hold an empty CommandList.
 * Tracking and executing modes make the editor and its table read-only and refuse to start while
 * the editor is already read-only. The stop-on-errors toggle is set both by the user, with a
 * confirmation before errors are ignored, and by the active viewer group.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.SvfWriter;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.manager.exec.ExecutionListener;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * SvfEditor class represents the SVF editor
 *
 */
public final class SvfEditor
    extends ViewerEditor
    implements ManagedEditor, ChangeListener, ActionListener, ItemListener {

    /**
     * Holds the sequence and the table; nearly every method here delegates to it.
     */
    private SvfEditorPanel resultsPanel;
    /**
     * Returned as the tab title.
     */
    protected String formatName = "SVF";

    private IconButton runButton;
    private IconButton stepButton;
    private IconButton stopButton;

    private IconToggleButton stopOnErrorsBox;

    public SvfEditor() {
        initComponents();
    }

    public SvfEditor(MainFrame app) {
        super(app);
        setShowFileName(false);
        initComponents();
    }
    
    public final boolean isPausable() {
        return false;
    }

    public final void addEventListener(ExecutionListener l) {
        resultsPanel.addExecutionListener(l);
    }

    public final boolean isEditable() {
        return true;
    }

    @Override
    public final String getTabTitle() {
        return formatName;
    }

    private void initComponents() {

        setupButtonBar(1, 2);

        stepButton = new IconButton(getApp().loadIcon("svf/step.png"));
        stepButton.setToolTipText("Step");

        runButton = new IconButton(getApp().loadIcon("svf/run.png"));
        runButton.setToolTipText("Run");

        stopButton = new IconButton(getApp().loadIcon("svf/stop.png"));
        stopButton.setToolTipText("Cancel execution");
        // Starts disabled; setButtonsEnabled(true) below leaves it untouched, so this class never
        // enables it.
        stopButton.setEnabled(false);
        
        // Each button is inserted at index 0 in front of the previous one, so the toolbar reads
        // stop, step, run.
        addToolbarComponentAt(runButton, 0);
        addToolbarComponentAt(stepButton, 0);
        addToolbarComponentAt(stopButton, 0);

        runButton.addActionListener(this);
        stepButton.addActionListener(this);
        stopButton.addActionListener(this);

        stopOnErrorsBox = new IconToggleButton(getApp().loadIcon("svf/stop_off.png"), this);
        stopOnErrorsBox.setSelectedIcon(getApp().loadIcon("svf/stop_on.png"));
        // Selected means stop on errors, and the tooltip names the mode a click would switch to.
        stopOnErrorsBox.setSelected(true);
        stopOnErrorsBox.setToolTipText("Do not stop on errors");

        addToolbarComponentAt(stopOnErrorsBox, 1);

        resultsPanel = new SvfEditorPanel(getApp(), this);
        add(resultsPanel, BorderLayout.CENTER);
        
        // Changes in the panel are passed on through stateChanged, which fires this editor's own
        // change event.
        resultsPanel.addChangeListener(this);

        setHighlightModified(true);
        setShowFileName(true);
        // Clearing the modified flag last means building the editor does not count as an edit.
        setModified(false);
    }
    
    @Override
    protected final void readContent(final File file) throws Exception {
        // A null file is treated as a new document.
        if (file == null) {
            newFile();
        } else {
            CommandList sequence = getApp().getProjectManager().loadSvf(file);
    
            // A failed load leaves an empty, unmodified sequence without the file, so no Save
            // writes it over the file.
            if (sequence == null) {
                close();
            } else {
                resultsPanel.setSequence(sequence);
                setModified(false);
            }
        }
    }

    @Override
    public final void writeContent(File file) throws IOException {
        SvfWriter writer = new SvfWriter(file);
        writer.writeCommands(resultsPanel.getSequence());
        writer.close();
    }

    @Override
    public final void newFile() {
        // An editor bound to a file is closed first, detaching the file; the reset sequence is
        // then created, and modified is cleared so that generated reset does not count as an edit.
        if (getFile() != null) {
            close();
        }

        resultsPanel.setSequence(new CommandList());
        resultsPanel.createResetSequence();
        setModified(false);
    }
    
    /**
     * Returns false only when the sequence holds commands that were not generated; no sequence,
     * an empty or a generated one counts as empty.
     */
    public final boolean isEmpty() {
        if (resultsPanel.getSequence() != null && resultsPanel.getSequence().getCount() != 0 && !resultsPanel.isGenerated()) {
            return false;
        }
        
        return true;
    }

    @Override
    public final void setReadOnly(boolean isReadOnly) {
        super.setReadOnly(isReadOnly);
        resultsPanel.setTableReadOnly(isReadOnly);
    }

    public final boolean setTracking(boolean isTracking) {
        // Turning tracking on while already read-only, for example during execution, warns and
        // returns false; turning it off always succeeds and clears the mode name and read-only
        // state.
        if ((isTracking) && (isReadOnly())) {
            showModeWarning();
            return false;
        }
        setModeName(isTracking ? "Tracking" : null);
        setReadOnly(isTracking);
        updateTitle();
        return true;
    }

    public final boolean setExecuting(boolean isExecuting) {
        // Follows the same rule as setTracking but leaves the title as it is.
        if ((isExecuting) && (isReadOnly())) {
            showModeWarning();
            return false;
        }
        setModeName(isExecuting ? "Executing" : null);
        setReadOnly(isExecuting);
        return true;
    }

    @Override
    public final void close() {
        // Leaves an empty sequence with no file, disabled buttons and no modified mark.
        resultsPanel.setSequence(new CommandList());
        setButtonsEnabled(false);
        setModified(false);
        assignFile(null);
        updateTitle();
    }

    public final boolean canSave() {
        return true;
    }

    public final boolean canPrint() {
        return true;
    }

    public final Printable createPrintable() {
        String suffix = "";
        if (getFile() != null) {
            suffix = ": " + getFile().getName();
        }
        // For a modified file the header reads, for example, "SVF file: test.svf (modified)"; the
        // footer's {0} is filled with the page number by JTable printing.
        MessageFormat header = new MessageFormat("SVF file" + suffix + (isModified() ? " (modified)" : ""));
        MessageFormat footer = new MessageFormat("Page {0}");

        // Clearing the selection keeps selected rows from printing highlighted.
        resultsPanel.getTable().getSelectionModel().clearSelection();

        return resultsPanel.getTable().getPrintable(JTable.PrintMode.NORMAL, header, footer);
    }

    public final void undo() {
    }

    public final void redo() {
    }

    /**
     * Removes the selected rows; it is refused while the editor is read-only.
     */
    public final void deleteSelection() {
        if (isReadOnly()) {
            showModeWarning();
            return;
        }
        resultsPanel.removeRows(resultsPanel.getTable().getSelectedRows());
    }

    public final void selectAllText() {
        resultsPanel.getTable().selectAll();
    }

    public final void cut() {
    }

    public final void copy() {
    }

    public final void paste() {
    }

    public final boolean canDelete() {
        return true;
    }

    public final boolean canSelectAll() {
        return true;
    }

    public final boolean canCopy() {
        return false;
    }

    @Override
    public final ManagedEditor getTarget() {
        return this;
    }

    @Override
    public final void applyEditable(boolean flag) {
        // The flag is not used; the current file is opened again while it still exists on disk,
        // otherwise null is passed.
        openFile(getFile() != null && getFile().exists() ? getFile() : null);
    }

    @Override
    public final String getName() {
        return "SVF Editor";
    }

    public final boolean isResizable() {
        return true;
    }
    
    @Override
    protected final boolean isRecentFileEnabled() {
        return false;
    }
    
    public final boolean isMultiSelectable() {
        return false;
    }

    @Override
    public final String getIconPath() {
        return "editors" + File.separator + "svfVE16x16.png";
    }
    
    public final void stateChanged(ChangeEvent e) {
        fireChanged();
    }
    
    public final CommandList getPattern() {
        if (resultsPanel.getSequence() == null) {
            resultsPanel.setSequence(new CommandList());
        }
        return resultsPanel.getSequence();
    }
    
    public final void reset() {
        resultsPanel.refresh();
    }
    
    public final void actionPerformed(ActionEvent e) {
        Object source;
        source = e.getSource();

        if (source == stepButton) {
            resultsPanel.stepExecution();
        } else if (source == runButton) {
            resultsPanel.runFrom(-1);
        } else if (source == stopButton) {
            resultsPanel.stopExecution();
        }
    }
    
    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() != stopOnErrorsBox) {
            return;
        }
        
        // Turning stop-on-errors off asks for confirmation; only a No answer selects the toggle
        // again, so closing the dialog keeps the do-not-stop mode.
        if (stopOnErrorsBox.isSelected() == true) {
            stopOnErrorsBox.setToolTipText("Do not stop on errors");
        } else {
            stopOnErrorsBox.setToolTipText("Stop on errors");
            int result = JOptionPane.showConfirmDialog(getApp().getOwnerFrame(), "If you select this mode, the exection will continue\neven in the case of receiving non-expected response.\nThis is can be potentially dangerous in certain\nsituations (e.g. device programming, etc)\n\nSelect 'Do not Stop on Errors' mode?", "Do not stop on errors confirmation", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.NO_OPTION) {
                // This selection change fires the item listeners again, and the first branch
                // restores the matching tooltip.
                stopOnErrorsBox.setSelected(true);
            }
        }
    }
    
    public final IconButton getStopButton() {
        return stopButton;
    }
    
    public final IconButton getRunButton() {
        return runButton;
    }
    
    public final IconButton getStepButton() {
        return stepButton;
    }
    
    public final boolean isStopOnErrors() {
        return stopOnErrorsBox.isSelected();
    }
    
    @Override
    public final void updateButtons(File file) {
        // The file argument is not used; the buttons are enabled whenever the panel holds a
        // sequence.
        setButtonsEnabled(resultsPanel.getSequence() != null);
    }
    
    @Override
    protected final void setButtonsEnabled(boolean enabled) {
        // Disabling is left to the superclass; enabling switches on run, step and the toggle only.
        if (enabled == false) {
            super.setButtonsEnabled(enabled);
            return;
        }
        
        runButton.setEnabled(true);
        stepButton.setEnabled(true);
        stopOnErrorsBox.setEnabled(true);
    }
    
    @Override
    protected final void onGroupChanged() {
        ViewerGroup group = getApp().getViewerManager().getActiveGroup();
        
        // The listener is removed around the change so that moving into the continue-on-errors
        // group shows no confirmation dialog; selecting it in other groups only goes through the
        // branch that sets the tooltip.
        if (group == ViewerGroup.getContinueOnErrorsGroup()) {
            stopOnErrorsBox.removeItemListener(this);
            stopOnErrorsBox.setSelected(false);
            stopOnErrorsBox.addItemListener(this);
        } else {
            stopOnErrorsBox.setSelected(true);
        }
    }
    
}
