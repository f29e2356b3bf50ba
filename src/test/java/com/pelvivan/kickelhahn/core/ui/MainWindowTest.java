/*
 * Drives the Training program's main window end to end: each test starts the whole program through
 * the ProgramFixture rule in a fresh temporary root, works its menus and dialogs, then checks the
 * files written under the application folder and what the next start shows. A toolkit-wide
 * hierarchy listener records the window classes that become visible, so a test can tell whether a
 * short-lived dialog appeared. Swing state is mostly changed inside onEdt tasks, while buttons
 * that open modal dialogs are pressed from the test thread. One test leads HTTP to a local server
 * through the proxy system properties, and another runs the program in a separate JVM through the
 * nested Ender class so that Exit and the close box can end a process.
 */
package com.pelvivan.kickelhahn.core.ui;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choose;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.click;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.message;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.named;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.press;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.rows;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.showing;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.edu.KickelhahnEduMain;
import com.pelvivan.kickelhahn.edu.ProgramFixture;
import com.sun.net.httpserver.HttpServer;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * The jobs of the main window, run in the whole Training program with a temporary application
 * folder (needs a display: run under Xvfb).
 */
public class MainWindowTest {

    /**
     * A new fixture per test gives each test its own root; the tests expect the program to use
     * root/app as its application folder, where config/config.xml is written.
     */
    @Rule
    public ProgramFixture program = new ProgramFixture();

    /**
     * The window of the latest start; reassigned on each restart so later lookups act on the live
     * frame rather than a disposed one.
     */
    private JFrame frame;

