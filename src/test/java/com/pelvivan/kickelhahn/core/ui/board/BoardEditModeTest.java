/*
 * Exercises Board Edit mode on one program started for the whole class with a sample project and
 * switched to that mode once. Each test asks the fixture to run a static job by method name in the
 * program's class loader, passing the main frame and the folder holding the demo project. The jobs
 * write and open their own netlist files, edit them through the Board Wizard text or by mouse on
 * the board panel, and compare the editor text with the chips and nets the board builds. Because
 * the program and its modes are shared, jobs that switch to Remove net switch back to Add net
 * before returning.
 */
package com.pelvivan.kickelhahn.core.ui.board;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.mouse;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.press;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.type;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.errorlog.ErrorLogPanel;
import com.pelvivan.kickelhahn.core.ui.netlist.NetlistViewer;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardEditGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Mode > Board Edit, run in the whole Training program on the sample project (needs a display:
 * run under Xvfb).
 */
public class BoardEditModeTest {

    /**
     * A class rule, so every job runs in the same program and sees the file and mode the previous
     * job left.
     */
    @ClassRule
    public static ProgramFixture program = new ProgramFixture();

    /** The viewer shows a file trimmed. */
    private static final String CHAIN = "#BS\nU1:MINI>U2:MINI>U3:MINI;\n#NETS\nN1:U1.Y-U2.A;";

    @BeforeClass
    public static void start() throws Exception {
        // The demo project is created with these sample files; MINI chips and board.nl are used by
        // the jobs.
        File project = project(program.getRoot(), "demo", "MINI.bsd", "BUF1.agm", "AND2.agm", "board.nl");
        JFrame frame = program.start(project.getPath());
        // Switched once; every job works in Board Edit.
        onEdt(() -> item(frame, "Mode", "Board Edit").doClick());
    }

    @Test
    public void newNetlistFromTemplateRefreshAndError() throws Throwable {
        // The job is found by name, so renaming a job method needs the string changed too.
        program.run(BoardEditModeTest.class, "newNetlist");
    }

    @Test
    public void addComponentRefusesUsedNameAndAddsChip() throws Throwable {
        program.run(BoardEditModeTest.class, "addComponent");
    }

    @Test
    public void addNetJoinsTwoClickedPins() throws Throwable {
        program.run(BoardEditModeTest.class, "addNet");
    }

    @Test
    public void removeNetCutsClickedConnection() throws Throwable {
        program.run(BoardEditModeTest.class, "removeNet");
    }

    @Test
    public void netEditsChangeOnlyTheNetsEntry() throws Throwable {
        program.run(BoardEditModeTest.class, "editNamedNet");
    }

    @Test
    public void dragChipReordersChain() throws Throwable {
        program.run(BoardEditModeTest.class, "drag");
    }

    @Test
    public void saveAndReopenGiveSameBoard() throws Throwable {
        program.run(BoardEditModeTest.class, "saveAndReopen");
    }

    @Test
    public void typingAfterBoardClickEnablesSave() throws Throwable {
        program.run(BoardEditModeTest.class, "saveAfterBoardClick");
    }

    // ---- the jobs, run in the program's class loader ----

    /** Job 1: File > New > Netlist File, typing and Refresh; a one-pin net is an error. */
    static void newNetlist(MainFrame app, File dir) throws Exception {
        // The new file is named from the dialog's text, giving fresh.nl.
        click(app, "File", "New", "Netlist File...");
        JDialog dialog = type(dialog("New Netlist File"), "fresh");
        onEdt(() -> button(dialog, "OK").doClick());
        onEdt(() -> {
            assertEquals("fresh.nl", app.boardViewer.getFile().getName());
            assertTrue(text(), text().startsWith("#BS\n!your chips here\n#NON-BS"));
            assertTrue(text(), text().endsWith("#NETS\n!your connections here"));
            editor().getTextArea().setText(CHAIN);
            button(app.boardViewer, "Refresh").doClick();
            // Refresh parses the typed text; CHAIN gives three chips and one net.
            assertEquals("[U1, U2, U3]", board(app).getChips().toString());
            assertEquals("[N1:U1.Y-U2.A]", nets(app));

            // N2 names only one pin, which the parser reports.
            String broken = CHAIN + "\nN2:U3.A;";
            editor().getTextArea().setText(broken);
            // the error log still shows errors after a garbage collection
            System.gc();
            // A failed parse leaves the text as typed but empties the board.
            button(app.boardViewer, "Refresh").doClick();
            ErrorLogPanel log = all(app.getContentPane(), ErrorLogPanel.class).get(0);
            String shown = all(log, JEditorPane.class).get(0).getText();
            assertTrue(shown, shown.contains("Expected two or more pins in the net description"));
            assertEquals(broken, text());
            assertEquals(0, board(app).getChips().size());
        });
    }

