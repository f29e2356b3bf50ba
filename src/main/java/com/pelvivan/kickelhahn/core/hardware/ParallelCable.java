/*
 * Describes a parallel-port JTAG cable: how TCK, TDI and TMS map onto a data byte, and where TDO
 * sits in the status byte.
 */
package com.pelvivan.kickelhahn.core.hardware;

public abstract class ParallelCable
{

  public final String name;

  /**
   * Lists every cable the application offers, each as one shared instance.
   */
  public final static ParallelCable [] cables = {
    new XilinxCable (),
    new DemoCable ()
  };

  protected ParallelCable (String name) {
    this.name = name;
  }

  public abstract boolean supportsTrst ();
  public abstract byte encode (boolean tck, boolean tdi, boolean tms);
  public abstract boolean readTdo (byte data);
  public abstract byte getStatusByte ();

  public String toString () {
    return (name);
  }

}
