/*
 * Maps TCK, TDI and TMS levels onto one parallel-port data byte for this cable and reads TDO from
 * bit 0x40 of the status byte; TRST is not supported.
 */
package com.pelvivan.kickelhahn.core.hardware;

final class DemoCable extends ParallelCable {

protected DemoCable () {
  super ("Demo Board Parallel Cable");
}

public final boolean supportsTrst () {
  return (false);
}

public final byte encode (boolean tck, boolean tdi, boolean tms) {
  // Example: tck and tms high with tdi low gives 0x08 | 0x02 = 0x0A.
  byte result = 0;
  if (tck)
    result |= 0x08;
  if (tdi)
    result |= 0x04;
  if (tms)
    result |= 0x02;
  return (result);
}

public final byte getStatusByte () {
  throw (new IllegalStateException ());
}

public final boolean readTdo (byte data) {
  return ((data & 0x40) != 0);
}

}
