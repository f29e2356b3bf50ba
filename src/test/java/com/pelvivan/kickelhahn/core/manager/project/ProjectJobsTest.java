/*
 * Drives the running program through project and file jobs as a user would. Each test hands
 * ProgramFixture the name of a static method in this class, which gets the MainFrame and a working
 * directory and acts through menus, dialogs and the project tree by their labels. Results that
 * arrive later are polled with waitFor. Tree work goes through row, select, onRow and popup, which
 * find a row by its label in rows(app) and act on it on the event thread; copy calls the project
 * manager's prompted copy directly.
 */
package com.pelvivan.kickelhahn.core.manager.project;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.later;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.mouse;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.openProject;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.press;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.rows;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.showing;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.tree;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.type;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.Rule;
import org.junit.Test;

import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

/**
 * Projects and their files as a user handles them: the File menu, the project tree and the dialogs
 * they open, in the running program.
 */
public class ProjectJobsTest {

    @Rule
    public ProgramFixture program = new ProgramFixture();

    @Test
    public void newProjectIsMadeOpenedAndListedAndItsNameIsThenTaken() throws Throwable {
        // The string names the static method below that the fixture runs with the program's frame
        // and directory.
        program.run(getClass(), "newProject");
    }

    static void newProject(MainFrame app, File dir) throws Exception {
        click(app, "File", "New", "Project...");
        JDialog dialog = dialog("New Project");
        // OK stays disabled while the name field is empty, so a project without a name cannot be
        // made.
        assertFalse("empty name", button(dialog, "OK").isEnabled());
        type(dialog, "demo");
        assertTrue(button(dialog, "OK").isEnabled());
        press(dialog, "OK");

        File project = new File(app.getConfigManager().getProjectsLocation(), "demo");
        // The project opens after the dialog has closed, so the title is polled until it ends with
        // "[demo]" instead of being checked at once.
        waitFor("the project opens", () -> app.getTitle().endsWith("[demo]"));
        assertTrue(new File(project, "project.properties").isFile());
        // Every default folder from the configuration must exist inside the new project.
        for (String folder : app.getConfigManager().getNewProjectDefaultFolders()) {
            assertTrue(folder, new File(project, folder).isDirectory());
        }
        // The new project is the first tree row, and the File menu now lists it as recent entry 1
        // with its path in parentheses.
        assertEquals("demo", rows(app).get(0));
        assertTrue(item(app, "File", "1 demo (" + project + ")").isEnabled());

        // a second project of the same name is refused
        click(app, "File", "New", "Project...");
        // The same name again: now that "demo" is taken OK stays disabled, and Cancel leaves
        // without making anything.
        dialog = type(dialog("New Project"), "demo");
        assertFalse("taken name", button(dialog, "OK").isEnabled());
        press(dialog, "Cancel");
    }

    @Test
    public void newProjectIsRefusedWhereTheChosenLocationHoldsAProject() throws Throwable {
        program.run(getClass(), "newProjectOnExisting");
    }

    static void newProjectOnExisting(MainFrame app, File dir) throws Exception {
        // The new project is pointed at the folder of this existing project through the second
        // text field of the dialog.
        File old = project(dir, "old");
        click(app, "File", "New", "Project...");
        JDialog dialog = dialog("New Project");
        // Both steps touch Swing components directly, so they run on the event thread.
        onEdt(() -> {
            button(dialog, "Default location").doClick();
            all(dialog, JTextField.class).get(1).setText(old.getPath());
        });
        type(dialog, "old");
        // The refusal shows twice: OK is disabled and a label reads "Project already exists.".
        onEdt(() -> {
            assertFalse("OK over an existing project", button(dialog, "OK").isEnabled());
            assertTrue(all(dialog, JLabel.class).stream().anyMatch(l -> "Project already exists.".equals(l.getText())));
        });
        press(dialog, "Cancel");
        // The dialog must really be gone before the next test step runs.
        waitFor("the dialog closes", () -> !showing("New Project"));
    }

