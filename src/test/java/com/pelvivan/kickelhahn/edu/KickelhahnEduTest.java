package com.pelvivan.kickelhahn.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvivan.common.ui.RadioChoiceDialog;
import com.pelvivan.kickelhahn.core.elements.board.edu.WireEditor;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.edu.ui.diagnostic.InjectFaultDialog;
import com.pelvivan.kickelhahn.edu.ui.diagnostic.NetListDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the Training program (needs a display: run under Xvfb).
 */
public class KickelhahnEduTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JFrame frame;

    private ClassLoader loader;

    @After
    public void close() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /**
     * The program takes the first class-path folder as its application folder, so it is loaded
     * with the temporary folder in front of the class path.
     */
    private void start(String... args) throws Exception {
        List<URL> urls = new ArrayList<>();
        urls.add(folder.newFolder("app").toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Class<?> edu = loader.loadClass(KickelhahnEdu.class.getName());
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame = (JFrame) edu.getConstructor(String[].class).newInstance((Object) args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void startsWithMenusToolbarAndModes() throws Exception {
        start();
        assertTrue(frame.isShowing());
        assertTrue(new File(folder.getRoot(), "app" + File.separator + "config" + File.separator + "config.xml").isFile());
        JMenuBar bar = frame.getJMenuBar();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        assertEquals(List.of("File", "Edit", "View", "Mode", "Training", "Device", "Window", "Help"), menus);
        assertTrue(all(frame, JToolBar.class).get(0).getComponentCount() > 0);

        // each mode shows its own viewer and leaves out those of the other two
        JMenu mode = bar.getMenu(3);
        String[] own = { "Test Constructor", "Board Wizard", "Project Explorer" };
        int[] items = { 1, 2, 0 };
        for (int i = 0; i < items.length; i++) {
            int item = items[i];
            SwingUtilities.invokeAndWait(() -> mode.getItem(item).doClick());
            List<String> tabs = new ArrayList<>();
            for (JTabbedPane pane : all(frame, JTabbedPane.class)) {
                for (int t = 0; t < pane.getTabCount(); t++) {
                    tabs.add(pane.getTitleAt(t));
                }
            }
            for (int j = 0; j < own.length; j++) {
                assertEquals(own[j] + " in " + tabs, i == j, tabs.contains(own[j]));
            }
        }
    }

    @Test
    public void startupProjectShowsInExplorerAndKeepsComments() throws Exception {
        File project = folder.newFolder("demo");
        Files.writeString(new File(project, "project.properties").toPath(), "name=demo\n");
        Files.writeString(new File(project, "board.nl").toPath(), "#BS\n");
        start(project.getAbsolutePath());

        JTree tree = all(frame, JTree.class).get(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
        }
        assertEquals(List.of("demo", "board.nl", "comments.txt", "project.properties"), rows);

        // the comments typed in the Comments tab are written to comments.txt when the window closes
        JEditorPane comments = null;
        for (JTabbedPane pane : all(frame, JTabbedPane.class)) {
            if (pane.indexOfTab("Comments") >= 0) {
                comments = all((Container) pane.getComponentAt(pane.indexOfTab("Comments")), JEditorPane.class).get(0);
            }
        }
        JEditorPane commentPane = comments;
        SwingUtilities.invokeAndWait(() -> commentPane.setText("check net N1"));
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        frame = null;
        assertEquals("check net N1", Files.readString(new File(project, "comments.txt").toPath()));
    }

    @Test
    public void injectedStuckAtAndShortShowInScans() throws Exception {
        start(project().getAbsolutePath());
        train("injectStuckAtAndShort");
    }

    @Test
    public void checkFaultWrongKeepsItRightClearsIt() throws Exception {
        start(project().getAbsolutePath());
        train("checkWrongThenRight");
    }

    @Test
    public void removeInjectedFaultsGivesCleanScans() throws Exception {
        start(project().getAbsolutePath());
        train("remove");
    }

    /** A project with two MINI chips, each driving the other's input: N1 U1.Y-U2.A, N2 U2.Y-U1.A. */
    private File project() throws Exception {
        File project = folder.newFolder("two");
        Files.writeString(new File(project, "project.properties").toPath(), "name=two\n");
        Files.copy(getClass().getResourceAsStream("/MINI.bsd"), new File(project, "MINI.bsd").toPath());
        Files.writeString(new File(project, "two.nl").toPath(),
                "#BS\nU1 : MINI > U2 : MINI ;\n#NETS\nN1 : U1.Y - U2.A ;\nN2 : U2.Y - U1.A ;\n");
        return project;
    }

    /** Runs a job of {@link Training} in the program's class loader, on its two-chip board. */
    private void train(String job) throws Exception {
        Class<?> training = loader.loadClass(Training.class.getName());
        try {
            training.getMethod("open", JFrame.class).invoke(null, frame);
            training.getMethod(job).invoke(null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /**
     * The Training menu's jobs, loaded in the program's class loader and run on the test thread. A
     * menu item is clicked on the event thread, where its modal dialogs then run; the test finds
     * each dialog among the windows, sets its choices and presses its buttons.
     */
    public static final class Training {

        private static KickelhahnEdu edu;
        private static CountDownLatch done;
        private static Throwable thrown;

        public static void open(JFrame frame) throws Exception {
            edu = (KickelhahnEdu) frame;
            File netlist = new File(edu.getProjectManager().getProjectDir(), "two.nl");
            onEdt(() -> edu.getProjectManager().openFileWithType(netlist, 0));
        }

        /** Job 1: a stuck-at 0 on N1, then a wired-AND of N1 and N2, as EXTEST scans see them. */
        public static void injectStuckAtAndShort() throws Exception {
            assertEquals("N1=1 N2=0", extest('1', '0'));
            inject("Stuck-at 0", "N1", null);
            assertFaultShown(true);
            assertEquals("N1=0 N2=0", extest('1', '0'));
            assertEquals("N1=0 N2=1", extest('1', '1'));

            press("Remove Injected Faults");
            finish();
            inject("Wired AND", "N1", "N2");
            assertEquals("N1=0 N2=0", extest('1', '0'));
            assertEquals("N1=1 N2=1", extest('1', '1'));
        }

        /**
         * Job 2: a wrong net, or OK with no net chosen, is wrong and keeps the fault; the right net
         * clears it. After a random short the fault type is asked first, and a wrong type is wrong.
         */
        public static void checkWrongThenRight() throws Exception {
            inject("Stuck-at 0", "N1", null);
            check(null, "N2", null);
            assertEquals("You are wrong!", answer());
            check(null, null, null);
            assertEquals("You are wrong!", answer());
            assertFaultShown(true);
            check(null, "N1", null);
            assertEquals("You are right!", answer());
            assertFaultShown(false);

            inject("Random", "N1", "N2");
            String[] types = {"Wired AND", "Wired OR", "Wired Dominant"};
            String right = types[board().isPaintable() - 2];
            String wrong = types[(board().isPaintable() - 1) % 3];
            check(wrong, "N1", "N2");
            assertEquals("You are wrong!", answer());
            assertFaultShown(true);
            check(right, "N2", "N1");
            assertEquals("You are right!", answer());
            assertFaultShown(false);
            assertNull(board().getFaultyNet());
        }

        /**
         * Job 3: Remove Injected Faults clears a stuck-at 1 on N2, injected with the dialog's
         * preselected choice, and the scans are clean again.
         */
        public static void remove() throws Exception {
            inject(null, "N2", null);
            assertEquals("N1=1 N2=1", extest('1', '0'));
            press("Remove Injected Faults");
            finish();
            assertFaultShown(false);
            assertEquals("N1=1 N2=0", extest('1', '0'));
        }

        /**
         * Training > Inject Fault... with the fault (null keeps the preselected one) and its net(s)
         * chosen in the dialog.
         */
        private static void inject(String fault, String first, String second) throws Exception {
            press("Inject Fault...");
            InjectFaultDialog dialog = dialog(InjectFaultDialog.class);
            onEdt(() -> {
                List<AbstractButton> buttons = all(dialog, AbstractButton.class);
                // the short's "Random" comes after the stuck-at's
                buttons.stream().filter(b -> b instanceof JRadioButton && b.getText().equals(fault))
                        .reduce((one, other) -> other).ifPresent(AbstractButton::doClick);
                // the lists: first and second net of a short, the chips, the net of a stuck-at
                List<JList> lists = all(dialog, JList.class);
                assertEquals("[U1, U2]", contents(lists.get(2)));
                assertEquals("[N1, N2]", contents(lists.get(3)));
                select(lists.get(second == null ? 3 : 0), first);
                select(lists.get(1), second);
                button(dialog, "Inject fault").doClick();
            });
            finish();
        }

        /**
         * Training > Check Fault...: the fault type when one is given (it is asked then), then the
         * net(s) given, then OK.
         */
        private static void check(String type, String left, String right) throws Exception {
            press("Check Fault...");
            if (type != null) {
                RadioChoiceDialog choice = dialog(RadioChoiceDialog.class);
                onEdt(() -> {
                    button(choice, type).doClick();
                    button(choice, "OK").doClick();
                });
            }
            NetListDialog nets = dialog(NetListDialog.class);
            onEdt(() -> {
                List<JList> lists = all(nets, JList.class);
                assertEquals(right == null ? 1 : 2, lists.size());
                // nothing is selected until chosen
                select(lists.get(0), left);
                select(lists.get(lists.size() - 1), right);
                button(nets, "OK").doClick();
            });
        }

        /** The message the check ended with; its OK is pressed. */
        private static String answer() throws Exception {
            JDialog dialog = dialog(JDialog.class);
            String[] message = new String[1];
            onEdt(() -> {
                message[0] = (String) all(dialog, JOptionPane.class).get(0).getMessage();
                button(dialog, "OK").doClick();
            });
            finish();
            return message[0];
        }

        /** The red status label and the Training items while a fault is injected, or after. */
        private static void assertFaultShown(boolean injected) throws Exception {
            onEdt(() -> {
                List<JLabel> labels = all(edu.getContentPane(), JLabel.class);
                labels.removeIf(l -> !Color.red.equals(l.getForeground()));
                assertEquals(injected ? "Fault Injected" : "", labels.get(0).getText());
                assertEquals(!injected, item("Inject Fault...").isEnabled());
                assertEquals(injected, item("Check Fault...").isEnabled());
                assertEquals(injected, item("Remove Injected Faults").isEnabled());
            });
        }

        /**
         * Loads EXTEST (00) into both chips from Test-Logic-Reset, then scans the boundary
         * registers twice with U1.Y and U2.Y set; gives the nets as the second scan captured them
         * at U2.A (N1) and U1.A (N2). The chain runs TDI, U1, U2, TDO; each chip's cells are A
         * (cell 0) and Y (cell 1), and the bit shifted in first ends farthest from TDI.
         */
        private static String extest(char u1y, char u2y) throws Exception {
            String bits = "0" + u2y + "0" + u1y;
            StringBuilder tms = new StringBuilder("111110" + "1100" + "0001" + "10");
            StringBuilder tdi = new StringBuilder("000000" + "0000" + "0000" + "00");
            for (int i = 0; i < 2; i++) {
                tms.append("100").append("0001").append("10");
                tdi.append("000").append(bits).append("00");
            }
            boolean[] tmsBits = new boolean[tms.length()];
            boolean[] tdiBits = new boolean[tms.length()];
            for (int i = 0; i < tmsBits.length; i++) {
                tmsBits[i] = tms.charAt(i) == '1';
                tdiBits[i] = tdi.charAt(i) == '1';
            }
            boolean[][] tdo = new boolean[1][];
            onEdt(() -> tdo[0] = TapManager.getInstance().scan(tmsBits, tdiBits).getValues());
            // the second scan's bits come out at 28 to 31: U2.A, U2.Y, U1.A, U1.Y
            return "N1=" + (tdo[0][28] ? 1 : 0) + " N2=" + (tdo[0][30] ? 1 : 0);
        }

        private static WireEditor board() {
            return (WireEditor) edu.boardViewer.getBoard();
        }

        /** Clicks the Training item on the event thread without waiting, as its dialogs are modal. */
        private static void press(String item) {
            done = new CountDownLatch(1);
            thrown = null;
            SwingUtilities.invokeLater(() -> {
                try {
                    assertTrue(item, item(item).isEnabled());
                    item(item).doClick();
                } catch (Throwable t) {
                    thrown = t;
                } finally {
                    done.countDown();
                }
            });
        }

        /** Waits for the clicked item's handler to end; what it threw fails the test. */
        private static void finish() throws Exception {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            if (thrown != null) {
                throw new AssertionError(thrown);
            }
        }

        private static JMenuItem item(String text) {
            JMenu training = edu.getJMenuBar().getMenu(4);
            for (int i = 0; i < training.getItemCount(); i++) {
                if (training.getItem(i) != null && text.equals(training.getItem(i).getText())) {
                    return training.getItem(i);
                }
            }
            throw new AssertionError("no item " + text);
        }

        /**
         * Waits up to ten seconds for a shown dialog of the type; a plain JDialog is asked for as
         * a message box, so it must hold a JOptionPane.
         */
        private static <T extends JDialog> T dialog(Class<T> type) throws Exception {
            for (int i = 0; i < 100; i++) {
                List<T> shown = new ArrayList<>();
                onEdt(() -> {
                    for (Window w : Window.getWindows()) {
                        if (type.isInstance(w) && w.isShowing()
                                && (type != JDialog.class || !all((Container) w, JOptionPane.class).isEmpty())) {
                            shown.add(type.cast(w));
                        }
                    }
                });
                if (!shown.isEmpty()) {
                    return shown.get(0);
                }
                if (done.getCount() == 0) {
                    finish();
                    throw new AssertionError("no " + type.getSimpleName());
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no " + type.getSimpleName());
        }

        private static AbstractButton button(Container container, String text) {
            for (AbstractButton b : all(container, AbstractButton.class)) {
                if (text.equals(b.getText())) {
                    return b;
                }
            }
            throw new AssertionError("no button " + text);
        }

        /** Selects the entry whose text is given; null leaves the list as it is. */
        private static void select(JList list, String text) {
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

        private interface Step {
            void run() throws Exception;
        }

        private static void onEdt(Step step) throws Exception {
            Throwable[] failure = new Throwable[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            if (failure[0] instanceof Error) {
                throw (Error) failure[0];
            }
            if (failure[0] != null) {
                throw (Exception) failure[0];
            }
        }
    }

    /** Every component of the type inside the container, depth first. */
    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
