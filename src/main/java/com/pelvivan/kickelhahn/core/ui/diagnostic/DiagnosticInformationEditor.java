/*
 * Hosts the diagnostic results table as an editor tab, with toolbar buttons to export it and clear
 * it. Results arrive through addExecutionRecords, which pairs each record's scan info with a chain
 * model built from its board or a plain model of matching length, or through addBoardResult. Each
 * result becomes one TestResult row in DiagnosticTablePanel. Selecting a table cell passes that
 * bit's chip index, instruction kind and position within the chip to the BoardPanel of the
 * application's viewer 1, so the board highlights the cell's chip. The capability queries return
 * constants, and the file read and write hooks do nothing.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import com.pelvivan.common.ui.ExtendedFileChooser;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.formats.svf.ScanInfo;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.manager.exec.ExecutionRecord;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class DiagnosticInformationEditor extends ViewerEditor implements
    ListSelectionListener, ManagedEditor {

    // Toolbar buttons
    private IconButton saveButton;
    private IconButton clearButton;

    // UI components
    private DiagnosticTablePanel diagnosticPanel;

    /**
     * The save button runs addButtonPanel, which exports the table as CSV rather than saving
     * editor content.
     */
    private AbstractAction saveAction = new AbstractAction() {

        @Override
        public final void actionPerformed(ActionEvent event) {
            addButtonPanel();
        }
    };

    private AbstractAction clearAction = new AbstractAction() {

        @Override
        public final void actionPerformed(ActionEvent event) {
            clearInformation();
        }
    };

    public DiagnosticInformationEditor(
        MainFrame application) {
        super(application);

        // layout
        setLayout(new BorderLayout());
        // set up content
        diagnosticPanel = new DiagnosticTablePanel(application);
        // Registers on both the row and the column selection models, so valueChanged runs when
        // either the row or the column of the selected cell changes.
        diagnosticPanel.addSelectionListener(this);
        this.add(diagnosticPanel, BorderLayout.CENTER);
        // set up toolbar buttons
        saveButton = new IconButton(application.loadIcon("save.png"), saveAction);
        saveButton.setToolTipText("Export table to file");
        clearButton = new IconButton(application.loadIcon("clear.png"), clearAction);
        clearButton.setToolTipText("Clear Information");

        // add buttons to the toolbar
        addButtonRow(1);
        addToolbarComponent(saveButton);
        addToolbarComponent(clearButton);
    }

    /**
     * Asks for a target file, then writes the table through DiagnosticTablePanel.writeCsv.
     * Cancelling any dialog returns without writing, and write failures are reported through the
     * main frame instead of being thrown.
     */
    public final void addButtonPanel() {
        File file = null;

        ExtendedFileChooser chooser = new ExtendedFileChooser(getApp()
            .getAppPath());
        chooser.addExtensionFilter(new String[] { "csv", "txt" },
            "Diagnostic table in CSV format");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle("Save");
        chooser.setApproveButtonText("Save");
        chooser.setApproveButtonToolTipText("Save selected file to...");

        // Keeps asking until the chosen file does not exist yet or the user confirms the overwrite
        // (confirmOverwrite returning 0); a refused overwrite reopens the chooser.
        do {
            if (chooser.showSaveDialog(getApp().getOwnerFrame()) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            file = chooser.getSelectedFile();
            // Only a txt extension is kept; any other extension or none is replaced with csv.
            if (!FileUtils.getExtension(file).equals("txt")) {
                file = FileUtils.changeExtension(file, "csv");
            }

        } while (file.exists()
            && ExtendedFileChooser.confirmOverwrite(getApp().getOwnerFrame()) != 0);

        try {
            PrintWriter writer = new PrintWriter(file);
            diagnosticPanel.writeCsv(writer);
            // PrintWriter never throws IOException from print calls, so checkError, which flushes
            // and reports any earlier failure, is the only way to detect a failed write.
            if (writer.checkError()) {
                throw new IOException("Error occured during writing to file:\n"
                    + file);
            }
            writer.close();
        } catch (IOException ex) {
            getApp().getMainFrame().showError(ex);
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;

        int row = diagnosticPanel.selectedRow();
        int column = diagnosticPanel.selectedColumn();

        BoardViewer boardEditor = (BoardViewer) getApp().getViewer(1);
        BoardPanel boardPanel = boardEditor.getBoard();

        // Covers an empty selection (-1), and also a column past this row's length when rows
        // differ in width. In both cases the board selection is cleared.
        if (!diagnosticPanel.hasValueAt(row, column)) {
            boardPanel.selectCell(-1, null, -1);
            return;
        }

        TestResult result = diagnosticPanel.getResult(row);
        if (result.isComplete()) {
            return;
        }

        // The column's chip index is the group passed to the board; the run offset (the bit's
        // position inside that chip) is sent only when isFlagAt holds for that index, otherwise
        // -1.
        int index = result.getGroupId(column);
        String label = result.getLabelAt(index);

        int runOffset = -1;
        if (result.isFlagAt(index)) {
            runOffset = result.getRunOffset(column);
        }

        boardPanel.selectCell(index, label, runOffset);
    }

    public final void clearInformation() {
        clearResults();
    }

    @Override
    public final void close() {
        clearResults();
    }

    @Override
    public final String getTabTitle() {
        return "Diagnostic Results";
    }

    @Override
    public final void newFile() {
    }

    @Override
    protected final void readContent(File file) throws Exception {
    }

    @Override
    protected final void writeContent(File file) throws IOException {
    }

    public final boolean canSave() {
        return true;
    }

    public final boolean canUndo() {
        return false;
    }

    public final boolean canPrint() {
        return false;
    }

    public final boolean isBusy() {
        return false;
    }

    public final boolean isReadOnly2() {
        return false;
    }

    public final boolean isShared() {
        return false;
    }

    public final boolean canCopy() {
        return false;
    }

    public final boolean canPaste() {
        return false;
    }

    /**
     * The title gains the file name only when the editor has a file; the footer's {0} is filled
     * with the page number by the table printing.
     */
    public final Printable createPrintable() {
        String title = "Diagnostic Results";
        if (getFile() != null) {
            title += ": " + getFile().getName();
        }
        MessageFormat header = new MessageFormat(title);
        MessageFormat footer = new MessageFormat("Page {0}");
        return diagnosticPanel.createPrintable(header, footer);
    }

    public final void onActivate() {
    }

    public final void onDeactivate() {
    }

    public final void onFocus() {
    }

    public final void onBlur() {
    }

    public final void onAttach() {
    }

    public final void onDetach() {
    }

    public final void onReset() {
    }

    @Override
    public final ManagedEditor getTarget() {
        return this;
    }

    @Override
    public final String getName() {
        return "Diagnostic Information";
    }

    @Override
    protected final boolean isRecentFileEnabled() {
        return false;
    }

    @Override
    public final void applyEditable(boolean readOnly) {
    }

    public final boolean canZoom() {
        return false;
    }

    public final boolean canRotate() {
        return false;
    }

    @Override
    public final String getIconPath() {
        return "editors" + File.separator + "diagnosticInformationVE16x16.png";
    }

    // diagnostics

    public final void clearResults() {
        diagnosticPanel.clear();
        setButtonsEnabled(false);
    }

    /**
     * The list is raw and cast element by element to ExecutionRecord. The non-short-circuit |=
     * makes every record get added even after a mismatch, and the warning is logged at most once
     * per call.
     */
    public final void addExecutionRecords(List executions) {
        boolean mismatch = false;
        for (ExecutionRecord executionrecord : (List<ExecutionRecord>) executions) {
            mismatch |= addExecutionRecord(executionrecord);
        }
        if (mismatch) {
            getApp()
                .getMainFrame()
                .logWarningMessage(
                    "The information obtained from board does not corresponds to simulation results...");
        }
    }

    /**
     * Prefers a chain model built from the record's board. If that model's bit count differs from
     * the scan length (say 40 board bits against a 48-bit scan), it is discarded for a plain
     * 48-bit model and true is returned so the caller can warn. This keeps the TestResult length
     * check from failing.
     */
    private boolean addExecutionRecord(ExecutionRecord executionrecord) {
        ScanInfo scaninfo = executionrecord.sequence;
        boolean mismatch = false;
        ScanChainModel chainModel = null;
        if (executionrecord.hasBoard()) {
            chainModel = new ScanChainModel(executionrecord.board,
                executionrecord.chipNames);
            if (chainModel.getBitCount() != scaninfo.getLength()) {
                chainModel = null;
                mismatch = true;
            }
        }
        if (chainModel == null) {
            chainModel = new ScanChainModel(scaninfo.getLength());
        }
        TestResult testresult = new TestResult(chainModel,
            scaninfo.getTdiText(), scaninfo.getPatternText(), scaninfo.getExpectedText());
        diagnosticPanel.addResult(testresult);
        setButtonsEnabled(true);
        return mismatch;
    }

    /**
     * Always builds the chain model with the flag set to false.
     */
    public final void addBoardResult(BoardPanel boardpanel, String input,
        String response, String expected) {
        addBoardRecord(boardpanel, false, input, response,
            expected);
    }

    private void addBoardRecord(BoardPanel boardpanel, boolean flag,
        String input, String response, String expected) {
        ScanChainModel chainModel = new ScanChainModel(boardpanel, flag);
        TestResult testresult = new TestResult(chainModel, input, response,
            expected);
        diagnosticPanel.addResult(testresult);
        setButtonsEnabled(true);
    }
}
