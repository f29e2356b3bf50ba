/*
 * Opens netlists from a demo project as boards in the running program and drives Swing controls to
 * simulate boundary-scan operations in Debug mode. Assertions cover the chip chain, the nets,
 * signal states, the Diagnostic Results table and the tracked SVF. Each test passes the name of a
 * static job method to the shared ProgramFixture, which calls it with the main frame and the
 * folder holding the demo project. Jobs read and change components inside onEdt blocks. Actions
 * that end in a modal dialog or file chooser start with later, so the test thread stays free to
 * wait for that window. Jobs that write BROKEN.bsd or draft .agm files delete them in finally
 * blocks, because every job shares the same project folder.
 */
package com.pelvivan.kickelhahn.core.ui.board;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.later;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.message;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.mouse;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.showing;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.elements.pin.indicator.PinIndicator;
import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.BitField;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.core.ui.diagnostic.TestConstructorPanel;
import com.pelvivan.kickelhahn.core.ui.svf.SvfEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * A netlist opened as a board and simulated through Mode > Debug, run in the whole Training
 * program (needs a display: run under Xvfb). The project holds two chained MINI chips with buffer
 * cores (BUF1.agm), simple parts and an AND cluster (AND2.agm): board.nl as in the samples, and
 * scan.nl, where a toggle indicator drives U1.A, N1 joins U1.Y to U2.A and C1.A, N2 joins U2.Y to
 * C1.B, and a lamp shows C1.Y.
 */
public class BoardSimulationTest {

    /**
     * As a class rule, one fixture serves every test in the class, and start() launches its
     * program once before the first test.
     */
    @ClassRule
    public static ProgramFixture program = new ProgramFixture();

    /** MINI's IDCODE_REGISTER, most significant bit first. */
    private static final String IDCODE = "0001" + "0000000000000001" + "00000000001" + "1";

    @BeforeClass
    public static void start() throws Exception {
        // The program starts on the folder that project(...) builds under the fixture root from
        // the named files.
        program.start(project(program.getRoot(), "demo", "MINI.bsd", "BUF2.bsd", "BUF1.agm", "AND2.agm", "board.nl",
                "scan.nl").getPath());
    }

    @Test
    public void netlistOpensAsBoardOfChainedChipsPartsClusterAndNets() throws Throwable {
        // The job is the static method of that name below, and it receives the main frame and the
        // fixture folder.
        program.run(BoardSimulationTest.class, "openBoard");
    }

    @Test
    public void viewsZoomHighlightOutlookAndComponentDetails() throws Throwable {
        program.run(BoardSimulationTest.class, "viewBoard");
    }

    @Test
    public void unknownChipTypeIsReportedNotThrown() throws Throwable {
        program.run(BoardSimulationTest.class, "openUnknownChip");
    }

    @Test
    public void malformedAgmBesideTheClusterFileIsNotRead() throws Throwable {
        program.run(BoardSimulationTest.class, "openBesideMalformedAgm");
    }

    @Test
    public void boardOpensANetlistAfterABsdlFileItFailedToShow() throws Throwable {
        program.run(BoardSimulationTest.class, "openAfterFailedBsdl");
    }

    @Test
    public void samplePreloadCapturesPinsDrivenThroughCoreLogic() throws Throwable {
        program.run(BoardSimulationTest.class, "sample");
    }

    @Test
    public void extestDrivesNetsAndClusterAndIsTrackedToSvf() throws Throwable {
        program.run(BoardSimulationTest.class, "extest");
    }

    @Test
    public void idcodeShiftsBsdlCodeAndBypassOneBitPerChip() throws Throwable {
        program.run(BoardSimulationTest.class, "idcodeAndBypass");
    }

    @Test
    public void highzFloatsTheOutputsExtestDrives() throws Throwable {
        program.run(BoardSimulationTest.class, "highz");
    }

    @Test
    public void diagnosticResultsHighlightShowSaveAndClear() throws Throwable {
        program.run(BoardSimulationTest.class, "diagnosticResults");
    }

    @Test
    public void trackedSvfRunsBackOnTheSameBoard() throws Throwable {
        program.run(BoardSimulationTest.class, "trackedSvfRunsBack");
    }

    @Test
    public void preloadSharingSampleOpcodeScansData() throws Throwable {
        program.run(BoardSimulationTest.class, "preloadSharingSample");
    }

