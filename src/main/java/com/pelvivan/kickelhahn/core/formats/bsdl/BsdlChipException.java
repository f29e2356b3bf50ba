/*
 * Checked exception raised when a description cannot be turned into a boundary-scan chip.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.kickelhahn.core.elements.board.BoardException;

public final class BsdlChipException extends BoardException {

	public BsdlChipException() {
	}

	public BsdlChipException(String s) {
		super(s);
	}

}
