/*
 * Checks that the image viewer shows GIF, JPG and PNG files, that opening a BSDL file fills the
 * Info tab, and that the Edit and File menus follow the active viewer. It also checks that the
 * Errors tab appears with the first message, saves and clears its log, and keeps records logged
 * from two threads. Each test passes a job name to the fixture, which runs that static method with
 * the main frame and a folder. The log checks save the log three times, each time reading the file
 * back to count its lines.
 */
package com.pelvivan.kickelhahn.core.ui.info;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.openProject;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.press;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.tabs;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.junit.Rule;
import org.junit.Test;

import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.errorlog.ErrorLogPanel;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

/**
 * The image viewer, the Info tab and the Errors tab, and the Edit menu and tool bar following the
 * active viewer.
 */
public class ViewerJobsTest {

    /**
     * As a plain rule, the fixture is applied around each test on its own.
     */
    @Rule
    public ProgramFixture program = new ProgramFixture();

    @Test
    public void imagesOpenInTheImageViewerAndBsdlDescribesItselfInTheInfoTab() throws Throwable {
        program.run(getClass(), "imagesAndInfo");
    }

    static void imagesAndInfo(MainFrame app, File dir) throws Exception {
        // The project holds only MINI.bsd. The images are written into it later, before each one
        // is opened.
        File project = project(dir, "demo", "MINI.bsd");
        File chip = new File(project, "MINI.bsd");
        openProject(app, project);

        for (String type : new String[] { "gif", "jpg", "png" }) {
            File image = new File(project, "picture." + type);
            // A blank 30 by 20 image is written in each format. A width of 30 on the viewer's
            // first label icon shows that the picture itself is displayed.
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), type, image);
            open(app, image);
            ViewerEditor viewer = app.getViewerManager().getActiveViewer();
            // The image must become the active viewer, the one returned by app.getViewer(5).
            assertEquals(app.getViewer(5), viewer);
            assertEquals(type, 30, all(viewer, JLabel.class).get(0).getIcon().getIconWidth());
        }
        // the image viewer neither edits nor saves
        for (String action : new String[] { "Undo", "Redo", "Cut", "Copy" }) {
            // With the image viewer active, the editing items and Save must be disabled.
            assertFalse(action, item(app, "Edit", action).isEnabled());
        }
        assertFalse(item(app, "File", "Save").isEnabled());

        open(app, chip);
        // Opening the BSDL file makes app.getViewer(3) active, which enables editing and printing.
        assertEquals(app.getViewer(3), app.getViewerManager().getActiveViewer());
        for (String action : new String[] { "Undo", "Redo", "Cut", "Copy", "Select All" }) {
            assertTrue(action, item(app, "Edit", action).isEnabled());
        }
        assertTrue(item(app, "File", "Print...").isEnabled());

        // The Info tab's text must name the chip and one of its instructions.
        String info = all(app.getInfoViewer(), JTextPane.class).get(0).getText();
        assertTrue(info, info.contains("MINI"));
        assertTrue(info, info.contains("BYPASS"));
    }

    @Test
    public void errorsTabAppearsWithTheFirstMessageAndSavesAndClears() throws Throwable {
        program.run(getClass(), "errors");
    }

    static void errors(MainFrame app, File dir) throws Exception {
        // The Errors tab is missing until something is logged.
        assertTrue(tabs(app).indexOf("Errors") < 0);
        onEdt(() -> {
            app.logWarningMessage("first problem");
            app.logWarningMessage("second problem");
        });
        assertTrue(tabs(app).indexOf("Errors") >= 0);
        // The log panel is found among the program's viewers by its type.
        ErrorLogPanel log = (ErrorLogPanel) app.getViewers().values().stream()
                .filter(v -> v instanceof ErrorLogPanel).findFirst().get();
        String html = all(log, JTextPane.class).get(0).getText();
        // Each entry's HTML refers to the information icon.
        assertTrue(html, html.contains("information16x16.png"));

        File saved = new File(dir, "log.txt");
        // Save opens a file chooser: press clicks the button, choose picks the file, and waitFor
        // blocks until it exists.
        press(log, "Save");
        choose("Save", saved);
        waitFor("the log is saved", () -> saved.isFile());
        // each entry starts a line with its time; the program's messages are "WARNING:" and the text
        List<String> lines = Files.readAllLines(saved.toPath());
        // Each warning takes two lines, a header ending in "WARNING:" and then its text, so two
        // warnings give four lines.
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).endsWith(" WARNING:"));
        assertEquals("first problem", lines.get(1));
        assertTrue(lines.get(2).endsWith(" WARNING:"));
        assertEquals("second problem", lines.get(3));

        // after Clear, a later save has only what came after it
        press(log, "Clear");
        // The job waits until the pane no longer shows any "problem" text before logging again.
        waitFor("the log is cleared", () -> !all(log, JTextPane.class).get(0).getText().contains("problem"));
        onEdt(() -> app.logWarningMessage("third problem"));
        File again = new File(dir, "log2.txt");
        press(log, "Save");
        choose("Save", again);
        waitFor("the log is saved again", () -> again.isFile());
        lines = Files.readAllLines(again.toPath());
        // Only the third warning is left after Clear, which makes two lines.
        assertEquals(2, lines.size());
        assertEquals("third problem", lines.get(1));

        // records logged by two threads at once are all kept
        onEdt(() -> button(log, "Clear").doClick());
        // Each thread writes 100 info records to the "main" logger.
        Runnable hundred = () -> {
            for (int i = 0; i < 100; i++) {
                Logger.getLogger("main").info("entry " + i);
            }
        };
        Thread first = new Thread(hundred);
        Thread second = new Thread(hundred);
        first.start();
        second.start();
        // Both joins finish before the save, so every record has been logged when the file is
        // written.
        first.join();
        second.join();
        File both = new File(dir, "log3.txt");
        press(log, "Save");
        choose("Save", both);
        waitFor("the log is saved a third time", () -> both.isFile());
        // The saved file must have exactly 200 lines.
        assertEquals(200, Files.readAllLines(both.toPath()).size());
    }
}
