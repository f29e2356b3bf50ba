package com.pelvivan.kickelhahn.core.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvivan.kickelhahn.core.hardware.DeviceConnection;
import com.pelvivan.kickelhahn.core.hardware.ParallelPort;
import com.pelvivan.kickelhahn.core.hardware.PortException;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
        choose("LPT1");
        choose("Demo Board Parallel Cable");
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
        assertArrayEquals(tdi, connection.scan(tms, tdi));

        assertTrue(connection.clock(false, true));
        assertFalse(connection.clock(true, false));
        connection.close();
    }

    @Test
    public void frequencyAboveMaximumIsRefused() {
        find(dialog.getContentPane(), JCheckBox.class).setSelected(false);
        find(dialog.getContentPane(), JSpinner.class).setValue(ParallelPort.maxFrequency() + 1);
        try {
            dialog.createConnection();
            fail("no PortException");
        } catch (PortException e) {
            assertEquals("Too high frequency: " + (ParallelPort.maxFrequency() + 1), e.getMessage());
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    /** Selects the item shown as name in whichever combo holds it. */
    private void choose(String name) {
        for (Component c : all(dialog.getContentPane())) {
            if (c instanceof JComboBox) {
                JComboBox<?> combo = (JComboBox<?>) c;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (name.equals(String.valueOf(combo.getItemAt(i)))) {
                        combo.setSelectedIndex(i);
                        return;
                    }
                }
            }
        }
        fail("no choice " + name);
    }

    private static <T> T find(Container root, Class<T> type) {
        for (Component c : all(root)) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static java.util.List<Component> all(Container root) {
        java.util.List<Component> list = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            list.add(c);
            if (c instanceof Container) {
                list.addAll(all((Container) c));
            }
        }
        return list;
    }
}
