package com.pelvivan.kickelhahn.core.ui.board;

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
import com.pelvivan.kickelhahn.edu.KickelhahnEdu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mode > Board Edit, run in the whole Training program (needs a display: run under Xvfb). The
 * program takes the first class-path folder as its application folder, so it runs in a class
 * loader with a temporary folder in front of the class path; {@link Jobs} is loaded there and
 * does the work.
 */
public class BoardEditModeTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Class<?> jobs;

    @BeforeClass
    public static void start() throws Exception {
        File project = folder.newFolder("demo");
        for (String name : new String[] {"MINI.bsd", "BUF1.agm", "AND2.agm", "board.nl", "project.properties"}) {
            try (InputStream in = BoardEditModeTest.class.getResourceAsStream("/" + name)) {
                Files.copy(in, new File(project, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<URL> urls = new ArrayList<>();
        urls.add(folder.getRoot().toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        jobs = loader.loadClass(Jobs.class.getName());
        run("start", project);
    }

    @AfterClass
    public static void close() throws Exception {
        run("close", null);
    }

    private static void run(String job, File project) throws Exception {
        try {
            jobs.getMethod(job, File.class).invoke(null, project);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void newNetlistFromTemplateRefreshAndError() throws Exception {
        run("newNetlistFromTemplateRefreshAndError", null);
    }

    @Test
    public void addComponentRefusesUsedNameAndAddsChip() throws Exception {
        run("addComponentRefusesUsedNameAndAddsChip", null);
    }

    @Test
    public void addNetJoinsTwoClickedPins() throws Exception {
        run("addNetJoinsTwoClickedPins", null);
    }

    @Test
    public void removeNetCutsClickedConnection() throws Exception {
        run("removeNetCutsClickedConnection", null);
    }

    @Test
    public void dragChipReordersChain() throws Exception {
        run("dragChipReordersChain", null);
    }

    @Test
    public void saveAndReopenGiveSameBoard() throws Exception {
        run("saveAndReopenGiveSameBoard", null);
    }

    /** Runs inside the program's class loader; every method is called on the test thread. */
    public static final class Jobs {

        /** The viewer shows a file trimmed. */
        private static final String CHAIN = "#BS\nU1:MINI>U2:MINI>U3:MINI;\n#NETS\nN1:U1.Y-U2.A;";

        private static MainFrame frame;
        private static File project;

        public static void start(File dir) throws Exception {
            project = dir;
            edt(() -> frame = new KickelhahnEdu(new String[] {dir.getPath()}));
            edt(() -> menuItem(frame.getJMenuBar().getMenu(3), "Board Edit").doClick());
        }

        public static void close(File unused) throws Exception {
            edt(() -> frame.dispose());
        }

        /** Job 1: File > New > Netlist File, typing and Refresh; a one-pin net is an error. */
        public static void newNetlistFromTemplateRefreshAndError(File unused) throws Exception {
            SwingUtilities.invokeLater(() -> menuItem(frame.getJMenuBar().getMenu(0), "Netlist File...").doClick());
            JDialog dialog = dialog("Netlist");
            edt(() -> {
                find(dialog, JTextField.class).get(0).setText("fresh");
                button(dialog, "OK").doClick();
            });
            edt(() -> {
                assertEquals("fresh.nl", frame.boardViewer.getFile().getName());
                assertTrue(text(), text().startsWith("#BS\n!your chips here\n#NON-BS"));
                assertTrue(text(), text().endsWith("#NETS\n!your connections here"));
                editor().getTextArea().setText(CHAIN);
                button(frame.boardViewer, "Refresh").doClick();
                assertEquals("[U1, U2, U3]", board().getChips().toString());
                assertEquals("[N1:U1.Y-U2.A]", nets());

                String broken = CHAIN + "\nN2:U3.A;";
                editor().getTextArea().setText(broken);
                // the error log still shows errors after a garbage collection
                System.gc();
                button(frame.boardViewer, "Refresh").doClick();
                String shown = find(find(frame.getContentPane(), ErrorLogPanel.class).get(0), JEditorPane.class).get(0).getText();
                assertTrue(shown, shown.contains("Expected two or more pins in the net description"));
                assertEquals(broken, text());
                assertEquals(0, board().getChips().size());
            });
        }

        /** Job 2: a used name is refused; a BSDL chip goes into the #BS line and onto the board. */
        public static void addComponentRefusesUsedNameAndAddsChip(File unused) throws Exception {
            open("add.nl", "#BS\nU1:MINI>U2:MINI;\n#NETS\nN1:U1.Y-U2.A;");
            SwingUtilities.invokeLater(() -> button(frame.boardViewer, "Add component").doClick());
            JDialog dialog = dialog("Add New Component");
            edt(() -> {
                JTextField name = find(dialog, JTextField.class).get(0);
                name.setText("u1");
                assertFalse(button(dialog, "OK").isEnabled());
                assertTrue(find(dialog, JLabel.class).stream().anyMatch(l -> "Duplicate name".equals(l.getText())));
                name.setText("U3");
                assertEquals("BS Chip", find(dialog, JComboBox.class).get(0).getSelectedItem());
                find(dialog, JList.class).get(0).setSelectedValue("MINI", false);
                button(dialog, "OK").doClick();
            });
            edt(() -> {
                assertEquals("#BS\nU1:MINI>U2:MINI>\nU3:MINI;\n#NETS\nN1:U1.Y-U2.A;", text());
                assertEquals("[U1, U2, U3]", board().getChips().toString());
                assertEquals("U3", board().getLastChip().getName());
                assertEquals("[N1:U1.Y-U2.A]", nets());
            });
        }

        /** Job 3: clicking a free pin of U1 and one of U3 writes a net and draws its wire. */
        public static void addNetJoinsTwoClickedPins(File unused) throws Exception {
            open("addnet.nl", CHAIN);
            edt(() -> {
                click(pinNet("U1", "A"));
                click(pinNet("U3", "Y"));
                assertEquals(CHAIN + "\nnet0:U1.a-U3.y;", text());
                assertEquals("[N1:U1.Y-U2.A, net0:U1.A-U3.Y]", nets());
                assertEquals(1, pinNet("U1", "A").getWires().size());
            });
        }

        /** Job 4: in Remove net, clicking a wire cuts its net from the text and the board. */
        public static void removeNetCutsClickedConnection(File unused) throws Exception {
            open("remove.nl", CHAIN + "\nN2:U2.Y-U3.A;");
            edt(() -> {
                button(frame.boardViewer, "Remove net").doClick();
                try {
                    click(pinNet("U2", "Y"));
                } finally {
                    button(frame.boardViewer, "Add net").doClick();
                }
                assertEquals(CHAIN + "\n", text());
                assertEquals("[N1:U1.Y-U2.A]", nets());
                // the freed pins get their indicators back
                assertFalse(pinNet("U2", "Y").getName().equals("N2"));
            });
        }

        /** Job 5: dragging U1 past U3 moves its entry, written with blanks, to the end of the chain. */
        public static void dragChipReordersChain(File unused) throws Exception {
            open("drag.nl", "#BS\nU1 : MINI > U2 : MINI > U3 : MINI ;\n#NETS\nN1:U1.Y-U2.A;");
            edt(() -> {
                BoardPanel board = board();
                BoundaryScanChip u1 = (BoundaryScanChip) board.getChips().get(0);
                BoundaryScanChip u3 = (BoundaryScanChip) board.getChips().get(2);
                int y = u1.getPixelY() + u1.getPixelHeight() / 2;
                mouse(MouseEvent.MOUSE_PRESSED, new Point(u1.getPixelX() + u1.getPixelWidth() / 2 - 5, y));
                Point to = new Point(u3.getPixelX() + u3.getPixelWidth() / 2 + 10, y);
                mouse(MouseEvent.MOUSE_DRAGGED, to);
                mouse(MouseEvent.MOUSE_RELEASED, to);
                assertEquals("#BS\n U2 : MINI > U3 : MINI >\nU1 : MINI ;\n#NETS\nN1:U1.Y-U2.A;", text());
                assertEquals("[U2, U3, U1]", board().getChips().toString());
                assertEquals("U2", board().getFirstChip().getName());
                assertSame(board().getLastChip(), ((BoundaryScanChip) board().getChips().get(1)).getParentElement());
                assertEquals("[N1:U1.Y-U2.A]", nets());
            });
        }

        /** Job 6: File > Save writes the edited text; opening the file again gives the same board. */
        public static void saveAndReopenGiveSameBoard(File unused) throws Exception {
            File file = open("board.nl", null);
            edt(() -> {
                assertEquals(new String(Files.readAllBytes(file.toPath())).trim(), text());
                assertEquals("[U1, U2]", board().getChips().toString());
                // clicking two nets merges them
                click(pinNet("N1", null));
                click(pinNet("N3", null));
                assertTrue(text(), text().contains("\nN1 : U1.Y - U2.A - R1.pin2 - Q1.pin1 ;\n"));
                assertEquals("[N1:U1.Y-U2.A-R1.pin2-Q1.pin1, N2:U2.Y-R1.pin1-C1.A, N4:Q1.pin2-C1.B, N5:Q1.pin3-C1.Y-U1.A]", nets());
                frame.getViewerManager().activateViewer(editor());
                menuItem(frame.getJMenuBar().getMenu(0), "Save").doClick();
            });
            String saved = new String(Files.readAllBytes(file.toPath()));
            String before = nets();
            open("board.nl", null);
            edt(() -> {
                assertEquals(saved.trim(), text());
                assertEquals("[U1, U2]", board().getChips().toString());
                assertEquals(before, nets());
            });
        }

        /** Opens the file (written first when text is given) as the Project Explorer does. */
        private static File open(String name, String text) throws Exception {
            File file = new File(project, name);
            if (text != null) {
                Files.write(file.toPath(), text.getBytes());
            }
            edt(() -> frame.getProjectManager().openFileWithType(file, 0));
            return file;
        }

        private static NetlistViewer editor() {
            return ((BoardEditGroup) ViewerGroup.getBoardEditGroup()).getEditor();
        }

        private static String text() {
            return editor().getTextArea().getText();
        }

        private static BoardPanel board() {
            return frame.boardViewer.getBoard();
        }

        /** The nets between components, sorted, as "name:comp.pin-comp.pin". */
        private static String nets() {
            TreeSet<String> nets = new TreeSet<>();
            for (Object o : board().getNets()) {
                Net net = (Net) o;
                StringBuilder s = new StringBuilder(net.getName()).append(':');
                boolean pins = true;
                for (int i = 0; i < net.getNodeCount(); i++) {
                    pins &= net.getNode(i) instanceof Pin;
                    if (pins) {
                        Pin pin = (Pin) net.getNode(i);
                        s.append(i > 0 ? "-" : "").append(pin.getComponent().getName()).append('.').append(pin.getLabel());
                    }
                }
                if (pins) {
                    nets.add(s.toString());
                }
            }
            return nets.toString();
        }

        /** The net on a pin, or the net of the name when label is null. */
        private static Net pinNet(String component, String label) {
            for (Object o : board().getNets()) {
                Net net = (Net) o;
                if (label == null && net.getName().equals(component)) {
                    return net;
                }
                for (int i = 0; i < net.getNodeCount(); i++) {
                    if (net.getNode(i) instanceof Pin && ((Pin) net.getNode(i)).getComponent().getName().equals(component)
                            && ((Pin) net.getNode(i)).getLabel().equals(label)) {
                        return net;
                    }
                }
            }
            throw new AssertionError("no net on " + component + "." + label);
        }

        /** Moves the mouse onto a point of the net's wire that no other net covers, and clicks. */
        private static void click(Net net) {
            BoardPanel board = board();
            for (int x = 0; x < board.getWidth(); x++) {
                for (int y = 0; y < board.getHeight(); y++) {
                    if (!net.hitTest(x, y)) {
                        continue;
                    }
                    boolean alone = true;
                    for (Object other : board.getNets()) {
                        alone &= other == net || !((Net) other).hitTest(x, y);
                    }
                    if (alone) {
                        mouse(MouseEvent.MOUSE_MOVED, new Point(x, y));
                        mouse(MouseEvent.MOUSE_CLICKED, new Point(x, y));
                        return;
                    }
                }
            }
            throw new AssertionError("no point on net " + net.getName());
        }

        private static void mouse(int id, Point p) {
            BoardPanel board = board();
            MouseEvent event = new MouseEvent(board, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false);
            switch (id) {
                case MouseEvent.MOUSE_MOVED:
                    board.mouseMoved(event);
                    break;
                case MouseEvent.MOUSE_CLICKED:
                    board.mouseClicked(event);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    board.mousePressed(event);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    board.mouseDragged(event);
                    break;
                default:
                    board.mouseReleased(event);
            }
        }

        private static JMenuItem menuItem(JMenu menu, String text) {
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
                if (c instanceof JMenu) {
                    JMenuItem item = menuItem((JMenu) c, text);
                    if (item != null) {
                        return item;
                    }
                }
            }
            return null;
        }

        /** A button found by its text or tool tip. */
        private static AbstractButton button(Container container, String name) {
            for (AbstractButton b : find(container, AbstractButton.class)) {
                if (name.equals(b.getText()) || name.equals(b.getToolTipText())) {
                    return b;
                }
            }
            throw new AssertionError("no button " + name);
        }

        private static <T> List<T> find(Container container, Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Component c : container.getComponents()) {
                if (type.isInstance(c)) {
                    found.add(type.cast(c));
                }
                if (c instanceof Container) {
                    found.addAll(find((Container) c, type));
                }
            }
            return found;
        }

        /** Waits up to ten seconds for a shown dialog whose title contains the text. */
        private static JDialog dialog(String title) throws Exception {
            JDialog[] found = new JDialog[1];
            for (int i = 0; i < 100 && found[0] == null; i++) {
                Thread.sleep(100);
                edt(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().contains(title)) {
                            found[0] = (JDialog) w;
                        }
                    }
                });
            }
            if (found[0] == null) {
                throw new AssertionError("no dialog " + title);
            }
            return found[0];
        }

        private interface Step {
            void run() throws Exception;
        }

        /**
         * Runs the step on the event thread. A step that a dialog keeps waiting (an error shown by
         * the program) fails with the dialog's text once the dialog is closed.
         */
        private static void edt(Step step) throws Exception {
            FutureTask<Void> task = new FutureTask<>(() -> {
                step.run();
                return null;
            });
            SwingUtilities.invokeLater(task);
            try {
                task.get(20, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw (Exception) e.getCause();
            } catch (TimeoutException e) {
                StringBuilder shown = new StringBuilder();
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            for (JOptionPane pane : find((JDialog) w, JOptionPane.class)) {
                                shown.append(pane.getMessage());
                            }
                            w.dispose();
                        }
                    }
                });
                throw new AssertionError("stopped by a dialog: " + shown);
            }
        }
    }
}
