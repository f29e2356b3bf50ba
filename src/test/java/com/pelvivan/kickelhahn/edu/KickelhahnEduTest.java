package com.pelvivan.kickelhahn.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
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
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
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
