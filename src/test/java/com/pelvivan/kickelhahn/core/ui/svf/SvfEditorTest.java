/*
 * Drives the running program's SVF tab through its own menus, table, buttons and dialogs to check
 * editing and saving, the command editor, a malformed file and a run on a two-chip board. Each
 * test starts the program through the fixture rule on a new project folder holding MINI.bsd, then
 * hands program.run the name of a static job method, which receives the MainFrame and the working
 * directory. Jobs write their SVF or netlist files into that project folder, open them and reach
 * the editor as viewer 10. Swing is touched only through onEdt, or through later when the action
 * opens a dialog that the next step waits for.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.later;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.showing;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.tabs;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.SvfParser;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;

/**
 * The SVF tab of the main program (needs a display: run under Xvfb), run on a project with the
 * MINI chip.
 */
public class SvfEditorTest {

    /**
     * The rule owns the running program and its root folder; JUnit builds a new instance, and so a
     * new fixture, for each test.
     */
    @Rule
    public ProgramFixture program = new ProgramFixture();

    @Test
    public void editsMarkTheFileModifiedAndSaveWritesThem() throws Throwable {
        inProgram("editAndSave");
    }

    @Test
    public void runsOnTheBoardAndReportsEachScan() throws Throwable {
        inProgram("runOnBoard");
    }

    /**
     * The job string must name one of the static (MainFrame, File) methods below, since
     * program.run looks it up on this class.
     */
    private void inProgram(String job) throws Throwable {
        program.start(project(program.getRoot(), "project", "MINI.bsd").getPath());
        program.run(getClass(), job);
    }

    static void editAndSave(MainFrame app, File dir) throws Exception {
        // Parsed rows are 0 TRST, 1 STATE, 2 SIR, 3 RUNTEST; the "!" comment attaches to row 0 and
        // the "//" comment to row 2, and column 2 shows them.
        File file = write(new File(dir, "project"), "test.svf",
                "! reset the TAP\nTRST OFF;\nSTATE IDLE;\n// load EXTEST\nSIR 4 TDI (0);\nRUNTEST 10 TCK;\n");
        open(app, file);
        SvfEditor editor = (SvfEditor) app.getViewer(10);
        SvfTable table = all(editor, SvfEditorPanel.class).get(0).getTable();
        JMenuItem save = item(app, "File", "Save");
        // open: each command with its comment
        assertEquals("reset the TAP", table.getValueAt(0, 2));
        assertEquals("SIR 4 TDI (0)", table.getValueAt(2, 1).toString());
        assertEquals("load EXTEST", table.getValueAt(2, 2));
        assertFalse(editor.isModified());

        // a command typed in a row
        onEdt(() -> {
            // Row 3 is RUNTEST 10 TCK; stopping the edit commits the new text, which is what marks
            // the editor modified.
            table.editCellAt(3, 1);
            ((JTextField) table.getEditorComponent()).setText("RUNTEST 20 TCK");
            table.getCellEditor().stopCellEditing();
        });
        assertTrue(editor.isModified());
        onEdt(() -> save.doClick());
        assertFalse(editor.isModified());
        assertFalse(save.isEnabled());

        // "..." on a TAP command opens the command editor; OK keeps the command and its comment
        later(() -> table.getModel().notifyListeners(2, table.getValueAt(2, 1)));
        JDialog commandEditor = dialog("Edit command");
        onEdt(() -> button(commandEditor, "OK").doClick());
        // the editor goes on once the dialog's own event loop has ended
        onEdt(() -> { });
        assertTrue(editor.isModified());
        assertTrue(save.isEnabled());
        // OK marks the file modified even though nothing changed, yet the row keeps its comment.
        assertEquals("load EXTEST", editor.getPattern().getText(2));

        // popup Remove command(s), then Edit > Delete
        onEdt(() -> table.selectRow(1));
        onEdt(() -> button(table, "Remove command(s)").doClick());
        onEdt(() -> table.selectRow(2));
        onEdt(() -> item(app, "Edit", "Delete").doClick());
        assertEquals(2, editor.getPattern().getCount());

        onEdt(() -> save.doClick());
        // The saved file is parsed again from disk, so the checks cover what was written, not the
        // editor's model.
        CommandList reopened = new SvfParser(file).parseCommands();
        assertEquals("TRST OFF", reopened.getCommand(0).toString());
        assertEquals("reset the TAP", reopened.getText(0).trim());
        assertEquals("SIR 4 TDI (0)", reopened.getCommand(1).toString());
        assertEquals("load EXTEST", reopened.getText(1).trim());
        assertEquals(2, reopened.getCount());
    }

    @Test
    public void theCommandEditorKeepsARunTestEndState() throws Throwable {
        inProgram("editRunTest");
    }

