/*
 * Checked exception whose message describes a netlist parse or lookup error.
 */
package com.pelvivan.kickelhahn.core.formats.nl;

public final class NetlistException extends Exception {

	public NetlistException(String msg) {
		super(msg);
	}

}