    @Test
    public void extestDrivesPreloadedTriStateOutputsAtOnce() throws Throwable {
        program.run(BoardSimulationTest.class, "extestAfterPreload");
    }

    // ---- the jobs, run in the program's class loader ----

    static void openBoard(MainFrame app, File folder) throws Exception {
        // The board comes from the viewer after the open, so its chip list and nets are the ones
        // read from board.nl.
        BoardPanel board = load(app, folder, "board.nl");
        onEdt(() -> {
            List<BoundaryScanChip> chips = board.getChips();
            assertEquals("[U1, U2]", chips.toString());
            // TDI -> U1 -> U2 -> TDO
            assertSame(chips.get(1), chips.get(0).getParentElement());
            // Both links are checked, so the chain is confirmed from each end.
            assertSame(chips.get(0), chips.get(1).getChildElement());
            for (BoundaryScanChip chip : chips) {
                // Each chip must have resolved its type to MINI.bsd, found its Idcode register and
                // taken its core logic from BUF1.agm.
                assertEquals("MINI", chip.getBsdlFile().getRevision());
                assertNotNull(chip.getRegisterNamed("Idcode"));
                assertEquals("BUF1.agm", chip.getSourceFile().getName());
            }
            // describe keeps the board's order of nets and of pins within each net, so this text
            // fixes both orders as well as the connections.
            assertEquals("N1: BoundaryScanChip U1.Y, BoundaryScanChip U2.A\n"
                    + "N2: BoundaryScanChip U2.Y, Resistor R1.pin1, Cluster C1.A\n"
                    + "N3: Resistor R1.pin2, ThreePinComponent Q1.pin1\n"
                    + "N4: ThreePinComponent Q1.pin2, Cluster C1.B\n"
                    + "N5: ThreePinComponent Q1.pin3, Cluster C1.Y, BoundaryScanChip U1.A\n", describe(board));
        });
    }

    static void viewBoard(MainFrame app, File folder) throws Exception {
        BoardPanel board = load(app, folder, "board.nl");
        onEdt(() -> {
            // Project mode is selected before the View items are used.
            item(app, "Mode", "Project").doClick();
            item(app, "View", "TAP Chain").doClick();
            // Each View item is checked by the numeric view mode it leaves on the board.
            assertEquals(3, board.getViewMode());
            item(app, "View", "System Overview").doClick();
            assertEquals(0, board.getViewMode());

            // The width is taken at 100%, so 200% must give exactly twice the preferred width.
            int width = board.getPreferredSize().width;
            // The zoom control is taken to be the board viewer's first combo box.
            JComboBox<?> zoom = all(app.boardViewer, JComboBox.class).get(0);
            zoom.setSelectedItem("200%");
            assertEquals(2 * width, board.getPreferredSize().width);
            // Zoom returns to 100% before the clicks below, which use the board's own coordinates.
            zoom.setSelectedItem("100%");

            // with "Highlight signal" on, a click on a wire selects its net
            button(app.boardViewer, "Highlight signal").doClick();
            Net n1 = net(board, "N1");
            // pointOn returns a pixel that only N1 covers, so the click cannot land on another net
            // and N2 must stay unselected.
            Point on = pointOn(board, n1);
            click(board, on.x, on.y);
            assertTrue(n1.getSelected());
            assertFalse(net(board, "N2").getSelected());
            // A second click on the button turns highlighting off again.
            button(app.boardViewer, "Highlight signal").doClick();

            // Outlook is a toggle: the first click shows the window and the second hides it.
            item(app, "Window", "Outlook").doClick();
            assertTrue(app.getOutlookWindow().isShowing());
            item(app, "Window", "Outlook").doClick();

            // a click on a pin shows its cell in Component Details
            Rectangle cell = ((BoundaryScanChip) board.getChips().get(0)).getPins()[0].getSelectionBounds();
            // The click goes to the centre of the selection bounds of U1's first pin.
            click(board, (int) cell.getCenterX(), (int) cell.getCenterY());
            JDialog details = app.getComponentDetailsWindow();
            assertTrue(details.isShowing());
            // The details window's first label carries the cell-type icon, and its resource path
            // must end with the BC_1 image.
            assertTrue(all(details, JLabel.class).get(0).getIcon().toString().endsWith("/cells/BC_1.gif"));
            // The details window is hidden so later jobs start without it.
            details.setVisible(false);
        });
    }

