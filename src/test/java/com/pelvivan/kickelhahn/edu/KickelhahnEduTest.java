package com.pelvivan.kickelhahn.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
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

    @Test
    public void startsWithMenusToolbarAndModes() throws Exception {
        // The program takes the first class-path folder as its application folder, so it is loaded
        // with the temporary folder in front of the class path.
        List<URL> urls = new ArrayList<>();
        urls.add(folder.getRoot().toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Class<?> edu = loader.loadClass(KickelhahnEdu.class.getName());
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame = (JFrame) edu.getConstructor(String[].class).newInstance((Object) new String[0]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });

        assertTrue(frame.isShowing());
        assertTrue(new File(folder.getRoot(), "config" + File.separator + "config.xml").isFile());
        JMenuBar bar = frame.getJMenuBar();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        assertEquals(List.of("File", "Edit", "View", "Mode", "Training", "Device", "Window", "Help"), menus);
        assertTrue(find(frame.getContentPane(), JToolBar.class).getComponentCount() > 0);

        // each mode shows its own viewer and leaves out those of the other two
        JMenu mode = bar.getMenu(3);
        String[] own = { "Test Constructor", "Board Wizard", "Project Explorer" };
        int[] items = { 1, 2, 0 };
        for (int i = 0; i < items.length; i++) {
            int item = items[i];
            SwingUtilities.invokeAndWait(() -> mode.getItem(item).doClick());
            List<String> tabs = tabTitles(frame.getContentPane(), new ArrayList<>());
            for (int j = 0; j < own.length; j++) {
                assertEquals(own[j] + " in " + tabs, i == j, tabs.contains(own[j]));
            }
        }
    }

    private static List<String> tabTitles(Container container, List<String> titles) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTabbedPane) {
                for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) {
                    titles.add(((JTabbedPane) c).getTitleAt(i));
                }
            }
            if (c instanceof Container) {
                tabTitles((Container) c, titles);
            }
        }
        return titles;
    }

    /** The first component of the type, depth first. */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
