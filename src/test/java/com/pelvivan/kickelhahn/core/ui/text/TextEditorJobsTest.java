/*
 * Runs the whole program on a new text file of a project and works the text editor as a user
 * would, through menu items, tool bar buttons and typing done on the event thread. Each test hands
 * a static job to the program fixture, which runs it with the main frame and a folder; openText
 * writes the file, opens the project and then the file, and checks that the text viewer is active.
 * The results of menu actions are awaited with waitFor or by draining the event queue, because
 * they may land after the click returns. The print jobs either lay the printable out on a page
 * with 36-point margins or register a PostScript stream printer and check what it writes.
 */
package com.pelvivan.kickelhahn.core.ui.text;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.later;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.message;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.openProject;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.press;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.showing;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JToolBar;

import org.junit.Rule;
import org.junit.Test;

import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

/**
 * The text editor as a user works in it: typing, the File and Edit menus and the tool bar.
 */
public class TextEditorJobsTest {

    @Rule
    public ProgramFixture program = new ProgramFixture();

    @Test
    public void editSaveUndoRedoAndClipboardFromMenusAndToolbar() throws Throwable {
        program.run(getClass(), "edit");
    }

    static void edit(MainFrame app, File dir) throws Exception {
        File notes = openText(app, dir, "notes.txt", "hello");
        JEditorPane pane = all(app.getViewer(3), JEditorPane.class).get(0);

        onEdt(() -> {
            // The caret goes after the fifth character, the end of "hello", so the insertion gives
            // "hello world".
            pane.setCaretPosition(5);
            pane.replaceSelection(" world");
        });
        // The edit marks the document modified, which enables the Save button.
        assertTrue(tool(app, "Save").isEnabled());
        click(app, "File", "Save");
        waitFor("the file is saved", () -> read(notes).equals("hello world"));

        click(app, "Edit", "Undo");
        waitFor("undo", () -> pane.getText().equals("hello"));
        click(app, "Edit", "Redo");
        waitFor("redo", () -> pane.getText().equals("hello world"));
        // The tool bar button is clicked on the event thread without waiting for it, and the
        // result is then awaited.
        later(tool(app, "Undo")::doClick);
        waitFor("undo from the tool bar", () -> pane.getText().equals("hello"));
        later(tool(app, "Redo")::doClick);
        waitFor("redo from the tool bar", () -> pane.getText().equals("hello world"));

        click(app, "Edit", "Select All");
        click(app, "Edit", "Copy");
        // Delete removes the selection while the copied text stays on the clipboard.
        click(app, "Edit", "Delete");
        waitFor("delete", () -> pane.getText().isEmpty());
        // Waits for Paste to be enabled before picking it.
        waitFor("paste is enabled", () -> item(app, "Edit", "Paste").isEnabled());
        click(app, "Edit", "Paste");
        click(app, "Edit", "Paste");
        // Two pastes of "hello world" into the empty document give it twice with no separator.
        waitFor("paste", () -> pane.getText().equals("hello worldhello world"));
        click(app, "Edit", "Select All");
        click(app, "Edit", "Cut");
        waitFor("cut", () -> pane.getText().isEmpty());
    }

    @Test
    public void failedSaveShowsAnErrorAndKeepsTheChanges() throws Throwable {
        program.run(getClass(), "failedSave");
    }

    static void failedSave(MainFrame app, File dir) throws Exception {
        File notes = openText(app, dir, "notes.txt", "hello");
        JEditorPane pane = all(app.getViewer(3), JEditorPane.class).get(0);
        // a folder now stands where the file was, so writing it fails
        notes.delete();
        notes.mkdir();
        // The typing marks the document modified, so the Save below tries to write.
        onEdt(() -> pane.replaceSelection("more "));

        click(app, "File", "Save");
        // Waits for the error message box that the failed write brings up.
        message("ERROR");
        // the program then offers Save As, which the user cancels
        choose("Save As");
        waitFor("Save As closes", () -> !showing("Save As"));
        // The cancelled Save As leaves the edits unsaved, so the viewer is still modified and the
        // folder is left in place.
        assertTrue(app.getViewer(3).isModified());
        assertTrue(notes.isDirectory());
    }

    @Test
    public void printPutsTheTextInsideThePageMarginOnce() throws Throwable {
        program.run(getClass(), "print");
    }