    static void openUnknownChip(MainFrame app, File folder) throws Exception {
        File project = new File(folder, "demo");
        String mini = Files.readString(new File(project, "MINI.bsd").toPath());
        // BROKEN.bsd copies MINI with the entity renamed and a non-numeric instruction length, so
        // parsing the file fails.
        write(project, "BROKEN.bsd", mini.replace("MINI", "BROKEN")
                .replace("INSTRUCTION_LENGTH of BROKEN : entity is 2", "INSTRUCTION_LENGTH of BROKEN : entity is two"));
        // The netlist places one chip of the broken type.
        File unknown = write(project, "unknown.nl", "#BS\nU1 : BROKEN ;\n");
        try {
            // The open starts with later because it ends in the modal ERROR dialog. message waits
            // on that dialog, and waitFor blocks until it is gone.
            later(() -> app.getProjectManager().openFileWithType(unknown, 0));
            message("ERROR");
            waitFor("the error dialog to close", () -> !showing("ERROR"));
            // The report is read from the text pane inside app.getViewer(7).
            JTextPane log = all((Container) app.getViewer(7), JTextPane.class).get(0);
            String text = onEdt(() -> log.getDocument().getText(0, log.getDocument().getLength()));
            // The log must hold the BSDL parse error, the type error and the netlist error, and
            // the board must be left with no chips. The failure is reported rather than thrown.
            assertTrue(text, text.contains("BROKEN.bsd: Undefined construction"));
            assertTrue(text, text.contains("Type name(BROKEN)is incorrect"));
            assertTrue(text, text.contains("Netlist file 'unknown.nl' is incorrect."));
            assertTrue(onEdt(() -> app.boardViewer.getBoard().getChips().isEmpty()));
        } finally {
            // Deleting the file keeps later loads in the shared folder from meeting BROKEN.bsd.
            new File(project, "BROKEN.bsd").delete();
        }
    }

    static void openBesideMalformedAgm(MainFrame app, File folder) throws Exception {
        File project = new File(folder, "demo");
        // a draft whose input name lacks its quotes, named so that the folder lists it before the
        // files board.nl uses, as the program reads the folder
        List<File> drafts = new ArrayList<>();
        // Drafts OR2.agm, OR3.agm and so on are added until the folder listing puts an OR draft
        // first among the .agm names. The loop follows whatever order the file system gives.
        do {
            drafts.add(write(project, "OR" + (drafts.size() + 2) + ".agm", "VAR#   0:  (i_______)  A\n"));
        } while (!Arrays.stream(project.list()).filter(n -> n.endsWith(".agm")).findFirst().get().startsWith("OR"));
        try {
            // The board must still build both chips and attach cluster C1 to its nets, so the
            // malformed drafts did not stop AND2.agm being read.
            BoardPanel board = load(app, folder, "board.nl");
            onEdt(() -> {
                assertEquals("[U1, U2]", board.getChips().toString());
                assertTrue(describe(board), describe(board).contains("Cluster C1.A\n"));
            });
        } finally {
            // Every draft written by the loop is removed.
            drafts.forEach(File::delete);
        }
    }

    static void openAfterFailedBsdl(MainFrame app, File folder) throws Exception {
        File project = new File(folder, "demo");
        String mini = Files.readString(new File(project, "MINI.bsd").toPath());
        // This is the same broken copy of MINI used in openUnknownChip.
        File broken = write(project, "BROKEN.bsd", mini.replace("MINI", "BROKEN")
                .replace("INSTRUCTION_LENGTH of BROKEN : entity is 2", "INSTRUCTION_LENGTH of BROKEN : entity is two"));
        try {
            // the project tree's "Open 'BROKEN.bsd' in Graphic Viewer" item: the file cannot be shown
            later(() -> app.getProjectManager().openFileWithType(broken, 2));
            // The ERROR dialog must appear and close before the board is loaded.
            message("ERROR");
            waitFor("the error dialog to close", () -> !showing("ERROR"));
            // After the failed view, the netlist must still load with both chips.
            BoardPanel board = load(app, folder, "board.nl");
            assertEquals("[U1, U2]", onEdt(() -> board.getChips().toString()));
        } finally {
            // The broken file is removed so other jobs never list it.
            broken.delete();
        }
    }

