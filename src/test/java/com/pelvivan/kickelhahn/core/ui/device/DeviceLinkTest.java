/*
 * Runs the whole program, then connects and disconnects the cable through the Device menu,
 * checking the status label, which menu items are enabled and the TDO that the TAP window reads.
 * TDO is read from the "main" logger's messages: a handler adds each message to a list, and clock
 * clears the list, presses TCK and takes the single message. Offline the board gives TDO 0, once
 * connected TDO comes from the cable, and after the confirmed disconnect it is 0 again.
 */
package com.pelvivan.kickelhahn.core.ui.device;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choice;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.dialog;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.item;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.later;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.mouse;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.edu.ProgramFixture;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * Device > Connect Hardware... and Disconnect in the whole Training program, over the jParPort
 * stand-in (stubs/), whose TDO follows the TDI written last (needs a display: run under Xvfb).
 */
public class DeviceLinkTest {

    @Rule
    public ProgramFixture program = new ProgramFixture();

    /** Held here so that the logger, and the handler added to it, stay. */
    private final Logger log = Logger.getLogger("main");

    /**
     * Synchronized because records may be published from the event thread while the test thread
     * clears and reads the list.
     */
    private final List<String> logged = Collections.synchronizedList(new ArrayList<>());

    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @After
    public void stopLogging() {
        // The handler is taken off after each test so the logger, which outlives the test, stops
        // feeding this list.
        log.removeHandler(handler);
    }

    @Test
    public void tapWindowReadsTdoFromCableWhileConnected() throws Exception {
        log.addHandler(handler);
        JFrame frame = program.start();
        AbstractButton connect = item(frame, "Device", "Connect Hardware...");
        AbstractButton disconnect = item(frame, "Device", "Disconnect");
        // The status label is found by its starting text; if several labels read "Offline", the
        // last one found is kept.
        JLabel status = null;
        for (JLabel label : all(frame.getContentPane(), JLabel.class)) {
            if ("Offline".equals(label.getText())) {
                status = label;
            }
        }
        assertFalse(disconnect.isEnabled());
        onEdt(() -> item(frame, "Window", "TAP State Diagram").doClick());
        JDialog tap = dialog("TAP State Diagram");
        onEdt(() -> button(tap, "TDI(0)").doClick());
        // the board has no chips and gives TDO 0
        assertEquals("TDO: 0", clock(tap));

        // The click opens a modal dialog, so it is queued with later instead of being run and
        // waited for; the test then finds the dialog by its title.
        later(connect::doClick);
        JDialog options = dialog("Select connection options");
        onEdt(() -> {
            choice(options, "LPT1");
            choice(options, "Demo Board Parallel Cable");
            button(options, "OK").doClick();
        });
        // Running an empty task waits until the events that the OK action queued have been
        // handled.
        onEdt(() -> { });
        assertEquals("ONLINE: LPT1, Max freq.", status.getText());
        assertTrue(disconnect.isEnabled() && !connect.isEnabled());
        // Once connected, TDO comes from the cable, which echoes the TDI set by the earlier TDI(0)
        // click, so it reads 1 instead of the board's 0.
        assertEquals("TDO: 1", clock(tap));

        // Disconnect asks for confirmation in a modal dialog, so it is queued like Connect.
        later(disconnect::doClick);
        JDialog ask = dialog("Confirmation");
        onEdt(() -> button(ask, "Yes").doClick());
        onEdt(() -> { });
        assertEquals("Offline", status.getText());
        assertEquals("TDO: 0", clock(tap));
    }

    /** Presses and releases TCK in the TAP window; gives the TDO logged. */
    private String clock(JDialog tap) throws Exception {
        // Cleared first so that only this press's message is counted.
        logged.clear();
        AbstractButton tck = button(tap, "TCK");
        onEdt(() -> mouse(tck, 5, 5, 1, false, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED));
        // One press and release must log exactly one message.
        assertEquals(1, logged.size());
        // Keeps the message from "TDO" on; for example, a message ending in "TDO: 1" gives "TDO:
        // 1".
        return logged.get(0).substring(logged.get(0).indexOf("TDO"));
    }
}