    @Test
    public void openCloseReopenAndStartUpProject() throws Throwable {
        program.run(getClass(), "openAndClose");
    }

    static void openAndClose(MainFrame app, File dir) throws Exception {
        File project = project(dir, "demo");
        // Any BSDL text will do here; the file only has to open in its viewer.
        File chip = write(project, "chip.bsd", "entity CHIP is end CHIP;");
        File properties = new File(project, "project.properties");

        // File > Open... with project.properties opens the project, with any other file its viewer
        click(app, "File", "Open...");
        // Choosing project.properties opens the project itself, not a viewer for that file.
        choose("Open", properties);
        waitFor("the project opens", () -> app.getTitle().endsWith("[demo]"));
        click(app, "File", "Open...");
        choose("Open", chip);
        waitFor("the BSDL file opens", () -> chip.equals(app.getViewerManager().getActiveViewer().getFile()));
        // The BSDL file is expected in the viewer at index 3.
        assertEquals(app.getViewer(3), app.getViewerManager().getActiveViewer());

        click(app, "File", "Close Project");
        waitFor("the project closes", () -> !app.getTitle().contains("[demo]"));
        // Closing clears the project folder and empties the tree, and New BSDL File is disabled
        // because there is no folder to put a file in.
        assertNull(app.getProjectManager().getProjectDir());
        assertTrue(rows(app).isEmpty());
        assertFalse(item(app, "File", "New", "BSDL File...").isEnabled());

        // the recent entry reopens it
        click(app, "File", "1 demo (" + project + ")");
        waitFor("the project reopens", () -> app.getTitle().endsWith("[demo]"));

        // the start-up project set in Settings (start type 1, the default project)
        File other = project(dir, "other");
        // Start type 1 opens the default project; openStartUpProject runs on the event thread and
        // the title is checked right after onEdt returns, with no waitFor.
        app.getConfigManager().setStartUpType(1);
        app.getConfigManager().setDefaultProject(new File(other, "project.properties").getPath());
        onEdt(() -> app.getConfigManager().openStartUpProject(null));
        assertTrue(app.getTitle().endsWith("[other]"));
        assertEquals(other, app.getProjectManager().getProjectDir());
    }

    @Test
    public void recentProjectInAFolderNamedWithParenthesesReopens() throws Throwable {
        // The first run reopens the project and sets start type 2; the frame is then disposed and
        // the program started again, so the second run sees what the next start opens.
        program.run(getClass(), "recentWithParentheses");
        // start type 2 opens it again on the next start
        onEdt(() -> program.frame().dispose());
        program.start();
        program.run(getClass(), "lastProjectOpens");
    }

    static void recentWithParentheses(MainFrame app, File dir) throws Exception {
        // a copy of the project "board", named so by the file manager
        File project = project(dir, "board (2)");
        write(project, "project.properties", "name=board\n");
        openProject(app, project);
        click(app, "File", "Close Project");
        waitFor("the project closes", () -> app.getProjectManager().getProjectDir() == null);

        // The recent entry must still find the folder, whose own name holds parentheses inside the
        // label's parentheses.
        click(app, "File", "1 board (" + project + ")");
        waitFor("the project reopens", () -> project.equals(app.getProjectManager().getProjectDir()));
        // Start type 2 is set after the reopen, so the folder this run left open is the last
        // project.
        app.getConfigManager().setStartUpType(2);
    }

    static void lastProjectOpens(MainFrame app, File dir) throws Exception {
        // After the restart only this folder is expected, so it must come from the last project
        // kept in the configuration.
        waitFor("the last project opens", () -> new File(dir, "board (2)").equals(app.getProjectManager().getProjectDir()));
    }

    @Test
    public void newFilesAndFoldersGoToTheSelectedFolderAndTakenNamesAreRefused() throws Throwable {
        program.run(getClass(), "newFiles");
    }