    static void sample(MainFrame app, File folder) throws Exception {
        BoardPanel board = load(app, folder, "scan.nl");
        // debug switches to Debug mode and returns the Test Constructor used by the steps below.
        TestConstructorPanel constructor = debug(app);
        onEdt(() -> {
            // the toggle on the open U1.A drives 1 through U1's buffer, N1, U2's buffer and N2 into
            // the cluster, whose lamp shows the AND
            PinIndicator toggle = (PinIndicator) net(board, "A").getNodes().get(0);
            // The click lands 5 pixels inside the toggle's location.
            click(board, toggle.getLocation().x + 5, toggle.getLocation().y + 5);
            assertEquals('1', net(board, "Y").getState());

            // Both chips get SAMPLE/PRELOAD, in chain order.
            instructions(constructor, "SAMPLE/PRELOAD", "SAMPLE/PRELOAD");
            button(constructor, "Run Commands").doClick();
            // TDO, U1 first: U1.Y U1.A U2.Y U2.A
            assertEquals("1111", lastResult(app));
            // SAMPLE leaves the board running: the update does not drive the cores
            assertEquals('1', net(board, "Y").getState());
        });
    }

    static void extest(MainFrame app, File folder) throws Exception {
        BoardPanel board = load(app, folder, "scan.nl");
        TestConstructorPanel constructor = debug(app);
        onEdt(() -> {
            // Tracking starts before the instruction scan, so the SIR and both SDRs are all
            // recorded.
            button(constructor, "Track records to SVF").doClick();
            instructions(constructor, "EXTEST", "EXTEST");
            // After the instruction scan, each chip's register label must read EXTEST.
            button(constructor, "Scan Instruction Register").doClick();
            for (Object chip : board.getChips()) {
                assertEquals("EXTEST", ((BoundaryScanChip) chip).getRegisterLabel());
            }

            // U1.Y and U2.Y drive 1: N1 carries it to U2.A and the cluster, whose output follows
            bits(constructor, "10", "10");
            button(constructor, "Scan Data Register").doClick();
            assertEquals('1', net(board, "N1").getState());
            assertEquals('1', net(board, "Y").getState());
            // U1.Y drives 0; the scan brings out what the last update drove: U2.A saw 1, and U2's
            // buffer passed its cell on
            bits(constructor, "00", "10");
            button(constructor, "Scan Data Register").doClick();
            // The second scan returns 0011, the state left by the first update.
            assertEquals("0011", lastResult(app));
            assertEquals('0', net(board, "Y").getState());

            // The last three commands in the tracked pattern are this job's SIR and its two SDRs.
            CommandList svf = ((BoardChipGroup) ViewerGroup.getDebugGroup()).getSvfEditor().getPattern();
            int n = svf.getCount();
            // An SIR of 4 bits covers two chips whose instruction length is 2.
            assertEquals("SIR 4 TDI (0) TDO (5)", svf.getCommand(n - 3).toString());
            assertTrue(svf.getCommand(n - 2).toString().startsWith("SDR 4 "));
            // The last SDR's TDO equals the 0011 response read as a hex value.
            assertTrue(svf.getCommand(n - 1).toString().endsWith(" TDO (3)"));
            // Tracking is switched off so later jobs record nothing into the pattern.
            button(constructor, "Don't track records to SVF").doClick();
        });
    }

    static void idcodeAndBypass(MainFrame app, File folder) throws Exception {
        load(app, folder, "scan.nl");
        TestConstructorPanel constructor = debug(app);
        onEdt(() -> {
            instructions(constructor, "IDCODE", "IDCODE");
            button(constructor, "Run Commands").doClick();
            // MINI's 32-bit IDCODE (4 + 16 + 11 + 1 bits) is shifted out once for each chip, so
            // the response is the constant twice.
            assertEquals(IDCODE + IDCODE, lastResult(app));
            instructions(constructor, "BYPASS", "BYPASS");
            button(constructor, "Run Commands").doClick();
            // BYPASS puts one 0 bit per chip on the chain, which gives "00" for two chips.
            assertEquals("00", lastResult(app));
        });
    }

