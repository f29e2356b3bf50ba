/*
 * Maps JTAG lines onto one parallel-port data byte for this cable and reads TDO from status bit
 * 0x10; TRST is not supported.
 */
package com.pelvivan.kickelhahn.core.hardware;

final class XilinxCable extends ParallelCable {

protected XilinxCable () {
  super ("Xilinx Parallel Cable III");
}

public final boolean supportsTrst () {
  return (false);
}

public final byte encode (boolean tck, boolean tdi, boolean tms) {
  // The 0x50 bits stay set in every byte; for example, tck and tdi high give 0x50 | 0x02 | 0x04 =
  // 0x56.
  byte result = 0x50;
  if (tck)
    result |= 0x02;
  if (tdi)
    result |= 0x04;
  if (tms)
    result |= 0x01;
  return (result);
}

public final byte getStatusByte () {
  throw (new IllegalStateException ());
}

public final boolean readTdo (byte data) {
  return ((data & 0x10) != 0);
}

}
