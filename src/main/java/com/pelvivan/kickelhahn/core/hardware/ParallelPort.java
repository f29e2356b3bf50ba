/*
 * Drives JTAG lines by writing cable-encoded bytes to a port's data address and reading TDO from
 * its status address through the jParPort native library. The static block sets available once per
 * class load, and the constructor refuses to build a port without it. Speed is kept as a period in
 * milliseconds. Each bit sleeps for two halves of that period, unless the port is disabled, in
 * which case it runs without delays.
 */
package com.pelvivan.kickelhahn.core.hardware;

public class ParallelPort {

public static final boolean available;

// loads the native driver and checks that it works
static {
  boolean driverAvailable = false;
  try {
    System.loadLibrary ("jParPort");
    // check is native as well, so it is called only after the library has loaded.
    driverAvailable = check ();
  } catch (UnsatisfiedLinkError e) {
    System.err.println ("Error loading jParPort shared library: " + e);
  }
  available = driverAvailable;
}

public static PortDescriptor [] getPortDescriptors () {
  return new PortDescriptor [] {
    new PortDescriptor ("LPT1", 0x03BC),
    new PortDescriptor ("LPT2", 0x0378)
  };
}

public static int maxFrequency () {
  return (100);
}

private final PortDescriptor port;
private final ParallelCable cable;
private boolean disabled = false;

/**
 * Milliseconds per TCK cycle; 100 means 10 Hz.
 */
private long period = 100;

public ParallelPort (PortDescriptor port, ParallelCable cable) throws PortException
{
  if (!available) {
    throw new PortException ("Parallel port driver is not available");
  }

  this.port = port;
  this.cable = cable;
}

public final int getFrequency () {
  // Example: period 100 gives 1000 / 100 = 10 Hz; -1 reports that delays are off.
  return (disabled ? -1 : (int) (1000 / period));
}

public final void setFrequency (int frequency) throws PortException {
  if (frequency > maxFrequency ())
    throw new PortException ("Too high frequency: " + frequency);
  if (frequency < 0) {
    period = 10;
    disabled = true;
  } else {
    // Example: 30 Hz gives period 1000 / 30 = 33 ms, so each of the two sleeps lasts 16 ms.
    period = 1000 / frequency;
    disabled = false;
  }
}

public final boolean supportsTrst ()
{
  return (cable.supportsTrst ());
}

public final void reset ()
  throws PortException
{
  // pulse TRST
  pulseTrst (false);
  delay ();
  pulseTrst (false);
}


public final void pulseTrst (boolean tdi)
  throws PortException
{
  // Both cables listed in ParallelCable answer false, so this throws for them before getStatusByte
  // is reached.
  if (!supportsTrst ())
    throw new PortException ("TRST is not supported");

  byte data;
  data = cable.getStatusByte ();
  send (port.address, data);
}

public final boolean transferBit (boolean tdi, boolean tms)
{
  byte data;
  data = cable.encode (false, tdi, tms);
  send (port.address, data);

  // TDO is read while TCK is low, before the rising edge.
  boolean tdo = cable.readTdo ((byte) get (port.statusAddress));

  data = cable.encode (true, tdi, tms);
  send (port.address, data);
  // A half-period sleep after the high level and another after the low level make one full period
  // per bit.
  if (!disabled)
    delay ();
  data = cable.encode (false, tdi, tms);
  send (port.address, data);
  if (!disabled)
    delay ();

  return (tdo);
}

public final boolean transferBits (boolean tck, boolean tdi, boolean tms)
{
  byte data;
  // The opposite level is sent first so the line makes an edge into the requested tck level.
  data = cable.encode (!tck, tdi, tms);
  send (port.address, data);

  data = cable.encode (tck, tdi, tms);
  send (port.address, data);
  if (!disabled)
    delay ();

  // Unlike transferBit, TDO is sampled here after the new level has been held.
  return (cable.readTdo ((byte) get (port.statusAddress)));
}

private void delay () {
  // period >>> 1 is half the period; an interrupt only ends the sleep early.
  try {Thread.sleep (period >>> 1);} catch (InterruptedException ie) {}
}

public final String describe () {
  return (port.name + ", " + (disabled ? "Max freq." : getFrequency () + "Hz"));
}

public String toString () {
  return ("Parallel Port [" + port + ", " + cable + ", " + getFrequency () + "Hz]");
}

private native void send (int address, int data);
private native int get (int address);
private static native boolean check ();

}
