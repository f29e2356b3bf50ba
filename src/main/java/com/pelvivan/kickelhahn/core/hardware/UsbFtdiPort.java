/*
 * Implements JtagPort on an FTDI USB adapter by passing each operation to the native jtagctrl
 * functions through UsbFtdiPort$FtdiLibrary. A static initializer probes the library once and
 * records in available whether check() returned 1, and the constructor refuses to open a port
 * otherwise. The open device and clock frequency are held on the native side, so readFrequency is
 * static and every instance reads the same value. Native failures are reported on standard error
 * or as return values, not thrown.
 */
package com.pelvivan.kickelhahn.core.hardware;

import com.sun.jna.ptr.IntByReference;

import java.nio.charset.Charset;

/**
 * USB FTDI port implementation
 */
public final class UsbFtdiPort implements JtagPort {

    private static boolean available = false;

    static {
        try {
            // Only a result of exactly 1 counts as available; any other value leaves the flag
            // false without a message.
            available = UsbFtdiPort$FtdiLibrary.library.check() == 1;
        } catch (UnsatisfiedLinkError e) {
            // native library not available
            System.err.println("Error loading jtagctrl shared library: " + e);
        }
    }

    private final String deviceName;

    /**
     * Set by a negative frequency request; describe then prints "default freq." instead of reading
     * the clock.
     */
    private boolean defaultFrequency = false;

    /**
     * Opens the port.
     * @param deviceName device name
     * @throws PortException if port cannot be opened
     */
    public UsbFtdiPort(String deviceName) throws PortException {
        if (!available) {
            throw new PortException("Usb port driver (FTDI) is not available");
        }
        this.deviceName = deviceName;
        // Only -1 is treated as failure; any other result leaves the port open.
        if (UsbFtdiPort$FtdiLibrary.library.openFtdiPort(deviceName) != -1) {
            return;
        }
        throw new PortException("Cannot open device");
    }

    /** {@inheritDoc} */
    @Override
    public final boolean resetTap() {
        // Holds TRST low while clocking five cycles with TMS high, which puts the TAP state
        // machine in Test-Logic-Reset from any state, then releases TRST; the TDO bits are
        // discarded.
        driveTrst(false);
        pulse(new boolean[]{true, true, true, true, true}, new boolean[5]);
        driveTrst(true);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final void setFrequency(int frequency) {
        // A negative value leaves the adapter clock untouched and only marks the port as using its
        // default.
        if (frequency < 0) {
            defaultFrequency = true;
            return;
        }
        int res;
        if ((res = UsbFtdiPort$FtdiLibrary.library.setFrequency(frequency)) == -1) {
            System.err.println("UsbFtdiPort: Unable set frequency: " + frequency + "Hz");
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isFrequencyConfigurable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return "USB FTDI Port [" + deviceName + ", " + readFrequency() + "Hz]";
    }

    /** {@inheritDoc} */
    @Override
    public final String describe() {
        // Integer division truncates to whole MHz, so 1500000 Hz shows as 1MHz.
        return "USB FTDI [" + deviceName + ", " +
                (defaultFrequency ? "default freq.]" : (readFrequency() / 1000000) + "MHz]");
    }

    /** {@inheritDoc} */
    @Override
    public final void close() {
        int res;
        if ((res = UsbFtdiPort$FtdiLibrary.library.closeFtdiPort()) == -1) {
            System.err.println("UsbFtdiPort: Unable to close port");
        }
    }

    /**
     * The native result is returned unchecked.
     */
    private static int readFrequency() {
        return UsbFtdiPort$FtdiLibrary.library.getFrequency();
    }

    /** {@inheritDoc} */
    @Override
    public final void driveTrst(boolean state) {
        int res;
        if ((res = UsbFtdiPort$FtdiLibrary.library.driveTrst(state ? 1 : 0)) == -1) {
            System.err.println("UsbFtdiPort: Unable to drive TRST signal");
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean[] pulse(boolean[] tms, boolean[] tdi) {
        // The cycle count comes from tms alone; if the native call fails, the returned array stays
        // all false.
        final int length = tms.length;
        boolean[] tdo = new boolean[length];
        int res;
        if ((res = UsbFtdiPort$FtdiLibrary.library.pulse(tms, tdi, tdo, tms.length)) == -1) {
            System.err.println("UsbFtdiPort: Unable to execute PULSE");
        }
        return tdo;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean setPins(boolean tms, boolean tdi, boolean trst) {
        System.out.println("set");
        final IntByReference tdo = new IntByReference();
        int res;
        if ((res = UsbFtdiPort$FtdiLibrary.library.set(tms, tdi, trst, tdo)) == -1) {
            System.err.println("UsbFtdiPort: Unable to execute SET");
            return false;
        }
        // A false result means either a low TDO or a failed call.
        if (tdo.getValue() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists the names of connected FTDI devices.
     * @return device names, or null if the device count cannot be read
     */
    public static String[] listDevices() {
        // A count of -1 gives null, while a count of zero gives an empty array.
        int count;
        if ((count = UsbFtdiPort$FtdiLibrary.library.getFtdiDeviceCount()) == -1) {
            return null;
        }
        // each device name takes a 64-byte zero-terminated slot
        byte[] names = new byte[count << 6];
        String[] result = new String[count];
        int res;
        if ((res = UsbFtdiPort$FtdiLibrary.library.enumerateDevices(names, count)) == -1) {
            System.err.println("UsbFtdiPort: Unable to enumerate devices");
            // On enumeration failure every entry of the returned array is null.
            return result;
        }
        // Slot i starts at byte i << 6, so device 2 uses bytes 128 to 191; the name ends at the
        // first zero byte or after 64 bytes.
        for (int i = 0; i < count; i += 1) {
            int len = 0;
            while (len < 64 && names[(i << 6) + len] != 0) len += 1;
            // Bytes are decoded as US-ASCII.
            result[i] = new String(names, i << 6, len, Charset.forName("US-ASCII"));
        }
        return result;
    }
}
