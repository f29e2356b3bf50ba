package com.pelvivan.kickelhahn.core.ui.svf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.SvfParser;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.edu.KickelhahnEdu;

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

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SVF tab of the main program (needs a display: run under Xvfb). The program takes the first
 * class-path folder as its application folder, so each test runs its scenario in a copy of the
 * program loaded with a temporary folder in front of the class path, on a project made there.
 */
public class SvfEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editsMarkTheFileModifiedAndSaveWritesThem() throws Throwable {
        inProgram("editAndSave");
    }

    @Test
    public void runsOnTheBoardAndReportsEachScan() throws Throwable {
        inProgram("runOnBoard");
    }

    public static void editAndSave(File project) throws Exception {
        File file = write(project, "test.svf",
                "! reset the TAP\nTRST OFF;\nSTATE IDLE;\n// load EXTEST\nSIR 4 TDI (0);\nRUNTEST 10 TCK;\n");
        MainFrame app = start(project);
        open(app, file);
        SvfEditor editor = (SvfEditor) app.getViewer(10);
        SvfTable table = find(editor, SvfEditorPanel.class).getTable();
        JMenuItem save = item(app, "File", "Save");
        // open: each command with its comment
        assertEquals("reset the TAP", table.getValueAt(0, 2));
        assertEquals("SIR 4 TDI (0)", table.getValueAt(2, 1).toString());
        assertEquals("load EXTEST", table.getValueAt(2, 2));
        assertFalse(editor.isModified());

        // a command typed in a row
        onEdt(() -> {
            table.editCellAt(3, 1);
            ((JTextField) table.getEditorComponent()).setText("RUNTEST 20 TCK");
            table.getCellEditor().stopCellEditing();
        });
        assertTrue(editor.isModified());
        onEdt(() -> save.doClick());
        assertFalse(editor.isModified());
        assertFalse(save.isEnabled());

        // "..." on a TAP command opens the command editor; OK keeps the command and its comment
        SwingUtilities.invokeLater(() -> table.getModel().notifyListeners(2, table.getValueAt(2, 1)));
        JDialog commandEditor = waitForDialog("Edit command");
        onEdt(() -> button(commandEditor, "OK").doClick());
        // the editor goes on once the dialog's own event loop has ended
        onEdt(() -> { });
        assertTrue(editor.isModified());
        assertTrue(save.isEnabled());
        assertEquals("load EXTEST", editor.getPattern().getText(2));

        // popup Remove command(s), then Edit > Delete
        onEdt(() -> table.selectRow(1));
        onEdt(() -> button(table, "Remove command(s)").doClick());
        onEdt(() -> table.selectRow(2));
        onEdt(() -> item(app, "Edit", "Delete").doClick());
        assertEquals(2, editor.getPattern().getCount());

        onEdt(() -> save.doClick());
        CommandList reopened = new SvfParser(file).parseCommands();
        assertEquals("TRST OFF", reopened.getCommand(0).toString());
        assertEquals("reset the TAP", reopened.getText(0).trim());
        assertEquals("SIR 4 TDI (0)", reopened.getCommand(1).toString());
        assertEquals("load EXTEST", reopened.getText(1).trim());
        assertEquals(2, reopened.getCount());
    }

    public static void runOnBoard(File project) throws Exception {
        // two MINI chips: each captures 01 into its 2-bit instruction register
        File board = write(project, "two.nl", "#BS\nU1 : MINI > U2 : MINI ;\n#NETS\nN1 : U1.Y - U2.A ;\n");
        File pass = write(project, "pass.svf", "TRST OFF;\nSTATE IDLE;\nRUNTEST 1 SEC;\n"
                + "SIR 4 TDI (0) TDO (5);\nSDR 4 TDI (0) TDO (0) MASK (F);\n");
        File wrong = write(project, "wrong.svf", "TRST OFF;\nSTATE IDLE;\nSIR 4 TDI (0) TDO (A);\nSDR 4 TDI (0);\n");
        MainFrame app = start(project);
        open(app, board);
        onEdt(() -> item(app, "Mode", "Debug").doClick());
        open(app, pass);
        SvfEditor editor = (SvfEditor) app.getViewer(10);
        SvfTable table = find(editor, SvfEditorPanel.class).getTable();
        JTable results = find(app.getViewer(31), JTable.class);

        SwingUtilities.invokeLater(() -> editor.getRunButton().doClick());
        assertNotNull(waitForDialog("Execution in progress..."));
        for (int i = 0; i < 100 && results.getRowCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertTrue(table.getResult(3).isAllZero());
        assertTrue(table.getResult(4).isAllZero());
        assertEquals(2, results.getRowCount());

        // with stop on errors (off in Debug mode until toggled), a wrong TDO stops the run
        onEdt(() -> find(editor, IconToggleButton.class).doClick());
        assertTrue(editor.isStopOnErrors());
        open(app, wrong);
        onEdt(() -> editor.getRunButton().doClick());
        JDialog failed = waitForDialog("Execution of command failed");
        onEdt(() -> failed.dispose());
        assertFalse(table.getResult(2).isAllZero());
        assertNull(table.getResult(3));
        assertEquals(3, results.getRowCount());

        // a click on the row number shows the shift results
        SwingUtilities.invokeLater(() -> table.getModel().notifyListeners(2, table.getValueAt(2, 0)));
        assertEquals("FAILED", label(waitForDialog("Results of shift operation"), "FAILED").getText());
    }

    private void inProgram(String scenario) throws Throwable {
        File project = tmp.newFolder("project");
        write(project, "project.properties", "name=svf\n");
        Files.copy(new File(getClass().getResource("/MINI.bsd").toURI()).toPath(), new File(project, "MINI.bsd").toPath());
        List<URL> urls = new ArrayList<>();
        urls.add(tmp.newFolder("app").toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            loader.loadClass(getClass().getName()).getMethod(scenario, File.class).invoke(null, project);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            });
        }
    }

    private static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file;
    }

    private static MainFrame start(File project) throws Exception {
        MainFrame[] app = new MainFrame[1];
        onEdt(() -> app[0] = new KickelhahnEdu(new String[] {project.getPath()}));
        return app[0];
    }

    private static void open(MainFrame app, File file) throws Exception {
        onEdt(() -> app.getProjectManager().openFileWithType(file, 0));
    }

    private static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private static JMenuItem item(MainFrame app, String menuText, String itemText) {
        for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = app.getJMenuBar().getMenu(i);
            for (int j = 0; menu.getText().equals(menuText) && j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && itemText.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no item " + menuText + " > " + itemText);
    }

    /** A showing dialog with the title; gives up after 5 s. */
    private static JDialog waitForDialog(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static AbstractButton button(Container container, String text) {
        for (AbstractButton b : all(container, AbstractButton.class, new ArrayList<>())) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static JLabel label(Container container, String text) {
        for (JLabel l : all(container, JLabel.class, new ArrayList<>())) {
            if (text.equals(l.getText())) {
                return l;
            }
        }
        throw new AssertionError("no label " + text);
    }

    private static <T> T find(Container container, Class<T> type) {
        List<T> found = all(container, type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every component of the type, depth first (menus included). */
    private static <T> List<T> all(Container container, Class<T> type, List<T> found) {
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (Component c : children) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                all((Container) c, type, found);
            }
        }
        return found;
    }
}
