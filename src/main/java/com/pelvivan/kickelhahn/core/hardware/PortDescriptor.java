/*
 * Names a parallel port by its data address; the status register is read at the next address.
 */
package com.pelvivan.kickelhahn.core.hardware;

public final class PortDescriptor {

public final String name;
public final int address, statusAddress;

public PortDescriptor (String name, int address) {
  this.name = name;
  this.address = address;
  this.statusAddress = address + 1;
}

public final String toString () {
  return (name);
}

}