    static void newFiles(MainFrame app, File dir) throws Exception {
        File project = project(dir, "demo");
        File docs = new File(project, "Docs");
        docs.mkdir();
        openProject(app, project);
        // Docs is selected so the new files land there rather than in the project root.
        select(app, "Docs");

        // each kind of file is made in Docs and opened in its viewer
        String[][] kinds = { { "BSDL File...", "New BSDL File", "chip", "chip.bsd" },
                { "Netlist File...", "New Netlist File", "board", "board.nl" },
                { "SVF File...", "New SVF File", "test", "test.svf" },
                { "Logic Model...", "New Decision Diagram File", "logic", "logic.agm" },
                { "Plain File...", "New File", "readme", "readme" } };
        // Each row holds the New submenu item, the dialog title, the name typed and the file
        // expected in Docs; the dialogs add the extension, except for Plain File.
        for (String[] kind : kinds) {
            // Docs is selected again before each kind, so every new file still goes to Docs.
            select(app, "Docs");
            click(app, "File", "New", kind[0]);
            press(type(dialog(kind[1]), kind[2]), "OK");
            File made = new File(docs, kind[3]);
            waitFor(kind[3] + " opens", () -> made.equals(app.getViewerManager().getActiveViewer().getFile()));
        }
        File chip = new File(docs, "chip.bsd");

        select(app, "Docs");
        click(app, "File", "New", "Folder...");
        press(type(dialog("New Folder"), "sub"), "OK");
        waitFor("the folder is made", () -> new File(docs, "sub").isDirectory());
        // The tree rows are polled because the tree refreshes after the file and folder are made.
        waitFor("the tree shows the new file and folder", () -> rows(app).contains("chip.bsd") && rows(app).contains("sub"));

        // the name of an existing file, typed without its extension, is refused
        Files.writeString(chip.toPath(), "entity CHIP is end CHIP;");
        select(app, "Docs");
        click(app, "File", "New", "BSDL File...");
        JDialog dialog = type(dialog("New BSDL File"), "chip");
        // "chip" is typed without .bsd and is still refused, because chip.bsd exists.
        assertFalse(button(dialog, "OK").isEnabled());
        press(dialog, "Cancel");
        waitFor("the dialog closes", () -> !showing("New BSDL File"));
        // The text written before the dialog is unchanged, which shows Cancel left the existing
        // file alone.
        assertEquals("entity CHIP is end CHIP;", Files.readString(chip.toPath()));
    }

    @Test
    public void importCopiesInAndExportCopiesOutOrNothingWhenCancelled() throws Throwable {
        program.run(getClass(), "importExport");
    }

    static void importExport(MainFrame app, File dir) throws Exception {
        File project = project(dir, "demo");
        File docs = new File(project, "Docs");
        docs.mkdir();
        File outside = write(dir, "ext.bsd", "entity EXT is end EXT;");
        openProject(app, project);
        select(app, "Docs");

        click(app, "File", "Import", "Boundary Scan Description...");
        choose("Import", outside);
        File imported = new File(docs, "ext.bsd");
        // The import lands in the selected folder Docs, and the copy keeps the outside file's
        // content.
        waitFor("the file is imported", () -> imported.isFile());
        assertEquals("entity EXT is end EXT;", Files.readString(imported.toPath()));
        // The node is taken from the Docs row and must have exactly one child, ext.bsd.
        waitFor("the tree has it", () -> {
            javax.swing.tree.TreeNode folder = (javax.swing.tree.TreeNode) tree(app).getPathForRow(row(app, "Docs"))
                    .getLastPathComponent();
            return folder.getChildCount() == 1 && folder.getChildAt(0).toString().equals("ext.bsd");
        });

        onEdt(() -> tree(app).expandRow(row(app, "Docs")));
        // Export takes the file selected in the tree, also while another viewer shows a file
        select(app, "ext.bsd");
        onRow(app, "ext.bsd", MouseEvent.MOUSE_CLICKED, 2, false);
        waitFor("ext.bsd opens", () -> imported.equals(app.getViewer(3).getFile()));
        File out = new File(dir, "out");
        out.mkdir();
        click(app, "File", "Export...");
        // No file is chosen, so the chooser is cancelled; the out folder must stay empty.
        choose("Export");
        waitFor("the chooser closes", () -> !showing("Export"));
        assertEquals(0, out.list().length);

        click(app, "File", "Export...");
        choose("Export", out);
        waitFor("the file is exported", () -> new File(out, "ext.bsd").isFile());
        assertEquals("entity EXT is end EXT;", Files.readString(new File(out, "ext.bsd").toPath()));
    }

