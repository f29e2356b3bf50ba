/*
 * Builds a cable connection from the connection dialog with LPT1 and the demo board cable chosen,
 * then checks data and limits through it. Before each test a new dialog is made and both choices
 * are set, and after it the dialog is disposed. One test scans and clocks through the connection
 * and expects TDO to echo TDI. The other asks for one more than the port's maximum frequency and
 * expects creation to fail with a PortException naming that value.
 */
package com.pelvivan.kickelhahn.core.ui.device;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.choice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvivan.kickelhahn.core.hardware.DeviceConnection;
import com.pelvivan.kickelhahn.core.hardware.ParallelPort;
import com.pelvivan.kickelhahn.core.hardware.PortException;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs over the jParPort stand-in (stubs/), whose TDO follows the TDI written last.
 */
public class ConnectionDialogTest {

    private ConnectionDialog dialog;

    @Before
    public void chooseLpt1AndDemoCable() {
        dialog = new ConnectionDialog(null);
        choice(dialog, "LPT1");
        choice(dialog, "Demo Board Parallel Cable");
    }

    @After
    public void dispose() {
        dialog.dispose();
    }

    @Test
    public void tdoFollowsTdiInScanAndClock() throws Exception {
        DeviceConnection connection = dialog.createConnection();
        boolean[] tdi = {true, false, true, true, false};
        boolean[] tms = {false, true, false, false, true};
        // scan gives one TDO per TDI bit, so an echoing cable returns an array equal to the TDI
        // array.
        assertArrayEquals(tdi, connection.scan(tms, tdi));

        // clock returns the TDO, which follows the second argument here: true, then false.
        assertTrue(connection.clock(false, true));
        assertFalse(connection.clock(true, false));
        connection.close();
    }

    @Test
    public void frequencyAboveMaximumIsRefused() {
        // The first check box is cleared before the spinner is set, so the dialog takes the
        // frequency from the spinner.
        all(dialog, JCheckBox.class).get(0).setSelected(false);
        all(dialog, JSpinner.class).get(0).setValue(ParallelPort.maxFrequency() + 1);
        try {
            dialog.createConnection();
            fail("no PortException");
        } catch (PortException e) {
            assertEquals("Too high frequency: " + (ParallelPort.maxFrequency() + 1), e.getMessage());
        } catch (Exception e) {
            fail(e.toString());
        }
    }
}