    /**
     * Simple class names of the windows shown since the listener was added; showing is reported
     * at once, while the opened event of a window closed soon after never comes.
     */
    private final List<String> shown = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only hierarchy events whose SHOWING_CHANGED flag is set for a Window that is now showing
     * count, so hiding and changes to components inside windows are ignored.
     */
    private final AWTEventListener showings = event -> {
        HierarchyEvent e = (HierarchyEvent) event;
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && e.getChanged() instanceof Window
                && e.getChanged().isShowing()) {
            shown.add(e.getChanged().getClass().getSimpleName());
        }
    };

    @After
    public void stopWatching() {
        // The listener is toolkit-wide, so leaving it registered would keep filling shown during
        // later tests; tests that never added it are unaffected by the removal.
        Toolkit.getDefaultToolkit().removeAWTEventListener(showings);
    }

    @Test
    public void settingsRoundTripThroughConfigXml() throws Exception {
        // The library folder exists before the first start, and that start lists Library in the
        // Project Explorer, which the test then disables.
        File app = new File(program.getRoot(), "app");
        new File(app, "library").mkdirs();
        // The default project entered later is this project.properties, so the restart can open
        // the demo project without an argument.
        File project = new File(project(program.getRoot(), "demo"), "project.properties");
        File config = new File(app, "config" + File.separator + "config.xml");
        // Added before the start so the loading dialog shown during the first start is recorded.
        Toolkit.getDefaultToolkit().addAWTEventListener(showings, AWTEvent.HIERARCHY_EVENT_MASK);

        // This first start finds no config.xml and writes one, which the next assertion checks.
        frame = program.start(project.getParent());
        assertTrue(config.isFile());
        assertTrue(shown.toString(), shown.contains("LoadingDialog"));
        assertTrue(onEdt(() -> rows(frame)).contains("Library"));

        click(frame, "Window", "Settings...");
        JDialog settings = dialog("Settings");
        JList<?> list = all(settings, JList.class).get(0);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i));
        }
        assertEquals(List.of("General", "Project Explorer", "Board"), names);
        JPanel general = named(settings, JPanel.class, "General");
        JPanel explorer = named(settings, JPanel.class, "Project Explorer");
        // All field edits run in one EDT task, before OK is clicked, so the dialog reads them as
        // entered values.
        onEdt(() -> {
            // the working directory and the default project (the recent file spinner's field is not one)
            List<JTextField> fields = all(general, JTextField.class);
            // With the spinner's formatted field removed, index 0 is the working directory field
            // and index 1 the default project field.
            fields.removeAll(all(general, JFormattedTextField.class));
            fields.get(0).setText(program.getRoot().getPath());
            // Restore Defaults must replace the root typed just before with the folder derived
            // from the application folder, e.g. root/app/projects.
            button(general, "Restore Defaults").doClick();
            assertEquals(app.getPath() + File.separator + "projects", fields.get(0).getText());
            // Choosing the default project start is what the saved file should show as
            // startUpType="1".
            button(general, "Default project").doClick();
            fields.get(1).setText(project.getPath());
            ((JCheckBox) button(general, "Show the splash screen on start")).setSelected(false);

            // Removes the group at index 2; the saved list below keeps Components, Executables and
            // Unclassified, then the added Tests.
            all(explorer, JList.class).get(0).setSelectedIndex(2);
            button(explorer, "Remove").doClick();
            ((JCheckBox) button(explorer, "Enabled")).setSelected(false);

            // Saved as animation="250" and shown again by the restarted program.
            all(named(settings, JPanel.class, "Board"), JSpinner.class).get(0).setValue(250);
        });
        // Add.... opens a modal dialog, so it is pressed from the test thread; an onEdt task would
        // not return until that dialog closed.
        press(explorer, "Add....");
        press(type(dialog("Add Project Group"), "Tests"), "OK");
        onEdt(() -> button(settings, "OK").doClick());
        // The empty task returns only after the events queued by OK have run, so the file is read
        // after saving.
        onEdt(() -> { });

        String xml = Files.readString(config.toPath());
        for (String saved : new String[] {"splash=\"false\"", "startUpType=\"1\"", "animation=\"250\"",
                "defaultProject=\"" + project.getPath() + "\"", "<library enabled=\"false\"",
                "<folder name=\"Components\"/><folder name=\"Executables\"/><folder name=\"Unclassified\"/><folder name=\"Tests\"/>"}) {
            // The message shows the whole file when a fragment is missing.
            assertTrue(saved + " in " + xml, xml.contains(saved));
        }
        // in force at once: the library leaves the Project Explorer
        assertFalse(onEdt(() -> rows(frame)).contains("Library"));

        // The restart takes no project argument: the [demo] title shows the saved default project
        // opened, and no LoadingDialog is expected now that the splash setting is off.
        onEdt(() -> frame.dispose());
        shown.clear();
        frame = program.start();
        assertFalse(shown.toString(), shown.contains("LoadingDialog"));
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("[demo]"));
        assertFalse(onEdt(() -> rows(frame)).contains("Library"));

        click(frame, "Window", "Settings...");
        JDialog again = dialog("Settings");
        assertEquals(250, all(named(again, JPanel.class, "Board"), JSpinner.class).get(0).getValue());
        // Export asks whether to apply first; answering No writes the settings as saved, so the
        // copy must equal config.xml.
        press(again, "Export...");
        JDialog confirm = dialog("Confirm apply");
        onEdt(() -> button(confirm, "No").doClick());
        File copy = new File(program.getRoot(), "exported.xml");
        choose("Export", copy);
        // Waits until the export queued by the file chooser has run before comparing files.
        onEdt(() -> { });
        assertEquals(Files.readString(config.toPath()), Files.readString(copy.toPath()));
        onEdt(() -> button(again, "Cancel").doClick());
    }

    /** A damaged settings file is reported, replaced by the defaults, and the start goes on. */
    @Test
    public void damagedConfigIsReportedAndReplacedByDefaults() throws Exception {
        // The damaged file sits where the program expects its settings.
        File config = new File(program.getRoot(), "app" + File.separator + "config" + File.separator + "config.xml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "not a configuration");
        // Started off the test thread because the error message is a modal dialog that holds the
        // start until it is closed.
        CompletableFuture<JFrame> starting = startLater();
        assertEquals("Unable to initialize configuration manager", message("ERROR"));
        frame = starting.get(60, TimeUnit.SECONDS);
        assertTrue(frame.isShowing());
        // The start rewrote the file with the default configuration.
        assertTrue(Files.readString(config.toPath()).contains("<configuration name=\"defaultConfiguration\">"));
    }

    @Test
    public void windowItemsShowSideWindowsWhereTheyWereAndAboutShows() throws Exception {
        // Each side window gets its own place: (100,120), (110,120), (120,120).
        frame = program.start();
        Robot robot = new Robot();
        String[] titles = {"Outlook", "Component Details", "TAP State Diagram"};
        for (int i = 0; i < titles.length; i++) {
            AbstractButton check = item(frame, "Window", titles[i]);
            onEdt(() -> check.doClick());
            JDialog side = dialog(titles[i]);
            Point place = new Point(100 + 10 * i, 120);
            // moved once the window has settled where it opened, as a user moves it
            robot.waitForIdle();
            onEdt(() -> side.setLocation(place));
            robot.waitForIdle();
            assertEquals(place, side.getLocation());
            // closed by its frame, the window unchecks its item
            onEdt(() -> side.dispatchEvent(new WindowEvent(side, WindowEvent.WINDOW_CLOSING)));
            assertFalse(side.isShowing() || check.isSelected());
            onEdt(() -> check.doClick());
            assertTrue(side.isShowing());
            // Reopened through the menu item, the window must come back at the moved place.
            assertEquals(place, side.getLocation());
        }
        // After the loop the TAP window is showing, so the first click of this content-pane button
        // hides it and must uncheck the menu item as well.
        AbstractButton tapButton = button(frame.getContentPane(), "TAP State Diagram");
        JDialog tap = dialog("TAP State Diagram");
        onEdt(() -> tapButton.doClick());
        assertFalse(tap.isShowing() || item(frame, "Window", "TAP State Diagram").isSelected());
        onEdt(() -> tapButton.doClick());
        assertTrue(tap.isShowing() && item(frame, "Window", "TAP State Diagram").isSelected());

        click(frame, "Help", "About...");
        JDialog about = dialog("About");
        List<String> texts = new ArrayList<>();
        for (JLabel label : all(about, JLabel.class)) {
            texts.add(label.getText());
        }
        // The labels are joined into one string so the version can be found in any of them.
        assertTrue(texts.toString(), texts.toString().contains("Version 1.0RC2"));
        onEdt(() -> button(about, "OK").doClick());
        assertFalse(about.isShowing());
    }

    /**
     * The update address names a host that does not exist, so the request is led to a local
     * server through Java's HTTP proxy setting.
     */
    @Test
    public void updateCheckShowsOtherVersionAndGoesOnWhenUnreachable() throws Exception {
        // Request URIs seen by the server, in order.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // One line: the offered version, then its download link.
            byte[] line = "9.9 http://updates.example/1149/files/kickelhahn-9.9.zip\n".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, line.length);
            exchange.getResponseBody().write(line);
            exchange.close();
        });
        server.start();
        // With a proxy set for http, the client sends the absolute URL to the local server and
        // never resolves the host, so getRequestURI below holds the full address.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            CompletableFuture<JFrame> starting = startLater();
            // The Update dialog appears while the start is held on the other thread.
            JDialog update = dialog("Update");
            assertEquals(List.of("http://updates.example/1149/files/version.txt"), asked);
            String text = all(update, JTextPane.class).get(0).getText();
            assertTrue(text, text.contains("Trainer 1149 v9.9 is available!"));
            assertTrue(text, text.contains("<a href=\"http://updates.example/1149/files/kickelhahn-9.9.zip\">"));
            onEdt(() -> button(update, "OK").doClick());
            frame = starting.get(60, TimeUnit.SECONDS);
            onEdt(() -> frame.dispose());

            // The proxy properties stay set, so the next check cannot connect; that start must
            // still finish without showing Update.
            server.stop(0);
            frame = program.start();
            assertTrue(frame.isShowing() && !showing("Update"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    /**
     * The program is started as the README says, in a process of its own, and ended once by
     * File > Exit and once by the close box; the next start takes the window size and the side
     * windows' places kept.
     */
    @Test
    public void exitAndCloseBoxSaveSettingsAndEnd() throws Exception {
        // Each pair is the argument for Ender ("Exit" uses File > Exit, anything else the close
        // box) and the name of that run's application folder.
        String[][] ways = {{"Exit", "exit"}, {"close", "app"}};
        for (String[] way : ways) {
            File app = new File(program.getRoot(), way[1]);
            app.mkdir();
            File log = new File(program.getRoot(), way[1] + ".log");
            // The child uses the same java binary, library path and export flag, with the run's
            // folder put before the test class path.
            Process edu = new ProcessBuilder(new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath(),
                    "--add-exports", "java.xml/com.sun.org.apache.xpath.internal=ALL-UNNAMED",
                    "-Djava.library.path=" + System.getProperty("java.library.path"),
                    "-cp", app.getPath() + File.pathSeparator + System.getProperty("java.class.path"),
                    Ender.class.getName(), way[0]).redirectErrorStream(true).redirectOutput(log).start();
            // waitFor gives true only if the child ended within 60 seconds, so the program must
            // really end its JVM.
            assertTrue(edu.waitFor(60, TimeUnit.SECONDS));
            // The child's combined output is the failure message.
            assertEquals(Files.readString(log.toPath()), 0, edu.exitValue());
            String xml = Files.readString(new File(app, "config" + File.separator + "config.xml").toPath());
            // Values set by Ender before ending: Outlook moved to (110,130), frame resized to
            // 640x480.
            assertTrue(xml, xml.contains("<outlook x=\"110\" y=\"130\"/>"));
            assertTrue(xml, xml.contains("<main height=\"480\" width=\"640\"/>"));
        }
        // The in-process start uses root/app, the folder of the close-box run, so it reads the
        // settings that run saved.
        frame = program.start();
        assertEquals(new Dimension(640, 480), frame.getSize());
        onEdt(() -> item(frame, "Window", "Outlook").doClick());
        assertEquals(new Point(110, 130), dialog("Outlook").getLocation());
    }

    /** Starts the program in its own process, moves the Outlook window, resizes and ends it. */
    public static final class Ender {

        /**
         * main returns once the program has started; the last showing Frame found is taken as the
         * main window.
         */
        public static void main(String[] args) throws Exception {
            KickelhahnEduMain.main(new String[0]);
            SwingUtilities.invokeAndWait(() -> {
                JFrame main = null;
                for (Frame f : Frame.getFrames()) {
                    if (f.isShowing()) {
                        main = (JFrame) f;
                    }
                }
                main.setSize(640, 480);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && "Outlook".equals(((JDialog) w).getTitle())) {
                        w.setLocation(110, 130);
                    }
                }
                // Any argument other than "Exit" ends through the close box.
                if (args[0].equals("Exit")) {
                    item(main, "File", "Exit").doClick();
                } else {
                    main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
                }
            });
        }
    }

    /** Starts the program without waiting, for a start that shows a modal dialog. */
    private CompletableFuture<JFrame> startLater() {
        // Runs on the common pool; a checked exception is wrapped so get reports it as the cause
        // of an ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return program.start();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    }
}