    @Test
    public void exportFromTheProjectExplorerCopiesTheSelectedFile() throws Throwable {
        program.run(getClass(), "exportFromExplorer");
    }

    static void exportFromExplorer(MainFrame app, File dir) throws Exception {
        File out = new File(dir, "out");
        out.mkdir();
        openProject(app, project(dir, "demo", "MINI.bsd"));
        // Right after opening, the viewer at index 20 is the active one.
        assertEquals(app.getViewer(20), app.getViewerManager().getActiveViewer());
        select(app, "MINI.bsd");
        // With that viewer active and a BSDL file selected in the tree, Save, Save As and Print
        // are all disabled, while Export still works.
        assertFalse(item(app, "File", "Save").isEnabled() || item(app, "File", "Save As...").isEnabled()
                || item(app, "File", "Print...").isEnabled());

        click(app, "File", "Export...");
        choose("Export", out);
        waitFor("the file is exported", () -> new File(out, "MINI.bsd").isFile());
    }

    @Test
    public void closeOnTheProjectExplorerClosesTheProject() throws Throwable {
        program.run(getClass(), "closeFromExplorer");
    }

    static void closeFromExplorer(MainFrame app, File dir) throws Exception {
        openProject(app, project(dir, "demo"));
        assertEquals(app.getViewer(20), app.getViewerManager().getActiveViewer());
        click(app, "File", "Close");
        waitFor("the project closes", () -> !app.getTitle().contains("[demo]"));
        assertNull(app.getProjectManager().getProjectDir());
        assertTrue(rows(app).isEmpty());
        // With no project open, Close Project, New BSDL File and Export are disabled.
        assertFalse(item(app, "File", "Close Project").isEnabled() || item(app, "File", "New", "BSDL File...").isEnabled());
        assertFalse(item(app, "File", "Export...").isEnabled());
    }

    @Test
    public void treeOpensRenamesShowsPropertiesAndDeletes() throws Throwable {
        program.run(getClass(), "fileTree");
    }

    static void fileTree(MainFrame app, File dir) throws Exception {
        File project = project(dir, "demo");
        File chip = new File(project, "a.bsd");
        // The MINI.bsd resource is copied in, so a.bsd is a real BSDL file that the BSDL viewer
        // and the Properties pages can read.
        Files.copy(ProjectJobsTest.class.getResourceAsStream("/MINI.bsd"), chip.toPath());
        openProject(app, project);

        // a double click opens the file in its viewer
        onRow(app, "a.bsd", MouseEvent.MOUSE_CLICKED, 2, false);
        waitFor("a.bsd opens", () -> chip.equals(app.getViewer(3).getFile()));

        popup(app, "a.bsd", "Rename...");
        JDialog dialog = dialog("Rename File");
        // The rename dialog starts with the current file name.
        assertEquals("a.bsd", all(dialog, JTextField.class).get(0).getText());
        press(type(dialog, "b.bsd"), "OK");
        File renamed = new File(project, "b.bsd");
        waitFor("the file is renamed", () -> renamed.isFile() && rows(app).contains("b.bsd"));
        assertFalse(chip.exists());

        // Properties: the Common page and the BSDL page
        popup(app, "b.bsd", "Properties...");
        dialog = dialog("Properties for b.bsd");
        javax.swing.JList<?> pages = all(dialog, javax.swing.JList.class).get(0);
        // A BSDL file has two pages: the Common page and the BSDL page.
        assertEquals(2, pages.getModel().getSize());
        press(dialog, "Cancel");
        waitFor("the properties close", () -> !showing("Properties for b.bsd"));

        popup(app, "b.bsd", "Delete");
        press(dialog("Confirm delete"), "Yes");
        waitFor("the file is deleted", () -> !renamed.exists() && !rows(app).contains("b.bsd"));
    }