    static void highz(MainFrame app, File folder) throws Exception {
        // The netlist holds one BUF2 chip, U1, so each instruction and bit list below has a single
        // entry.
        write(new File(folder, "demo"), "highz.nl", "#BS\nU1 : BUF2 ;\n");
        BoardPanel board = load(app, folder, "highz.nl");
        TestConstructorPanel constructor = debug(app);
        onEdt(() -> {
            // BUF2's open pins have lamps and toggles. EXTEST enables Y(1) and Y(0) by their
            // control cell 3 and drives them with 1 (cells 5 down to 0).
            instructions(constructor, "EXTEST");
            button(constructor, "Scan Instruction Register").doClick();
            bits(constructor, "111000");
            button(constructor, "Scan Data Register").doClick();
            // The two output states are joined as Y(1) then Y(0).
            assertEquals("11", "" + net(board, "Y(1)").getState() + net(board, "Y(0)").getState());
            // HIGHZ takes effect on the instruction scan alone; no data scan follows before the
            // outputs read ZZ.
            instructions(constructor, "HIGHZ");
            button(constructor, "Scan Instruction Register").doClick();
            assertEquals("ZZ", "" + net(board, "Y(1)").getState() + net(board, "Y(0)").getState());
        });
    }

    static void diagnosticResults(MainFrame app, File folder) throws Exception {
        BoardPanel board = load(app, folder, "scan.nl");
        TestConstructorPanel constructor = debug(app);
        // The results viewer belongs to the debug group set up by debug().
        JComponent results = ((BoardChipGroup) ViewerGroup.getDebugGroup()).getResultsViewer();
        JTable table = all(results, JTable.class).get(0);
        onEdt(() -> {
            // Clearing first makes the row count reflect only this job's two scans.
            button(results, "Clear Information").doClick();
            instructions(constructor, "EXTEST", "EXTEST");
            button(constructor, "Scan Instruction Register").doClick();
            bits(constructor, "10", "10");
            button(constructor, "Scan Data Register").doClick();
            // Each data scan adds one row, so two scans give two rows.
            button(constructor, "Scan Data Register").doClick();
            assertEquals(2, table.getRowCount());

            // the last column is U2.A: selecting it frames that cell on the board
            table.changeSelection(1, 3, false, false);
            // The cell framed by the table selection is U2's first pin.
            Rectangle cell = ((BoundaryScanChip) board.getChips().get(1)).getPins()[0].getSelectionBounds();
            // The board is painted at scale 1 into an image. The pixel 2 left of the cell's edge
            // and 10 below its top must be the yellow of the frame.
            BufferedImage image = new BufferedImage(board.getWidth(), board.getHeight(), BufferedImage.TYPE_INT_RGB);
            board.paintScaled(image.createGraphics(), 1.0);
            assertEquals(CoreConstants.COLOR_YELLOW.getRGB(), image.getRGB(cell.x - 2, cell.y + 10));
        });

        // a double click on the row opens its input and response
        JList<?> rows = all(results, JList.class).get(0);
        // The double click (click count 2) is sent with later, since it opens the dialog that
        // dialog() then waits for.
        later(() -> {
            Rectangle r = rows.getCellBounds(1, 1);
            mouse(rows, r.x + 2, r.y + 2, 2, false, MouseEvent.MOUSE_CLICKED);
        });
        JDialog frame = dialog("Diagnostic results");
        // The texts of all the dialog's labels are joined with spaces, and the dialog is hidden
        // before the text is returned.
        String texts = onEdt(() -> {
            String s = "";
            for (JLabel label : all(frame, JLabel.class)) {
                s += label.getText() + " ";
            }
            frame.setVisible(false);
            return s;
        });
        // The input 1010 is the two chips' "10" fields in chain order, and the output 0011 is the
        // second scan's response.
        assertTrue(texts, texts.startsWith("Input: 1010 Output: 0011 "));

        File csv = new File(folder, "results.csv");
        AbstractButton save = button(results, "Export table to file");
        // Export opens a file chooser, so the click runs through later while choose fills in the
        // target and confirms Save.
        later(save::doClick);
        choose("Save", csv);
        waitFor("the CSV file", () -> csv.length() > 0);
        // The file's third line must hold the second row, with ";" after each field: the row
        // number 2, YES, then the four response bits.
        assertEquals("2;YES;0;0;1;1;", Files.readAllLines(csv.toPath()).get(2));

        // the printed table holds each cell's own response: the row's number, then its bits
        String printed = onEdt(() -> {
            ((BoardChipGroup) ViewerGroup.getDebugGroup()).getResultsViewer().createPrintable();
            // Every frame is searched for a table whose class is named PrintableTable, and the
            // cells of its second row are joined.
            String s = "";
            for (Frame f : Frame.getFrames()) {
                for (JTable t : all(f, JTable.class)) {
                    if (t.getClass().getSimpleName().equals("PrintableTable")) {
                        for (int c = 0; c < t.getColumnCount(); c++) {
                            s += t.getValueAt(1, c);
                        }
                    }
                }
            }
            return s;
        });
        // "20011" is the row number 2 followed by the cells' responses 0, 0, 1 and 1.
        assertEquals("20011", printed);

        onEdt(() -> button(results, "Clear Information").doClick());
        // Clear Information must empty the table.
        assertEquals(0, (int) onEdt(() -> table.getRowCount()));
    }

