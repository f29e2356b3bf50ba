/*
 * Declares the functions of the native jtagctrl library, bound through JNA, that UsbFtdiPort calls
 * to open the FTDI device, set its clock, drive JTAG pins and list devices.
 */
package com.pelvivan.kickelhahn.core.hardware;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;

public interface UsbFtdiPort$FtdiLibrary extends Library {

    /**
     * Loaded when the interface is first initialised; if the library is missing, this throws
     * UnsatisfiedLinkError, which UsbFtdiPort's static block catches.
     */
    UsbFtdiPort$FtdiLibrary library = (UsbFtdiPort$FtdiLibrary) Native.loadLibrary("jtagctrl", UsbFtdiPort$FtdiLibrary.class);

    int check();

    int openFtdiPort(String devname);

    int closeFtdiPort();

    int setFrequency(int frequency);

    int getFrequency();

    int getFtdiDeviceCount();

    int enumerateDevices(byte[] names, int count);

    /**
     * JNA copies tdo back after the call, so it receives one sampled bit per clock.
     */
    int pulse(boolean[] tms, boolean[] tdi, boolean[] tdo, int length);

    int set(boolean tms, boolean tdi, boolean trst, IntByReference tdo);

    int driveIO(byte od, byte lev);

    int readIO(ByteByReference io);

    int driveTrst(int lev);

}
