/*
 * Drives a JTAG link through a ParallelPort. Single bits go through clockTck or clock, and whole
 * TMS/TDI sequences go through scan. The TAP is reset either by five TMS-high clocks or by the
 * port's TRST pulse. close drops the port, so toString is the only method that still works after
 * it.
 */
package com.pelvivan.kickelhahn.core.hardware;

public final class DeviceConnection {

private ParallelPort port;
/**
 * Last level passed to clockTck; clock does not update it.
 */
private boolean tckState = false;

public DeviceConnection (ParallelPort port) throws HardwareException {
  // Checked only here; every other method except toString relies on port being set until close.
  if (port == null)
    throw new HardwareException ("Invalid port supplied: " + port);
  this.port = port;
}

public final void close () {
  port = null;
}

public final String toString () {
  return (port == null ? "Closed link" : port.describe ());
}

public final void setFrequency (int frequency) throws HardwareException {
  port.setFrequency (frequency);
}

public final boolean isTrstSupported () {
  return (port.supportsTrst ());
}

public final boolean clockTck (boolean tck, boolean tdi, boolean tms) {
  // Only warns; a repeated level is still sent to the port.
  if (tck == tckState)
    System.err.println ("Device was in high TCK state...");
  tckState = tck;
  return (port.transferBits (tck, tdi, tms));
}

public final boolean clock (boolean tms, boolean tdi) {
  // transferBit drives TCK low, high and low again, so it warns when clockTck left TCK high.
  if (tckState)
    System.err.println ("Device was in high TCK state...");
  return (port.transferBit (tdi, tms));
}

public final boolean [] scan (boolean [] tms, boolean [] tdi) {
  if (tdi == null && tms == null)
    throw new IllegalArgumentException ("Both TDI and TMS are null");
  // A missing sequence becomes all false with the other's length; for example, scan(tms, null)
  // shifts zeros on TDI.
  if (tdi == null)
    tdi = new boolean [tms.length];
  if (tms == null)
    tms = new boolean [tdi.length];
  if (tdi.length != tms.length)
    throw new IllegalArgumentException ("TDI and TMS sequences " +
      "must have equal lengths");
  boolean [] tdo = new boolean [tdi.length];
  // tdo[i] is TDO as sampled before the rising edge of bit i's clock pulse.
  for (int i = 0; i < tdi.length; ++i)
    tdo [i] = port.transferBit (tdi [i], tms [i]);
  return (tdo);
}

public final void reset () {
  // Five clocks with TMS high bring the JTAG TAP controller to Test-Logic-Reset from any state;
  // the returned TDO bits are discarded.
  scan (new boolean [] {true, true, true, true, true}, null);
}

public final void trst () throws HardwareException {
  // Throws PortException when the cable has no TRST line.
  port.reset ();
}

}