    static void trackedSvfRunsBack(MainFrame app, File folder) throws Exception {
        load(app, folder, "scan.nl");
        TestConstructorPanel constructor = debug(app);
        SvfEditor svf = ((BoardChipGroup) ViewerGroup.getDebugGroup()).getSvfEditor();
        onEdt(() -> {
            // a new tracked file: reset, EXTEST and five Scan DRs of different inputs
            svf.newFile();
            // Reset runs before tracking starts, so it is not recorded. The instruction scan and
            // the five data scans are.
            button(constructor, "Test Logic Reset").doClick();
            button(constructor, "Track records to SVF").doClick();
            instructions(constructor, "EXTEST", "EXTEST");
            button(constructor, "Scan Instruction Register").doClick();
            for (String in : new String[] {"0000", "1000", "1000", "1010", "0010"}) {
                // The first two bits of each input go to U1 and the last two to U2; for example,
                // "1010" gives "10" and "10".
                bits(constructor, in.substring(0, 2), in.substring(2));
                button(constructor, "Scan Data Register").doClick();
            }
            button(constructor, "Don't track records to SVF").doClick();
            // Stop on errors is turned on if it is off, so a TDO mismatch during the replay stops
            // the run and reports the failure.
            if (!svf.isStopOnErrors()) {
                all(svf, IconToggleButton.class).get(0).doClick();
            }
        });
        // run back on the same board, every scan gives the TDO recorded with it
        later(svf.getRunButton()::doClick);
        // The job waits until the run button is enabled again.
        waitFor("the run to end", () -> svf.getRunButton().isEnabled());
        // No failure dialog may be showing, which means every replayed scan matched its recorded
        // TDO.
        assertFalse(showing("Execution of command failed"));
        // A new file empties the editor for the jobs that follow.
        onEdt(() -> svf.newFile());
    }

    static void preloadSharingSample(MainFrame app, File folder) throws Exception {
        write(new File(folder, "demo"), "highz.nl", "#BS\nU1 : BUF2 ;\n");
        load(app, folder, "highz.nl");
        TestConstructorPanel constructor = debug(app);
        JComponent results = ((BoardChipGroup) ViewerGroup.getDebugGroup()).getResultsViewer();
        onEdt(() -> {
            // Clearing makes the one-row check below count only this scan.
            button(results, "Clear Information").doClick();
            // BUF2 declares PRELOAD with SAMPLE's opcode 001: PRELOAD, picked after SAMPLE and
            // loaded, takes data though the chip names its instruction SAMPLE
            instructions(constructor, "SAMPLE");
            instructions(constructor, "PRELOAD");
            button(constructor, "Scan Instruction Register").doClick();
            bits(constructor, "101000");
            button(constructor, "Scan Data Register").doClick();
            // One row shows that the data scan under PRELOAD was recorded.
            assertEquals(1, all(results, JTable.class).get(0).getRowCount());
        });
    }

