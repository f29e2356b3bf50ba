package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.kickelhahn.core.elements.board.BoardException;

/**
 * Carries no extra state; it exists so format errors can be thrown as BoardException.
 */
public final class BsdlException2 extends BoardException {

	public BsdlException2() {
	}

	public BsdlException2(String s) {
		super(s);
	}

}