    /** Job 2: a used name is refused; a BSDL chip goes into the #BS line (not the comment naming it) and onto the board. */
    static void addComponent(MainFrame app, File dir) throws Exception {
        // The comment line also holds "#BS", so the new chip must go into the real section on the
        // next line.
        open(app, write(new File(dir, "demo"), "add.nl", "! #BS: name : entity ;\n#BS\nU1:MINI>U2:MINI;\n#NETS\nN1:U1.Y-U2.A;"));
        press(app.boardViewer, "Add component");
        JDialog dialog = dialog("Add New Component");
        onEdt(() -> {
            JTextField name = all(dialog, JTextField.class).get(0);
            // Lowercase "u1" is still refused, so names are compared without case.
            name.setText("u1");
            assertFalse(button(dialog, "OK").isEnabled());
            assertTrue(all(dialog, JLabel.class).stream().anyMatch(l -> "Duplicate name".equals(l.getText())));
            name.setText("U3");
            assertEquals("BS Chip", all(dialog, JComboBox.class).get(0).getSelectedItem());
            all(dialog, JList.class).get(0).setSelectedValue("MINI", false);
            button(dialog, "OK").doClick();
        });
        onEdt(() -> {
            // The new entry goes before the closing ';' of the #BS line, after ">" and a line
            // break.
            assertEquals("! #BS: name : entity ;\n#BS\nU1:MINI>U2:MINI>\nU3:MINI;\n#NETS\nN1:U1.Y-U2.A;", text());
            assertEquals("[U1, U2, U3]", board(app).getChips().toString());
            assertEquals("U3", board(app).getLastChip().getName());
            assertEquals("[N1:U1.Y-U2.A]", nets(app));
        });
    }

    /** Job 3: clicking a free pin of U1 and one of U3 writes a net and draws its wire. */
    static void addNet(MainFrame app, File dir) throws Exception {
        // Written fresh, so the job starts from CHAIN whatever earlier jobs did.
        open(app, write(new File(dir, "demo"), "addnet.nl", CHAIN));
        onEdt(() -> {
            clickNet(app, pinNet(app, "U1", "A"));
            clickNet(app, pinNet(app, "U3", "Y"));
            // The text writes pin labels in lower case and names the new net net0, while the board
            // reports the labels in upper case.
            assertEquals(CHAIN + "\nnet0:U1.a-U3.y;", text());
            assertEquals("[N1:U1.Y-U2.A, net0:U1.A-U3.Y]", nets(app));
            // The new net has one wire drawn.
            assertEquals(1, pinNet(app, "U1", "A").getWires().size());
        });
    }

    /** Job 4: in Remove net, clicking a wire cuts its net from the text and the board. */
    static void removeNet(MainFrame app, File dir) throws Exception {
        open(app, write(new File(dir, "demo"), "remove.nl", CHAIN + "\nN2:U2.Y-U3.A;"));
        onEdt(() -> {
            // Remove net mode; the finally block returns to Add net even if the click fails, so
            // later jobs find the usual mode.
            button(app.boardViewer, "Remove net").doClick();
            try {
                clickNet(app, pinNet(app, "U2", "Y"));
            } finally {
                button(app.boardViewer, "Add net").doClick();
            }
            // The whole N2 entry goes, leaving the line break before it.
            assertEquals(CHAIN + "\n", text());
            assertEquals("[N1:U1.Y-U2.A]", nets(app));
            // the freed pins get their indicators back
            assertFalse(pinNet(app, "U2", "Y").getName().equals("N2"));
        });
    }

