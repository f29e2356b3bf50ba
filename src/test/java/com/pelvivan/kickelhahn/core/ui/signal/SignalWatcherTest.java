package com.pelvivan.kickelhahn.core.ui.signal;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.mouse;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.named;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.open;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.project;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.diagnostic.TestConstructorPanel;
import com.pelvivan.kickelhahn.core.ui.tap.TapDiagram;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;
import com.pelvivan.kickelhahn.edu.ProgramFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Window > TAP State Diagram and the Signal Watcher tab, run in the whole Training program on the
 * sample board of two MINI chips (needs a display: run under Xvfb).
 */
public class SignalWatcherTest {

    /**
     * One program serves both tests. Each job opens the board again rather than relying on the
     * other job.
     */
    @ClassRule
    public static ProgramFixture program = new ProgramFixture();

    @BeforeClass
    public static void start() throws Exception {
        // The project files are copied under the program's root as "demo", which is where the jobs
        // look for them.
        program.start(project(program.getRoot(), "demo", "MINI.bsd", "BUF1.agm", "AND2.agm", "board.nl").getPath());
    }

    @Test
    public void tapWindowClocksThroughStatesMarksThemAndShowsTdo() throws Throwable {
        program.run(SignalWatcherTest.class, "tapWindow");
    }

    @Test
    public void watcherRecordsAScanAndClearsRemovesAndRestoresRows() throws Throwable {
        program.run(SignalWatcherTest.class, "watcher");
    }

    // ---- the jobs, run in the program's class loader ----

