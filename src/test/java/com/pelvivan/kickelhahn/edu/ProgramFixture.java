package com.pelvivan.kickelhahn.edu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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

    private ClassLoader loader;
    private JFrame frame;
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
    private Thread.UncaughtExceptionHandler previousHandler;

    /** Also records what the event thread throws, so a test can fail on it. */
    @Override
    protected void before() throws Throwable {
        super.before();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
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
        urls.add(app.toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Class<?> edu = loader.loadClass(KickelhahnEdu.class.getName());
        frame = onEdt(() -> (JFrame) edu.getConstructor(String[].class).newInstance((Object) args));
        return frame;
    }

    public JFrame frame() {
        return frame;
    }

    /**
     * Runs the static method {@code name(MainFrame app, File folder)} of the test class inside the
     * program's class loader, on the calling thread, with the running program and the temporary
     * folder. Fails afterwards if the event thread threw or an error dialog is left showing.
     */
    public void run(Class<?> test, String name) throws Throwable {
        Class<?> own = loader.loadClass(test.getName());
        Method method = own.getDeclaredMethod(name, loader.loadClass(MainFrame.class.getName()), File.class);
        method.setAccessible(true);
        try {
            method.invoke(null, frame, getRoot());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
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
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                w.dispose();
            }
        }
        if (frame != null) {
            try {
                SwingUtilities.invokeAndWait(() -> frame.dispose());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        super.after();
    }

    // ---- helpers for the tests' code ----

    public static void later(Runnable job) {
        SwingUtilities.invokeLater(job);
    }

    public static <T> T onEdt(Callable<T> job) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(job.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void onEdt(Runnable job) throws Exception {
        SwingUtilities.invokeAndWait(job);
    }

    /** Waits up to ten seconds for the condition, checked on the event thread. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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

    /** The button with this text inside the container (null when there is none). */
    public static AbstractButton button(Container container, String text) {
        for (AbstractButton b : all(container, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** Clicks the button with this text on the event thread, without waiting for what it starts. */
    public static void press(Container container, String text) {
        AbstractButton b = button(container, text);
        if (b == null) {
            throw new AssertionError("no button '" + text + "'");
        }
        later(b::doClick);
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
                chooser.setSelectedFiles(files);
                chooser.setSelectedFile(files[0]);
                chooser.approveSelection();
            }
        });
    }

    /** The menu item at the end of the path of item texts from the menu bar, e.g. "File", "Open...". */
    public static JMenuItem item(JFrame frame, String... path) {
        JMenuBar bar = frame.getJMenuBar();
        JMenuItem current = null;
        for (int i = 0; i < bar.getMenuCount() && current == null; i++) {
            if (path[0].equals(bar.getMenu(i).getText())) {
                current = bar.getMenu(i);
            }
        }
        for (int p = 1; p < path.length && current != null; p++) {
            JMenu menu = (JMenu) current;
            current = null;
            for (int i = 0; i < menu.getItemCount() && current == null; i++) {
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
    public static void click(JFrame frame, String... path) {
        JMenuItem item = item(frame, path);
        if (!item.isEnabled()) {
            throw new AssertionError(String.join(" > ", path) + " is disabled");
        }
        later(item::doClick);
    }

    /** Every component of the type inside the container, depth first. */
    public static <T> List<T> all(Container container, Class<T> type) {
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
