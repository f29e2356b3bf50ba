package com.pelvivan.kickelhahn.edu;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.message;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.press;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.rows;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.tabs;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.elements.board.edu.WireEditor;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.junit.Rule;
import org.junit.Test;

/**
 * Starts the Training program (needs a display: run under Xvfb). The Training menu's jobs run on
 * a project with two MINI chips, each driving the other's input: N1 U1.Y-U2.A, N2 U2.Y-U1.A.
 */
public class KickelhahnEduTest {

    /**
     * A new fixture per test gives a fresh temporary folder and class loader, so the program's
     * statics start empty each time.
     */
    @Rule
    public ProgramFixture program = new ProgramFixture();

    @Test
    public void startsWithMenusToolbarAndModes() throws Exception {
        // Started without arguments, so no project is opened.
        JFrame frame = program.start();
        assertTrue(frame.isShowing());
        // The program writes its configuration under "app", the first class-path folder the
        // fixture gives it.
        assertTrue(new File(program.getRoot(), "app/config/config.xml").isFile());
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            menus.add(frame.getJMenuBar().getMenu(i).getText());
        }
        assertEquals(List.of("File", "Edit", "View", "Mode", "Training", "Device", "Window", "Help"), menus);
        assertTrue(all(frame, JToolBar.class).get(0).getComponentCount() > 0);

