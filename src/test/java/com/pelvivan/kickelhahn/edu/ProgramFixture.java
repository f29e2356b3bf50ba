package com.pelvivan.kickelhahn.edu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

import com.pelvivan.kickelhahn.core.ui.MainFrame;

/**
 * The Training program as a user starts it, for tests (needs a display: run under Xvfb).
 *
 * The program takes the first class-path folder as its application folder and keeps its
 * configuration and viewer groups in statics, so each start loads it in a class loader of its own
 * with the temporary folder "app" in front of the class path. A test's code that uses the
 * program's classes runs inside that loader through {@link #run}. The static helpers find the
 * program's dialogs with Window.getWindows() and press their buttons, so no test waits on a modal
 * dialog.
 */
public final class ProgramFixture extends TemporaryFolder {

    /**
     * This is set by start and stays null until then, which run takes as not started.
     */
    private ClassLoader loader;
    private JFrame frame;
    /**
     * The list is synchronized because the handler may be called from any thread while the test
     * thread reads it.
     */
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
    private Thread.UncaughtExceptionHandler previousHandler;

    /** Also records what the event thread throws, so a test can fail on it. */
    @Override
    protected void before() throws Throwable {
        super.before();
        // The old handler is kept so after() can put it back, since the default handler is
        // JVM-wide.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown in event handlers end up here, and run() fails the test on the first
        // one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            uncaught.add(e);
            e.printStackTrace();
        });
    }

    /** Starts the program with these command-line arguments. */
    public JFrame start(String... args) throws Exception {
        List<URL> urls = new ArrayList<>();
        // a second start in the same test (a restart) finds what the first left in "app"
        File app = new File(getRoot(), "app");
        app.mkdir();
        // This folder is first on the class path, so the program takes it as its application
        // folder.
        urls.add(app.toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // With the platform loader as parent, the class path's classes are not shared with the
        // test's loader, so each start gets fresh statics.
        loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Class<?> edu = loader.loadClass(KickelhahnEdu.class.getName());
        // The cast to Object passes args as the one String[] argument instead of spreading it as
        // varargs.
        frame = onEdt(() -> (JFrame) edu.getConstructor(String[].class).newInstance((Object) args));
        return frame;
    }

    public JFrame frame() {
        return frame;
    }

    /**
     * Runs the static method {@code name(MainFrame app, File folder)} of the test class inside the
     * program's class loader, on the calling thread, with the running program (started without
     * arguments if it is not yet) and the temporary folder. Fails afterwards if the event thread
     * threw or an error dialog is left showing.
     */
    public void run(Class<?> test, String name) throws Throwable {
        if (loader == null) {
            start();
        }
        // The test class is loaded again from the program's loader, so its MainFrame is the
        // program's and the lookup below matches.
        Class<?> own = loader.loadClass(test.getName());
        Method method = own.getDeclaredMethod(name, loader.loadClass(MainFrame.class.getName()), File.class);
        // The jobs are package-private, and a class from another loader is in another runtime
        // package.
        method.setAccessible(true);
        try {
            // The job is static, so there is no receiver; frame must be an instance of the
            // loader's MainFrame.
            method.invoke(null, frame, getRoot());
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so an AssertionError from the job fails the test as itself.
            throw e.getCause();
        }
        // This lets queued events run first, so their exceptions are in uncaught before it is
        // read.
        onEdt(() -> { });
        if (!uncaught.isEmpty()) {
            throw new AssertionError("the event thread threw", uncaught.get(0));
        }
        if (showing("ERROR")) {
            throw new AssertionError("an error dialog is showing");
        }
    }

    /** Closes what a failed test left open, then the program, then deletes the folder. */
    @Override
    protected void after() {
        // A modal dialog left open keeps the event thread inside its show; disposing it lets the
        // frame's dispose below run.
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                w.dispose();
            }
        }
        if (frame != null) {
            try {
                // Unlike onEdt, this waits without a timeout.
                SwingUtilities.invokeAndWait(() -> frame.dispose());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The handler is restored before super.after() deletes the folder.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        super.after();
    }

    // ---- helpers for the tests' code ----

    /** A project folder in dir with its project.properties and copies of the test resources named. */
    public static File project(File dir, String name, String... resources) throws Exception {
        File project = new File(dir, name);
        project.mkdirs();
        write(project, "project.properties", "name=" + name + "\n");
        for (String resource : resources) {
            // A missing resource gives a null stream and Files.copy fails; so does a copy onto a
            // file that is already there.
            try (InputStream in = ProgramFixture.class.getResourceAsStream("/" + resource)) {
                Files.copy(in, new File(project, resource).toPath());
            }
        }
        return project;
    }

    /** Writes the text to the file of the name in dir. */
    public static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        // This creates or overwrites the file, in UTF-8.
        Files.writeString(file.toPath(), text);
        return file;
    }

    /** Opens the project in the folder, as File > Open... does with its project.properties. */
    public static void openProject(MainFrame app, File project) throws Exception {
        onEdt(() -> app.getProjectManager().openProject(new File(project, "project.properties")));
    }

    /** Opens the file in its viewer as the project tree does on a double click. */
    public static void open(MainFrame app, File file) throws Exception {
        onEdt(() -> app.getProjectManager().openFileWithType(file, 0));
    }

    public static void later(Runnable job) {
        SwingUtilities.invokeLater(job);
    }

    /** A job for the event thread that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the job on the event thread and gives its result. A job a modal dialog holds up for
     * 30 s fails with the dialog's message (the dialog is closed when the test ends).
     */
    public static <T> T onEdt(Callable<T> job) throws Exception {
        // Never call this on the event thread, because the task would queue behind the caller and
        // the caller would wait the full 30 s.
        FutureTask<T> task = new FutureTask<>(job);
        later(task);
        try {
            return task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // AssertionErrors from the job pass through unwrapped; apart from errors, a Callable
            // throws only Exception.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        } catch (TimeoutException e) {
            // This collects the messages of the option panes showing now, and it stays empty if
            // the holding dialog has none.
            String shown = "";
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    for (JOptionPane pane : all((JDialog) w, JOptionPane.class)) {
                        shown += pane.getMessage();
                    }
                }
            }
            throw new AssertionError("held up by a dialog: " + shown);
        }
    }

    public static void onEdt(Step job) throws Exception {
        onEdt(() -> {
            job.run();
            return null;
        });
    }

    /** Waits up to ten seconds for the condition, checked on the event thread. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each check is an event job, so a stuck event thread fails it after 30 s, not 10.
        while (!onEdt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The showing dialog with this title, once it is there. */
    public static JDialog dialog(String title) throws Exception {
        waitFor("dialog '" + title + "'", () -> showing(title));
        // The dialog can close between the wait and this search, which fails below.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        throw new AssertionError("dialog '" + title + "' went away");
    }

    /** True while a dialog with this title is showing. */
    public static boolean showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /** The message of the message box with this title, once it shows; its OK is pressed. */
    public static String message(String title) throws Exception {
        JDialog box = dialog(title);
        String text = all(box, JOptionPane.class).get(0).getMessage().toString();
        // OK is queued, so text is returned before OK's handler has run.
        press(box, "OK");
        return text;
    }

    /** The button with this text or tool tip inside the container. */
    public static AbstractButton button(Container container, String text) {
        for (AbstractButton b : all(container, AbstractButton.class)) {
            // The first match in all()'s order wins: depth first, with a container before its
            // children.
            if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("no button '" + text + "'");
    }

    /** Types the text into the first text field inside the container; gives the container. */
    public static <T extends Container> T type(T container, String text) throws Exception {
        JTextField field = all(container, JTextField.class).get(0);
        onEdt(() -> field.setText(text));
        return container;
    }

    /** Clicks the button with this text on the event thread, without waiting for what it starts. */
    public static void press(Container container, String text) {
        // The click is queued so a modal dialog the button opens does not hold up the caller.
        later(button(container, text)::doClick);
    }

    /**
     * In the file chooser dialog with this title, selects the files and approves, or cancels when
     * no file is given.
     */
    public static void choose(String title, File... files) throws Exception {
        JFileChooser chooser = all(dialog(title), JFileChooser.class).get(0);
        later(() -> {
            if (files.length == 0) {
                chooser.cancelSelection();
            } else {
                // Both are set, so a chooser read by getSelectedFile or by getSelectedFiles finds
                // the files.
                chooser.setSelectedFiles(files);
                chooser.setSelectedFile(files[0]);
                chooser.approveSelection();
            }
        });
    }

    /** Selects the entry shown as name in whichever combo box of the container holds it. */
    public static void choice(Container container, String name) {
        for (JComboBox<?> combo : all(container, JComboBox.class)) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                // String.valueOf also copes with a null item.
                if (name.equals(String.valueOf(combo.getItemAt(i)))) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        }
        throw new AssertionError("no choice " + name);
    }

    /** The menu item at the end of the path of item texts from the menu bar, e.g. "File", "Open...". */
    public static JMenuItem item(JFrame frame, String... path) {
        JMenuBar bar = frame.getJMenuBar();
        JMenuItem current = null;
        // path needs at least one entry, and path[0] names a menu on the bar.
        for (int i = 0; i < bar.getMenuCount() && current == null; i++) {
            if (path[0].equals(bar.getMenu(i).getText())) {
                current = bar.getMenu(i);
            }
        }
        for (int p = 1; p < path.length && current != null; p++) {
            // This fails with ClassCastException when an item before the last is not a menu.
            JMenu menu = (JMenu) current;
            current = null;
            for (int i = 0; i < menu.getItemCount() && current == null; i++) {
                // getItem returns null for a separator.
                if (menu.getItem(i) != null && path[p].equals(menu.getItem(i).getText())) {
                    current = menu.getItem(i);
                }
            }
        }
        if (current == null) {
            throw new AssertionError("no menu item " + String.join(" > ", path));
        }
        return current;
    }

    /** Chooses the menu item, which must be enabled, without waiting for what it starts. */
    public static void click(JFrame frame, String... path) throws Exception {
        JMenuItem item = item(frame, path);
        // asked once what the event thread runs now has ended
        if (!onEdt(() -> item.isEnabled())) {
            throw new AssertionError(String.join(" > ", path) + " is disabled");
        }
        // The click is queued so a modal dialog the item opens does not hold up the caller.
        later(item::doClick);
    }

    /**
     * Gives the component the mouse events of the ids at (x, y), with the left button, or the
     * right one for a popup trigger.
     */
    public static void mouse(Component c, int x, int y, int clicks, boolean popup, int... ids) {
        for (int id : ids) {
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, clicks, popup,
                    popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
        }
    }

    /** Presses, releases and clicks the left button at (x, y) of the component. */
    public static void click(Component c, int x, int y) {
        mouse(c, x, y, 1, false, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED);
    }

    /** The component of the type with this name inside the container. */
    public static <T extends Component> T named(Container container, Class<T> type, String name) {
        for (T c : all(container, type)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + name);
    }

    /** The first tree inside the container (in the main window, the Project Explorer's). */
    public static JTree tree(Container container) {
        return all(container, JTree.class).get(0);
    }

    /** The rows the first tree inside the container shows. */
    public static List<String> rows(Container container) {
        JTree tree = tree(container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
        }
        return rows;
    }

    /** The titles of all tabs inside the container. */
    public static List<String> tabs(Container container) {
        List<String> tabs = new ArrayList<>();
        for (JTabbedPane pane : all(container, JTabbedPane.class)) {
            for (int i = 0; i < pane.getTabCount(); i++) {
                tabs.add(pane.getTitleAt(i));
            }
        }
        return tabs;
    }

    /** Every component of the type inside the container, depth first. */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only child components are searched, so a JMenu's items, which live in its popup menu,
        // are not found; components on hidden tabs are.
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