    /** Job 4b: nets IN and MI, both found inside "MINI": Add net and Remove net edit only their own entries. */
    static void editNamedNet(MainFrame app, File dir) throws Exception {
        // Net names IN and MI also occur inside "MINI" on the #BS line, so edits must find the
        // entries, not the first matching text.
        String chips = "#BS\nU1:MINI>U2:MINI>U3:MINI;\n#NETS\nIN:U2.Y-U3.A";
        open(app, write(new File(dir, "demo"), "named.nl", chips + ";\nMI:U1.Y-U2.A;"));
        onEdt(() -> {
            // U1.A is free and U2.Y belongs to IN, so IN is extended with "-U1.a" rather than a
            // new net being made.
            clickNet(app, pinNet(app, "U1", "A"));
            clickNet(app, pinNet(app, "U2", "Y"));
            assertEquals(chips + "-U1.a;\nMI:U1.Y-U2.A;", text());
            button(app.boardViewer, "Remove net").doClick();
            try {
                // U1.Y is on MI, so MI is cut and IN is left as extended.
                clickNet(app, pinNet(app, "U1", "Y"));
            } finally {
                button(app.boardViewer, "Add net").doClick();
            }
            assertEquals(chips + "-U1.a;\n", text());
            assertEquals("[IN:U2.Y-U3.A-U1.A]", nets(app));
        });
    }

    /** Job 5: dragging U1 past U3 moves its entry, written with blanks, to the end of the chain. */
    static void drag(MainFrame app, File dir) throws Exception {
        // Blanks around names and separators test that the moved entry is found and written as
        // typed.
        open(app, write(new File(dir, "demo"), "drag.nl", "#BS\nU1 : MINI > U2 : MINI > U3 : MINI ;\n#NETS\nN1:U1.Y-U2.A;"));
        onEdt(() -> {
            BoardPanel board = board(app);
            BoundaryScanChip u1 = (BoundaryScanChip) board.getChips().get(0);
            BoundaryScanChip u3 = (BoundaryScanChip) board.getChips().get(2);
            // The press and drag share the chips' vertical middle.
            int y = u1.getPixelY() + u1.getPixelHeight() / 2;
            // Pressed 5 px left of U1's centre, dragged to 10 px right of U3's centre so U1 lands
            // past U3.
            mouse(board, u1.getPixelX() + u1.getPixelWidth() / 2 - 5, y, 1, false, MouseEvent.MOUSE_PRESSED);
            mouse(board, u3.getPixelX() + u3.getPixelWidth() / 2 + 10, y, 1, false, MouseEvent.MOUSE_DRAGGED,
                    MouseEvent.MOUSE_RELEASED);
            // U1's entry moves to the end after ">" and a line break; the blank that followed it
            // stays before U2.
            assertEquals("#BS\n U2 : MINI > U3 : MINI >\nU1 : MINI ;\n#NETS\nN1:U1.Y-U2.A;", text());
            assertEquals("[U2, U3, U1]", board.getChips().toString());
            assertEquals("U2", board.getFirstChip().getName());
            // The chip now at index 1 (U3) must have the last chip (U1) as its parent element, so
            // the chain links follow the new order.
            assertSame(board.getLastChip(), ((BoundaryScanChip) board.getChips().get(1)).getParentElement());
            assertEquals("[N1:U1.Y-U2.A]", nets(app));
        });
    }

    /** Job 6: File > Save writes the edited text; opening the file again gives the same board. */
    static void saveAndReopen(MainFrame app, File dir) throws Exception {
        // The sample board.nl copied into the project at start.
        File file = new File(dir, "demo/board.nl");
        open(app, file);
        String read = Files.readString(file.toPath());
        onEdt(() -> {
            // The editor holds the file without its surrounding whitespace.
            assertEquals(read.trim(), text());
            assertEquals("[U1, U2]", board(app).getChips().toString());
            // clicking two nets merges them
            clickNet(app, BoardSimulationTest.net(board(app), "N1"));
            clickNet(app, BoardSimulationTest.net(board(app), "N3"));
            assertTrue(text(), text().contains("\nN1 : U1.Y - U2.A - R1.pin2 - Q1.pin1 ;\n"));
            assertEquals("[N1:U1.Y-U2.A-R1.pin2-Q1.pin1, N2:U2.Y-R1.pin1-C1.A, N4:Q1.pin2-C1.B, N5:Q1.pin3-C1.Y-U1.A]", nets(app));
            // Save acts on the active viewer, so the editor is activated first.
            app.getViewerManager().activateViewer(editor());
            item(app, "File", "Save").doClick();
        });
        // Read after the EDT task has run, so the save is finished.
        String saved = Files.readString(file.toPath());
        // Kept to compare with the board built by reopening the saved file.
        String before = onEdt(() -> nets(app));
        open(app, file);
        onEdt(() -> {
            assertEquals(saved.trim(), text());
            assertEquals("[U1, U2]", board(app).getChips().toString());
            assertEquals(before, nets(app));
        });
    }