    static void tapWindow(MainFrame app, File folder) throws Exception {
        open(app, new File(folder, "demo/board.nl"));
        // The window is fetched before it shows. The same menu item shows it here and hides it
        // again at the end.
        JDialog window = app.getTapStateWindow();
        onEdt(() -> {
            item(app, "Window", "TAP State Diagram").doClick();
            assertTrue(window.isShowing());
            AbstractButton tms = button(window, "TMS(1)");
            AbstractButton tck = button(window, "TCK");
            // Run-Test/Idle, Select-DR-Scan, Capture-DR, Shift-DR, then three shifts
            for (boolean bit : new boolean[] {false, true, false, false, false, false, false}) {
                tms.setSelected(bit);
                // A press and release on TCK clocks one step, taking TMS as it is selected.
                mouse(tck, 5, 5, 1, false, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
            }
            assertSame(TapState.DRSHIFT, TapManager.getInstance().getState());
            // the diagram fills the current state: Shift-DR is the fourth box of the DR column
            TapDiagram diagram = all(window, TapDiagram.class).get(0);
            BufferedImage image = new BufferedImage(diagram.getWidth(), diagram.getHeight(), BufferedImage.TYPE_INT_RGB);
            diagram.paint(image.createGraphics());
            // The mask drops the alpha byte, so only the RGB colour is compared.
            assertEquals(0xFFC88A, image.getRGB(80 + 180 - 55 + 4, 36 + 3 * 40) & 0xFFFFFF);
            item(app, "Window", "TAP State Diagram").doClick();
        });
        // each press logs TDO; the shifts bring out U2's IDCODE from its least significant bit
        JTextPane log = all((Container) app.getViewer(7), JTextPane.class).get(0);
        // The TDO log fills in outside this task, so it is polled until all seven values are
        // there. It is then read on the event thread.
        waitFor("the TDO log", () -> tdo(log).length() >= 7);
        assertEquals("0000110", onEdt(() -> tdo(log)));
    }

    static void watcher(MainFrame app, File folder) throws Exception {
        open(app, new File(folder, "demo/board.nl"));
        ViewerEditor watcher = app.getViewer(11);
        onEdt(() -> {
            // Debug mode is needed to get the debug group and its test constructor.
            item(app, "Mode", "Debug").doClick();
            TestConstructorPanel constructor = ((BoardChipGroup) ViewerGroup.getDebugGroup()).getEditor();
            // Every instruction box is set to BYPASS, for both chips.
            for (JComboBox box : all(constructor, JComboBox.class)) {
                box.setSelectedItem("BYPASS");
            }
            button(constructor, "Scan Instruction Register").doClick();

            // one column per clock: Test-Logic-Reset to Shift-IR, three shifts, the last bit on the
            // way to Update-IR; TDO brings out the captured "01" of U2, then of U1
            assertEquals("1111111111", clocks(watcher, "TCK"));
            assertEquals("0110000011", clocks(watcher, "TMS"));
            assertEquals("0000011110", clocks(watcher, "TDI"));
            assertEquals("0000010100", clocks(watcher, "TDO"));
            // The states are given as indices, each followed by a space, as written by clocks.
            assertEquals("0 1 2 3 5 7 7 7 7 9 ", clocks(watcher, "TAP State"));
            // samples[0] is the newest sample, since clocks reads from the end. So the scan ends
            // in Update-IR.
            assertEquals(TapState.IRUPDATE.index, named(watcher, SignalRow.class, "TAP State").getSamples()[0]);

            // the popup removes the row picked in the header; Restore brings it back, Clear empties all
            app.getViewerManager().activateViewer(watcher);
            SignalView view = all(watcher, SignalView.class).get(0);
            Component header = view.getRowHeader();
            // This clicks one row height into the header, which is the second row, TMS.
            mouse(view, header.getX() + 5, header.getY() + view.getRowHeight() + 5, 1, true, MouseEvent.MOUSE_PRESSED);
            popupItem("Remove diagram").doClick();
            // Five rows less the one removed.
            assertEquals(4, view.getRowCount());
            assertEquals(-1, names(watcher).indexOf("TMS"));
        });
        // the rows are laid out again: TDI moves up into TMS's place, and back down on Restore
        int height = onEdt(() -> all(watcher, SignalView.class).get(0).getRowHeight());
        onEdt(() -> {
            // At one row height, TDI is now the second row.
            assertEquals(height, named(watcher, SignalRow.class, "TDI").getY());
            button(watcher, "Restore defaults").doClick();
            assertEquals("TCK TMS TDI TDO TAP State ", names(watcher));
        });
        onEdt(() -> {
            // After Restore, TDI is back in the third row, at two row heights.
            assertEquals(2 * height, named(watcher, SignalRow.class, "TDI").getY());
            button(watcher, "Clear all signals").doClick();
            // A row with no samples gives the empty string.
            assertEquals("", clocks(watcher, "TCK"));
        });
    }

    // ---- helpers ----

    private static String names(Container watcher) {
        // Every name is followed by a space, so the full list ends in one.
        String s = "";
        for (SignalRow row : all(watcher, SignalRow.class)) {
            s += row.getName() + " ";
        }
        return s;
    }

    /**
     * The row's samples in time order, one per clock: the first of the two samples (TCK high and
     * low) that each clock records. The TAP state is written as state indices.
     */
    private static String clocks(Container watcher, String name) {
        int[] samples = named(watcher, SignalRow.class, name).getSamples();
        String s = "";
        // Samples are stored newest first and in pairs per clock. The loop walks from the end in
        // steps of 2. For example, 20 samples give indices 19, 17, ..., 1, which is 10 columns.
        for (int i = samples.length - 1; i >= 0; i -= 2) {
            // Only state indices are spaced, since they can be more than one digit.
            s += samples[i] + (name.equals("TAP State") ? " " : "");
        }
        return s;
    }

    /** The TDO values logged by the TAP window, in order. */
    private static String tdo(JTextPane log) {
        Matcher m;
        try {
            // The whole log is read at once. Each "TDO: " is followed by one bit.
            m = Pattern.compile("TDO: ([01])").matcher(log.getDocument().getText(0, log.getDocument().getLength()));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        String s = "";
        while (m.find()) {
            s += m.group(1);
        }
        return s;
    }

    /** The item of the popup menu on show. */
    private static JMenuItem popupItem(String text) {
        for (Window window : Window.getWindows()) {
            for (JMenuItem item : all(window, JMenuItem.class)) {
                // isShowing picks the item of the popup on screen, not one of the same name in a
                // hidden menu.
                if (text.equals(item.getText()) && item.isShowing()) {
                    return item;
                }
            }
        }
        throw new AssertionError("no popup item '" + text + "'");
    }
}