    static void editRunTest(MainFrame app, File dir) throws Exception {
        // Row 0 carries both a run state and an end state, and row 1 counts SCK rather than TCK;
        // both must come back unchanged from the editor.
        File file = write(new File(dir, "project"), "run.svf", "RUNTEST DRPAUSE 100 TCK ENDSTATE IDLE;\nRUNTEST 10 SCK;\n");
        open(app, file);
        SvfEditor editor = (SvfEditor) app.getViewer(10);
        SvfTable table = all(editor, SvfEditorPanel.class).get(0).getTable();
        // OK without changes keeps the IDLE end state after the DRPAUSE run state, and the SCK clock
        for (int row = 0; row < 2; row++) {
            final int r = row;
            later(() -> table.getModel().notifyListeners(r, table.getValueAt(r, 1)));
            JDialog commandEditor = dialog("Edit command");
            onEdt(() -> button(commandEditor, "OK").doClick());
            onEdt(() -> { });
        }
        assertEquals("RUNTEST DRPAUSE 100 TCK ENDSTATE IDLE", editor.getPattern().getCommand(0).toString());
        assertEquals("RUNTEST 10 SCK", editor.getPattern().getCommand(1).toString());
    }

    @Test
    public void aMalformedSvfIsReportedAndSaveLeavesTheFile() throws Throwable {
        inProgram("malformed");
    }

    static void malformed(MainFrame app, File dir) throws Exception {
        // G is not a hexadecimal digit, so the TDI value cannot be parsed.
        File bad = write(new File(dir, "project"), "bad.svf", "SIR 4 TDI (G2);\n");
        open(app, bad);
        assertTrue(tabs(app).contains("Errors"));
        // A file that failed to parse opens unmodified.
        assertFalse(app.getViewer(10).isModified());
        // with no file to write, Save offers Save As, which the user cancels
        click(app, "File", "Save");
        choose("Save As");
        waitFor("Save As closes", () -> !showing("Save As"));
        // The cancelled Save As must leave the original bytes untouched.
        assertEquals("SIR 4 TDI (G2);\n", Files.readString(bad.toPath()));
    }

    static void runOnBoard(MainFrame app, File dir) throws Exception {
        // two MINI chips: each captures 01 into its 2-bit instruction register
        File project = new File(dir, "project");
        // U1 > U2 chains the two chips on the scan path, giving 4 instruction bits in total:
        // expected TDO 5 is 0101, that is 01 from each chip.
        File board = write(project, "two.nl", "#BS\nU1 : MINI > U2 : MINI ;\n#NETS\nN1 : U1.Y - U2.A ;\n");
        File pass = write(project, "pass.svf", "TRST OFF;\nSTATE IDLE;\nRUNTEST 1 SEC;\n"
                + "SIR 4 TDI (0) TDO (5);\nSDR 4 TDI (0) TDO (0) MASK (F);\n");
        // Expected TDO A is 1010, which cannot match the captured 0101, so the SIR in row 2 fails.
        File wrong = write(project, "wrong.svf", "TRST OFF;\nSTATE IDLE;\nSIR 4 TDI (0) TDO (A);\nSDR 4 TDI (0);\n");
        open(app, board);
        onEdt(() -> item(app, "Mode", "Debug").doClick());
        open(app, pass);
        SvfEditor editor = (SvfEditor) app.getViewer(10);
        SvfTable table = all(editor, SvfEditorPanel.class).get(0).getTable();
        // Viewer 31's table gains one row per scan and keeps rows across runs.
        JTable results = all(app.getViewer(31), JTable.class).get(0);

        // The run shows a progress dialog, so the click is queued with later and the dialog is
        // awaited next.
        later(editor.getRunButton()::doClick);
        dialog("Execution in progress...");
        waitFor("two scans reported", () -> results.getRowCount() >= 2);
        // Rows 3 and 4 are the SIR and SDR, after TRST, STATE and RUNTEST; a matching scan leaves
        // an all-zero result.
        assertTrue(table.getResult(3).isAllZero());
        assertTrue(table.getResult(4).isAllZero());
        assertEquals(2, results.getRowCount());

        // with stop on errors (off in Debug mode until toggled), a wrong TDO stops the run
        onEdt(() -> all(editor, IconToggleButton.class).get(0).doClick());
        assertTrue(editor.isStopOnErrors());
        open(app, wrong);
        onEdt(() -> editor.getRunButton().doClick());
        JDialog failed = dialog("Execution of command failed");
        onEdt(() -> failed.dispose());
        assertFalse(table.getResult(2).isAllZero());
        // With stop on errors, the SDR after the failed SIR never runs, so it has no result.
        assertNull(table.getResult(3));
        // Two scans from the first run plus the failed SIR give 3 rows.
        assertEquals(3, results.getRowCount());

        // a click on the row number shows the shift results
        later(() -> table.getModel().notifyListeners(2, table.getValueAt(2, 0)));
        JDialog shift = dialog("Results of shift operation");
        // The failed SIR is reported with a FAILED label in the dialog.
        assertTrue(all(shift, JLabel.class).stream().anyMatch(l -> "FAILED".equals(l.getText())));
    }
}