    /** Job 7: after a click on the board, typing in the Board Wizard text enables File > Save, which saves that text. */
    static void saveAfterBoardClick(MainFrame app, File dir) throws Exception {
        File file = write(new File(dir, "demo"), "typed.nl", CHAIN);
        open(app, file);
        // The text gets focus first, so the board click below moves activation away from it.
        onEdt(() -> editor().getTextArea().requestFocusInWindow());
        waitFor("focus in the text", () -> editor().getTextArea().isFocusOwner());
        // A click on the board makes the board viewer active.
        onEdt(() -> click(board(app), 5, 5));
        onEdt(() -> assertSame(app.boardViewer, app.getViewerManager().getActiveViewer()));
        onEdt(() -> click(editor().getTextArea(), 5, 5));
        // Activation follows focus events, so it is polled rather than checked at once.
        waitFor("the Board Wizard active", () -> app.getViewerManager().getActiveViewer() == editor());
        onEdt(() -> {
            // Appending changes the text, which must enable Save.
            editor().getTextArea().append("\n!typed");
            assertTrue(item(app, "File", "Save").isEnabled());
            item(app, "File", "Save").doClick();
        });
        // The saved file holds the typed line after the original text.
        assertEquals(CHAIN + "\n!typed", Files.readString(file.toPath()).trim());
    }

    // ---- helpers ----

    private static NetlistViewer editor() {
        // The text editor of the board edit group.
        return ((BoardEditGroup) ViewerGroup.getBoardEditGroup()).getEditor();
    }

    private static String text() {
        return editor().getTextArea().getText();
    }

    private static BoardPanel board(MainFrame app) {
        return app.boardViewer.getBoard();
    }

    /** The nets between components, sorted, as "name:comp.pin-comp.pin". */
    private static String nets(MainFrame app) {
        // A TreeSet sorts and drops duplicates, so the order of getNets does not matter.
        TreeSet<String> nets = new TreeSet<>();
        for (Object o : board(app).getNets()) {
            Net net = (Net) o;
            StringBuilder s = new StringBuilder(net.getName()).append(':');
            // Once a node is not a Pin, later nodes are skipped and the net is left out, e.g. Pin
            // then non-Pin gives no entry.
            boolean pins = true;
            for (int i = 0; i < net.getNodeCount(); i++) {
                pins &= net.getNode(i) instanceof Pin;
                if (pins) {
                    Pin pin = (Pin) net.getNode(i);
                    // A dash goes before every pin but the first: "N1:U1.Y-U2.A".
                    s.append(i > 0 ? "-" : "").append(pin.getComponent().getName()).append('.').append(pin.getLabel());
                }
            }
            if (pins) {
                nets.add(s.toString());
            }
        }
        return nets.toString();
    }

    /** The net on a pin. */
    private static Net pinNet(MainFrame app, String component, String label) {
        // Returns the first net holding the pin, matched by component name and label.
        for (Object o : board(app).getNets()) {
            Net net = (Net) o;
            for (int i = 0; i < net.getNodeCount(); i++) {
                if (net.getNode(i) instanceof Pin && ((Pin) net.getNode(i)).getComponent().getName().equals(component)
                        && ((Pin) net.getNode(i)).getLabel().equals(label)) {
                    return net;
                }
            }
        }
        // A missing pin fails the job with a message naming it.
        throw new AssertionError("no net on " + component + "." + label);
    }

    /** Moves the mouse onto a point of the net's wire that no other net covers, and clicks. */
    private static void clickNet(MainFrame app, Net net) {
        // The point comes from BoardSimulationTest and lies on a wire of this net only.
        Point p = BoardSimulationTest.pointOn(board(app), net);
        // The move comes first so the board knows which wire is under the mouse when the click
        // arrives.
        mouse(board(app), p.x, p.y, 1, false, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_CLICKED);
    }
}