    @Test
    public void dropAsksBeforeOverwritingAndMoves() throws Throwable {
        program.run(getClass(), "drop");
    }

    /** What the tree runs when files are dropped on a folder (FileTree.drop). */
    static void drop(MainFrame app, File dir) throws Exception {
        File project = project(dir, "demo");
        File from = new File(project, "from");
        File to = new File(project, "to");
        from.mkdir();
        to.mkdir();
        File source = write(from, "a.txt", "new");
        // The target is longer than the source, so a copy that did not replace the target
        // completely would leave its old tail.
        File target = write(to, "a.txt", "the old, longer text");
        openProject(app, project);

        // overwrite declined: both files stay as they were
        later(() -> copy(app, source, to, true));
        // The copy is started through later, so this thread stays free to answer the prompt the
        // copy opens.
        press(dialog("Confirm overwriting"), "No");
        waitFor("the prompt closes", () -> !showing("Confirm overwriting"));
        assertEquals("the old, longer text", Files.readString(target.toPath()));
        assertTrue(source.exists());

        // overwrite accepted on a move: the target is replaced and the source goes
        later(() -> copy(app, source, to, true));
        press(dialog("Confirm overwriting"), "Yes");
        // A move removes the source once the target holds the new text.
        waitFor("the file is moved", () -> !source.exists());
        assertEquals("new", Files.readString(target.toPath()));
    }

    private static void copy(MainFrame app, File file, File folder, boolean move) {
        // The checked IOException is rethrown unchecked, so a failed copy still shows as an error.
        try {
            app.getProjectManager().copyFilesWithPrompt(new File[] { file }, folder, move);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int row(MainFrame app, String label) {
        // A row index from rows(app) is valid only for rows shown now; the assertion names the
        // label when it is missing.
        int row = rows(app).indexOf(label);
        assertTrue(label + " in the tree", row >= 0);
        return row;
    }

    private static void select(MainFrame app, String label) throws Exception {
        int row = row(app, label);
        // The row is expanded as well as selected, so its children become rows that later lookups
        // can find.
        onEdt(() -> {
            tree(app).setSelectionRow(row);
            tree(app).expandRow(row);
        });
    }

    /** A mouse event on the row with this label, as the user's mouse gives it. */
    private static void onRow(MainFrame app, String label, int id, int clicks, boolean popup) throws Exception {
        onEdt(() -> {
            // The mouse event goes 5 pixels into the row and halfway down it, on the event thread,
            // because it reads the row bounds.
            java.awt.Rectangle r = tree(app).getRowBounds(row(app, label));
            mouse(tree(app), r.x + 5, r.y + r.height / 2, clicks, popup, id);
        });
    }

    /** Right-clicks the row and chooses the popup menu's item. */
    private static void popup(MainFrame app, String label, String item) throws Exception {
        onRow(app, label, MouseEvent.MOUSE_PRESSED, 1, true);
        // The press opens the popup menu, which is then the first element of the selected menu
        // path.
        JPopupMenu menu = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        AbstractButton choice = button(menu, item);
        assertTrue(item + " enabled", choice.isEnabled());
        // The menu is hidden and the item clicked through later, so this method returns and the
        // caller can handle the dialog the item opens.
        later(() -> {
            menu.setVisible(false);
            choice.doClick();
        });
    }
}