    static void extestAfterPreload(MainFrame app, File folder) throws Exception {
        write(new File(folder, "demo"), "highz.nl", "#BS\nU1 : BUF2 ;\n");
        BoardPanel board = load(app, folder, "highz.nl");
        TestConstructorPanel constructor = debug(app);
        onEdt(() -> {
            // cells 5 down to 0: Y(1) = 1, Y(0) = 0, control cell 3 enables them; EXTEST's
            // Update-IR drives them at once, and floats them when the control disables them
            for (String preload : new String[] {"101000", "100000"}) {
                // SAMPLE loads the boundary cells before EXTEST's instruction scan applies them.
                instructions(constructor, "SAMPLE");
                button(constructor, "Scan Instruction Register").doClick();
                bits(constructor, preload);
                button(constructor, "Scan Data Register").doClick();
                instructions(constructor, "EXTEST");
                button(constructor, "Scan Instruction Register").doClick();
                assertEquals(preload.equals("101000") ? "10" : "ZZ",
                        "" + net(board, "Y(1)").getState() + net(board, "Y(0)").getState());
            }
        });
    }

    // ---- helpers ----

    /** Opens the netlist from the project as the project tree does on a double click. */
    private static BoardPanel load(MainFrame app, File folder, String name) throws Exception {
        // The path is resolved inside the demo project under the fixture folder.
        open(app, new File(folder, "demo/" + name));
        return app.boardViewer.getBoard();
    }

    /** Mode > Debug; returns the Test Constructor. */
    private static TestConstructorPanel debug(MainFrame app) throws Exception {
        // The menu click runs on the event thread, and the Test Constructor is read from the debug
        // group afterwards.
        onEdt(() -> item(app, "Mode", "Debug").doClick());
        return ((BoardChipGroup) ViewerGroup.getDebugGroup()).getEditor();
    }

    /** Picks each chip's instruction in the Test Constructor, in chain order. */
    private static void instructions(TestConstructorPanel constructor, String... names) {
        // Only as many boxes as names are set, so boxes for later chips keep their current choice.
        List<JComboBox> boxes = all(constructor, JComboBox.class);
        for (int i = 0; i < names.length; i++) {
            boxes.get(i).setSelectedItem(names[i]);
        }
    }

    /** Sets each chip's bit field in the Test Constructor, in chain order. */
    private static void bits(TestConstructorPanel constructor, String... values) {
        // As in instructions, fields beyond the given values are left unchanged.
        List<BitField> fields = all(constructor, BitField.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setBits(values[i]);
        }
    }

    /** The response of the last row in Diagnostic Results. */
    private static String lastResult(MainFrame app) {
        // The cells of the table's last row are joined, with null cells read as empty. The table
        // needs at least one row.
        JTable table = all(((BoardChipGroup) ViewerGroup.getDebugGroup()).getResultsViewer(), JTable.class).get(0);
        String s = "";
        for (int c = 0; c < table.getColumnCount(); c++) {
            Object value = table.getValueAt(table.getRowCount() - 1, c);
            s += value == null ? "" : value.toString();
        }
        return s;
    }

    /**
     * The nets are searched in board order for an exact name match. An AssertionError naming the
     * missing net fails the calling job.
     */
    static Net net(BoardPanel board, String name) {
        for (Object net : board.getNets()) {
            if (((Net) net).getName().equals(name)) {
                return (Net) net;
            }
        }
        throw new AssertionError("no net " + name);
    }

    /** One line per net: its pins with the kind and name of their component. */
    private static String describe(BoardPanel board) {
        // Before each pin goes a space if it is the first after the colon, otherwise a comma and a
        // space. For example: "N1: BoundaryScanChip U1.Y, BoundaryScanChip U2.A".
        String s = "";
        for (Object n : board.getNets()) {
            s += ((Net) n).getName() + ":";
            for (Object node : ((Net) n).getNodes()) {
                Pin pin = (Pin) node;
                s += (s.endsWith(":") ? " " : ", ") + pin.getComponent().getClass().getSimpleName() + " "
                        + pin.getComponent().getName() + "." + pin.getLabel();
            }
            s += "\n";
        }
        return s;
    }

    /** A point of the net's wire that no other net covers. */
    static Point pointOn(BoardPanel board, Net net) {
        // The board is scanned column by column, top to bottom, testing every net at each pixel.
        // The first pixel that the given net hits and no other net hits is returned; if there is
        // none, the job fails.
        for (int x = 0; x < board.getWidth(); x++) {
            for (int y = 0; y < board.getHeight(); y++) {
                boolean alone = net.hitTest(x, y);
                for (Object other : board.getNets()) {
                    alone &= other == net || !((Net) other).hitTest(x, y);
                }
                if (alone) {
                    return new Point(x, y);
                }
            }
        }
        throw new AssertionError("no point on net " + net.getName());
    }
}
