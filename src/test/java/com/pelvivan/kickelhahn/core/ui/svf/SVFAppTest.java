package com.pelvivan.kickelhahn.core.ui.svf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.formats.svf.SvfParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the standalone SVF reader/writer through its File menu (needs a display: run under Xvfb).
 */
public class SVFAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SVFApp app;

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        JFrame.setDefaultLookAndFeelDecorated(false);
    }

    @Test
    public void loadsSavesAndKeepsTheSequenceWhenALoadFails() throws Exception {
        SwingUtilities.invokeAndWait(() -> SVFApp.main(new String[0]));
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof SVFApp && frame.isShowing()) {
                app = (SVFApp) frame;
            }
        }
        SvfEditorPanel panel = find(app.getContentPane(), SvfEditorPanel.class);

        choose("Load...", new File(getClass().getResource("/minimal.svf").toURI()));
        assertEquals(9, panel.getSequence().getCount());
        assertEquals("shift 8 bits and compare", panel.getTable().getValueAt(6, 2));

        File saved = new File(tmp.getRoot(), "saved.svf");
        choose("Save As...", saved);
        assertEquals(9, new SvfParser(saved).parseCommands().getCount());

        File bad = tmp.newFile("bad.svf");
        Files.write(bad.toPath(), "SIR 4 TDI (2);\nSIRX 4;\n".getBytes("US-ASCII"));
        choose("Load...", bad);
        JOptionPane error = find(waitForDialog("Error"), JOptionPane.class);
        assertEquals("Error (line #2): Unknown SVF command: SIRX", error.getMessage());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(error).dispose());
        assertEquals(9, panel.getSequence().getCount());

        SwingUtilities.invokeAndWait(() -> item("New").doClick());
        assertEquals(0, panel.getSequence().getCount());
        SwingUtilities.invokeAndWait(() -> item("Exit").doClick());
        assertFalse(app.isDisplayable());
    }

    /** Picks the menu item and answers its file chooser with the file. */
    private void choose(String itemText, File file) throws Exception {
        SwingUtilities.invokeLater(() -> item(itemText).doClick());
        JFileChooser chooser = find(waitForDialog(null), JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // the menu action has finished once the event queue gets here
        SwingUtilities.invokeAndWait(() -> { });
    }

    private JMenuItem item(String text) {
        JMenu menu = app.getJMenuBar().getMenu(0);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** A showing dialog of the application with the given title (any title if null); gives up after 5 s. */
    private static JDialog waitForDialog(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && (title == null || title.equals(((JDialog) window).getTitle()))) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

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
