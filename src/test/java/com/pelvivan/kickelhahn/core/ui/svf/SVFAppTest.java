/*
 * Starts the standalone SVF application and drives its File menu: it loads a sample file, saves
 * it, reparses the saved file with the parser, loads a broken file, then runs New and Exit. For
 * each file action the menu item is picked, its file chooser is answered, and the event queue is
 * drained before the results are read. A failed load must show an error and leave the earlier
 * sequence in place. After the test every window is disposed.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.message;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelvivan.kickelhahn.core.formats.svf.SvfParser;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;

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
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        // The decoration default is static, so it is set back for frames made later in the same
        // JVM.
        JFrame.setDefaultLookAndFeelDecorated(false);
    }

    @Test
    public void loadsSavesAndKeepsTheSequenceWhenALoadFails() throws Exception {
        onEdt(() -> SVFApp.main(new String[0]));
        // The application frame is taken to be the showing SVFApp among all frames.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof SVFApp && frame.isShowing()) {
                app = (SVFApp) frame;
            }
        }
        SvfEditorPanel panel = all(app.getContentPane(), SvfEditorPanel.class).get(0);

        fileItem("Load...", "Open", new File(getClass().getResource("/minimal.svf").toURI()));
        assertEquals(9, panel.getSequence().getCount());
        assertEquals("shift 8 bits and compare", panel.getTable().getValueAt(6, 2));

        File saved = new File(tmp.getRoot(), "saved.svf");
        fileItem("Save As...", "Save", saved);
        // Reparsing the saved file gives the same nine commands, so the save kept every command.
        assertEquals(9, new SvfParser(saved).parseCommands().getCount());

        fileItem("Load...", "Open", write(tmp.getRoot(), "bad.svf", "SIR 4 TDI (2);\nSIRX 4;\n"));
        assertEquals("Error (line #2): Unknown SVF command: SIRX", message("Error"));
        // Read on the event thread after the error: still the nine commands from the earlier load.
        assertEquals(9, (int) onEdt(() -> panel.getSequence().getCount()));

        onEdt(() -> item(app, "File", "New").doClick());
        assertEquals(0, panel.getSequence().getCount());
        onEdt(() -> item(app, "File", "Exit").doClick());
        // Exit disposes the frame, so it is no longer displayable.
        assertFalse(app.isDisplayable());
    }

    /** Picks the File menu's item and answers its file chooser, of the title, with the file. */
    private void fileItem(String item, String title, File file) throws Exception {
        click(app, "File", item);
        choose(title, file);
        // the menu action has finished once the event queue gets here
        onEdt(() -> { });
    }
}