        // each mode shows its own viewer and leaves out those of the other two
        String[] modes = { "Debug", "Board Edit", "Project" };
        String[] own = { "Test Constructor", "Board Wizard", "Project Explorer" };
        for (int i = 0; i < modes.length; i++) {
            String mode = modes[i];
            // doClick on the event thread returns after the mode's handler has run, so the tabs
            // read next belong to the new mode.
            onEdt(() -> item(frame, "Mode", mode).doClick());
            List<String> tabs = tabs(frame);
            for (int j = 0; j < own.length; j++) {
                assertEquals(own[j] + " in " + tabs, i == j, tabs.contains(own[j]));
            }
        }
    }

    @Test
    public void startupProjectShowsInExplorerAndKeepsComments() throws Exception {
        File project = project(program.getRoot(), "demo");
        write(project, "board.nl", "#BS\n");
        JFrame frame = program.start(project.getAbsolutePath());
        // comments.txt is listed although only board.nl and project.properties were written here.
        assertEquals(List.of("demo", "board.nl", "comments.txt", "project.properties"), rows(frame));

        // the comments typed in the Comments tab are written to comments.txt when the window closes
        JEditorPane comments = null;
        for (JTabbedPane pane : all(frame, JTabbedPane.class)) {
            if (pane.indexOfTab("Comments") >= 0) {
                comments = all((Container) pane.getComponentAt(pane.indexOfTab("Comments")), JEditorPane.class).get(0);
            }
        }
        // The lambda needs a variable that is not reassigned, and comments is set inside the loop.
        JEditorPane commentPane = comments;
        onEdt(() -> commentPane.setText("check net N1"));
        // onEdt returns after dispose has run, so the file is read only after the close has
        // written it.
        onEdt(() -> frame.dispose());
        assertEquals("check net N1", Files.readString(new File(project, "comments.txt").toPath()));
    }

    @Test
    public void injectedStuckAtAndShortShowInScans() throws Throwable {
        train("injectStuckAtAndShort");
    }

    @Test
    public void checkFaultWrongKeepsItRightClearsIt() throws Throwable {
        train("checkWrongThenRight");
    }

    @Test
    public void removeInjectedFaultsGivesCleanScans() throws Throwable {
        train("remove");
    }

    @Test
    public void closeAfterRefusedShortInjectsNothing() throws Throwable {
        train("refusedShort");
    }

    @Test
    public void randomShortOnOneNetIsRefused() throws Throwable {
        File project = project(program.getRoot(), "one", "MINI.bsd");
        write(project, "one.nl", "#BS\nU1 : MINI ;\n#NETS\nN1 : U1.Y - U1.A ;\n");
        program.start(project.getAbsolutePath());
        program.run(getClass(), "randomShortOnOneNet");
    }

    /** Runs the Training job in the program's class loader, on the two-chip board. */
    private void train(String job) throws Throwable {
        File project = project(program.getRoot(), "two", "MINI.bsd");
        write(project, "two.nl", "#BS\nU1 : MINI > U2 : MINI ;\n#NETS\nN1 : U1.Y - U2.A ;\nN2 : U2.Y - U1.A ;\n");
        program.start(project.getAbsolutePath());
        program.run(getClass(), job);
    }

    // ---- the jobs, run in the program's class loader ----

    /** Job 1: a stuck-at 0 on N1, then a wired-AND of N1 and N2, as EXTEST scans see them. */
    static void injectStuckAtAndShort(MainFrame app, File dir) throws Exception {
        open(app, new File(dir, "two/two.nl"));
        // With no fault each net follows its driver: N1 = U1.Y = 1 and N2 = U2.Y = 0.
        assertEquals("N1=1 N2=0", extest('1', '0'));
        inject(app, "Stuck-at 0", "N1", null);
        assertFaultShown(app, true);
        // The stuck-at holds N1 at 0 while U1.Y drives 1; N2 still follows U2.Y.
        assertEquals("N1=0 N2=0", extest('1', '0'));
        assertEquals("N1=0 N2=1", extest('1', '1'));

        // Inject Fault... is off while a fault is injected, so the first fault is removed before
        // the short.
        click(app, "Training", "Remove Injected Faults");
        inject(app, "Wired AND", "N1", "N2");
        // Both nets take the AND of their drivers: 1 AND 0 = 0, and 1 AND 1 = 1.
        assertEquals("N1=0 N2=0", extest('1', '0'));
        assertEquals("N1=1 N2=1", extest('1', '1'));
    }

    /**
     * Job 2: a wrong net, or OK with no net chosen, is wrong and keeps the fault; the right net
     * clears it. After a random short the fault type is asked first, and a wrong type is wrong.
     */
    static void checkWrongThenRight(MainFrame app, File dir) throws Exception {
        open(app, new File(dir, "two/two.nl"));
        inject(app, "Stuck-at 0", "N1", null);
        // A stuck-at has one net, so only the left list is used; N2 is the wrong net.
        check(app, null, "N2", null);
        assertEquals("You are wrong!", message("Try one more time!"));
        check(app, null, null, null);
        assertEquals("You are wrong!", message("Try one more time!"));
        assertFaultShown(app, true);
        check(app, null, "N1", null);
        assertEquals("You are right!", message("Congratulation!"));
        assertFaultShown(app, false);

        inject(app, "Random", "N1", "N2");
        String[] types = {"Wired AND", "Wired OR", "Wired Dominant"};
        // This takes isPaintable() to be 2, 3 or 4 after a random short; any other value goes out
        // of the array. With 3, right is Wired OR.
        String right = types[board(app).isPaintable() - 2];
        // Wrong is always the next type round the array (3 gives Wired Dominant, 4 gives Wired
        // AND), so it never equals right.
        String wrong = types[(board(app).isPaintable() - 1) % 3];
        check(app, wrong, "N1", "N2");
        assertEquals("You are wrong!", message("Try one more time!"));
        assertFaultShown(app, true);
        // The nets are given in the other order than they were injected, and they still count as
        // right.
        check(app, right, "N2", "N1");
        assertEquals("You are right!", message("Congratulation!"));
        assertFaultShown(app, false);
        assertNull(board(app).getFaultyNet());
    }

    /**
     * Job 3: Remove Injected Faults clears a stuck-at 1 on N2, injected with the dialog's
     * preselected choice, and the scans are clean again. Till then a board viewer event (here the
     * netlist opened again) leaves Inject Fault... off.
     */
    static void remove(MainFrame app, File dir) throws Exception {
        open(app, new File(dir, "two/two.nl"));
        // With N2 stuck at 1, extest('1', '0') reads N2 = 1 although U2.Y drives 0.
        inject(app, null, "N2", null);
        assertEquals("N1=1 N2=1", extest('1', '0'));
        // Opening the netlist again fires a board viewer event, and the fault and the disabled
        // Inject Fault... must survive it.
        open(app, new File(dir, "two/two.nl"));
        assertFaultShown(app, true);
        click(app, "Training", "Remove Injected Faults");
        assertFaultShown(app, false);
        assertEquals("N1=1 N2=0", extest('1', '0'));
    }

    /**
     * Job 4: a Wired AND of N1 with N1 is refused; Close then injects nothing and leaves the
     * Training menu as it was.
     */
    static void refusedShort(MainFrame app, File dir) throws Exception {
        open(app, new File(dir, "two/two.nl"));
        click(app, "Training", "Inject Fault...");
        JDialog dialog = dialog("Inject Fault");
        // No net is chosen, so the short uses the preselected entries, which are refused below as
        // one net twice.
        onEdt(() -> button(dialog, "Wired AND").doClick());
        // This is press and not onEdt because the handler shows a modal error box, which would
        // hold up a waiting event job.
        press(dialog, "Inject fault");
        assertEquals("Please select different nets for locking!", message("Error"));
        onEdt(() -> button(dialog, "Close").doClick());
        // An empty job queued after Close runs only once Close's handler has ended.
        onEdt(() -> { });
        assertFaultShown(app, false);
        assertEquals("N1=1 N2=0", extest('1', '0'));
    }

    /**
     * Job 5, on a board with the one net N1: a random short with random nets is refused as a short
     * of N1 with itself, and the program does not freeze drawing a second net.
     */
    static void randomShortOnOneNet(MainFrame app, File dir) throws Exception {
        open(app, new File(dir, "one/one.nl"));
        click(app, "Training", "Inject Fault...");
        JDialog dialog = dialog("Inject Fault");
        // The lists are taken before the press, so the catch below can reach them without a job on
        // a possibly stuck event thread.
        List<JList> lists = all(dialog, JList.class);
        onEdt(() -> {
            List<AbstractButton> buttons = all(dialog, AbstractButton.class);
            // after the stuck-at's "Random": the short's, then the first and second net's
            buttons.removeIf(b -> !"Random".equals(b.getText()));
            buttons.get(1).doClick();
            buttons.get(2).doClick();
            buttons.get(3).doClick();
        });
        // The click is queued because the handler may never return; message then fails on a
        // timeout instead of hanging the test.
        press(dialog, "Inject fault");
        try {
            assertEquals("Please select different nets for locking!", message("Error"));
        } catch (AssertionError e) {
            // an empty list ends the event thread's endless drawing with an exception
            lists.get(0).setModel(new DefaultListModel<>());
            throw new AssertionError("Inject fault froze the program", e);
        }
        onEdt(() -> button(dialog, "Close").doClick());
        onEdt(() -> { });
        assertFaultShown(app, false);
    }

    /**
     * Training > Inject Fault... with the fault (null keeps the preselected one) and its net(s)
     * chosen in the dialog.
     */
    private static void inject(MainFrame app, String fault, String first, String second) throws Exception {
        click(app, "Training", "Inject Fault...");
        JDialog dialog = dialog("Inject Fault");
        onEdt(() -> {
            // Below, reduce keeps the last matching radio button; a null fault matches none and
            // keeps the preselected one.
            List<AbstractButton> buttons = all(dialog, AbstractButton.class);
            // the short's "Random" comes after the stuck-at's
            buttons.stream().filter(b -> b instanceof JRadioButton && b.getText().equals(fault))
                    .reduce((one, other) -> other).ifPresent(AbstractButton::doClick);
            // the lists: first and second net of a short, the chips, the net of a stuck-at
            List<JList> lists = all(dialog, JList.class);
            assertEquals("[U1, U2]", contents(lists.get(2)));
            assertEquals("[N1, N2]", contents(lists.get(3)));
            // A stuck-at (no second net) takes its net from list 3, and a short takes its first
            // net from list 0.
            select(lists.get(second == null ? 3 : 0), first);
            select(lists.get(1), second);
            // This is clicked in the same job, so the selections above are in place when the
            // handler reads them.
            button(dialog, "Inject fault").doClick();
        });
        // the item's handler has ended once the event queue gets here
        onEdt(() -> { });
    }

    /**
     * Training > Check Fault...: the fault type when one is given (it is asked then), then the
     * net(s) given, then OK.
     */
    private static void check(MainFrame app, String type, String left, String right) throws Exception {
        click(app, "Training", "Check Fault...");
        if (type != null) {
            JDialog choice = dialog("Select fault type");
            onEdt(() -> {
                button(choice, type).doClick();
                button(choice, "OK").doClick();
            });
        }
        JDialog nets = dialog("Select faulty signals");
        onEdt(() -> {
            List<JList> lists = all(nets, JList.class);
            // There is one list for a stuck-at and two for a short.
            assertEquals(right == null ? 1 : 2, lists.size());
            // nothing is selected until chosen
            select(lists.get(0), left);
            // With one list this is list 0 again, but right is null then and select leaves it
            // alone.
            select(lists.get(lists.size() - 1), right);
            button(nets, "OK").doClick();
        });
    }

    /** The red status label and the Training items while a fault is injected, or after. */
    private static void assertFaultShown(MainFrame app, boolean injected) throws Exception {
        onEdt(() -> {
            List<JLabel> labels = all(app.getContentPane(), JLabel.class);
            labels.removeIf(l -> !Color.red.equals(l.getForeground()));
            // This takes the first red label, so one must exist even with no fault, showing empty
            // text.
            assertEquals(injected ? "Fault Injected" : "", labels.get(0).getText());
            assertEquals(!injected, item(app, "Training", "Inject Fault...").isEnabled());
            assertEquals(injected, item(app, "Training", "Check Fault...").isEnabled());
            assertEquals(injected, item(app, "Training", "Remove Injected Faults").isEnabled());
        });
    }

    /**
     * Loads EXTEST (00) into both chips from Test-Logic-Reset, then scans the boundary
     * registers twice with U1.Y and U2.Y set; gives the nets as the second scan captured them
     * at U2.A (N1) and U1.A (N2). The chain runs TDI, U1, U2, TDO; each chip's cells are A
     * (cell 0) and Y (cell 1), and the bit shifted in first ends farthest from TDI.
     */
    private static String extest(char u1y, char u2y) throws Exception {
        // This 0 is shifted first and lands in U2.A, then come U2.Y, U1.A (0) and U1.Y;
        // extest('1', '0') shifts 0, 0, 0, 1.
        String bits = "0" + u2y + "0" + u1y;
        // Five 1s reach Test-Logic-Reset from any state and 0 goes to Run-Test/Idle; 1100 enters
        // Shift-IR; 0001 shifts four 0 instruction bits, two per chip, leaving on the last; 10
        // updates the IR and idles. That is 16 clocks.
        StringBuilder tms = new StringBuilder("111110" + "1100" + "0001" + "10");
        StringBuilder tdi = new StringBuilder("000000" + "0000" + "0000" + "00");
        for (int i = 0; i < 2; i++) {
            // Each scan uses 100 to enter Shift-DR, 0001 to shift the four cells and 10 to update
            // and idle, which is 9 clocks. The first update drives the Y cells, and the second
            // scan captures what the A cells then see.
            tms.append("100").append("0001").append("10");
            tdi.append("000").append(bits).append("00");
        }
        boolean[] tmsBits = new boolean[tms.length()];
        boolean[] tdiBits = new boolean[tms.length()];
        for (int i = 0; i < tmsBits.length; i++) {
            tmsBits[i] = tms.charAt(i) == '1';
            tdiBits[i] = tdi.charAt(i) == '1';
        }
        // The second scan starts at clock 16 + 9 = 25 and its shifts at 25 + 3 = 28, which the
        // indexes below rely on.
        boolean[] tdo = onEdt(() -> TapManager.getInstance().scan(tmsBits, tdiBits).getValues());
        // the second scan's bits come out at 28 to 31: U2.A, U2.Y, U1.A, U1.Y
        return "N1=" + (tdo[28] ? 1 : 0) + " N2=" + (tdo[30] ? 1 : 0);
    }

    private static WireEditor board(MainFrame app) {
        // This fails with ClassCastException unless the viewer's board is a WireEditor.
        return (WireEditor) app.boardViewer.getBoard();
    }

    /** Selects the entry whose text is given; null leaves the list as it is. */
    private static void select(JList list, String text) {
        // A null text skips the loop; with several matches the last one is selected.
        for (int i = 0; text != null && i < list.getModel().getSize(); i++) {
            if (text.equals(list.getModel().getElementAt(i).toString())) {
                list.setSelectedIndex(i);
            }
        }
    }

    private static String contents(JList list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            entries.add(list.getModel().getElementAt(i).toString());
        }
        return entries.toString();
    }
}