    /** File > Print prints the active viewer's printable on a page with 36-point margins. */
    static void print(MainFrame app, File dir) throws Exception {
        openText(app, dir, "notes.txt", "WWWW");
        assertTrue(item(app, "File", "Print...").isEnabled());
        assertTrue(tool(app, "Print").isEnabled());
        // The printable comes from the active viewer's target, the one that File > Print uses.
        Printable printable = app.getViewerManager().getActiveViewer().getTarget().createPrintable();

        PageFormat page = new PageFormat();
        Paper paper = new Paper();
        // Margins of 36 points on each side: the imageable width is the paper width less 2 * 36 =
        // 72.
        paper.setImageableArea(36, 36, paper.getWidth() - 72, paper.getHeight() - 72);
        page.setPaper(paper);
        // One pixel per point, so an x in the image is the same x on the page.
        BufferedImage image = new BufferedImage((int) paper.getWidth(), (int) paper.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A white background, so any non-white pixel is drawn text.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, page, 0));
        // The short text fits on one page, so page index 1 does not exist.
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, page, 1));

        // left starts at the image width, meaning no ink was found; columns are scanned from the
        // left, and the outer loop stops once a column with a non-white pixel sets left.
        int left = image.getWidth();
        for (int x = 0; x < image.getWidth() && left == image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) != Color.WHITE.getRGB()) {
                    left = x;
                    break;
                }
            }
        }
        // The text must start at or after the 36-point margin and within 12 points of it: x=40
        // passes, while x=20 would mean printing over the margin.
        assertTrue("text starts at x=" + left, left >= 36 && left < 48);
    }

    @Test
    public void undoRightAfterOpeningAFileBringsNoEarlierFileBack() throws Throwable {
        program.run(getClass(), "undoAfterOpen");
    }

    static void undoAfterOpen(MainFrame app, File dir) throws Exception {
        // A file with text is opened first, so an Undo that brought its contents back would show.
        File chip = openText(app, dir, "MINI.bsd", "entity MINI is end MINI;");
        File notes = write(chip.getParentFile(), "notes.txt", "");
        open(app, notes);
        JEditorPane pane = all(app.getViewer(3), JEditorPane.class).get(0);

        click(app, "Edit", "Undo");
        onEdt(() -> { });
        // Undo right after the open leaves the empty file empty and unmodified.
        assertEquals("", pane.getText());
        assertFalse(app.getViewer(3).isModified());
        // Typing followed by Undo removes just the typing.
        onEdt(() -> pane.replaceSelection("typed"));
        click(app, "Edit", "Undo");
        waitFor("the typing is undone", () -> pane.getText().isEmpty());
    }

    @Test
    public void printingAnEmptyDocumentPrintsNothingAndAFullOnePrints() throws Throwable {
        program.run(getClass(), "printEmpty");
    }

    static void printEmpty(MainFrame app, File dir) throws Exception {
        // a printer that writes PostScript into printed, as the only print service
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The first factory that turns printables into PostScript gives a service that writes into
        // printed.
        PrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(printed);
        // The registered lookup offers this printer as the default and for any flavor or
        // attributes asked for.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getDefaultPrintService() {
                return printer;
            }

            public PrintService[] getPrintServices() {
                return new PrintService[] { printer };
            }

            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                return getPrintServices();
            }

            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                // No multi-document services are offered.
                return new MultiDocPrintService[0];
            }
        });
        openText(app, dir, "empty.txt", "");
        click(app, "File", "Print...");
        press(dialog("Print"), "Print");
        waitFor("the print dialog closes", () -> !showing("Print"));
        // Printing the empty document wrote no bytes.
        assertEquals(0, printed.size());

        JEditorPane pane = all(app.getViewer(3), JEditorPane.class).get(0);
        onEdt(() -> pane.replaceSelection("text"));
        click(app, "File", "Print...");
        press(dialog("Print"), "Print");
        // With text in the document, bytes reach the stream.
        waitFor("the text is printed", () -> printed.size() > 0);
    }

    /** Opens a new text file of the project "demo" in its viewer. */
    private static File openText(MainFrame app, File dir, String name, String text) throws Exception {
        // The project folder "demo" is made under dir and the file is written into it; then the
        // project and the file are opened, in that order.
        File project = project(dir, "demo");
        File file = write(project, name, text);
        openProject(app, project);
        open(app, file);
        // The text viewer must be the active one, because the jobs read the editor pane of viewer
        // 3.
        assertEquals(app.getViewer(3), app.getViewerManager().getActiveViewer());
        return file;
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The main tool bar's button with this tool tip. */
    private static AbstractButton tool(MainFrame app, String tip) {
        // The first tool bar in the content pane is taken as the main one, and its button is found
        // by its tool tip.
        return button(all(app.getContentPane(), JToolBar.class).get(0), tip);
    }
}
