package com.pelvivan.kickelhahn.core.elements.net;

import com.pelvivan.kickelhahn.core.elements.board.BoardException;

/**
 * A board exception concerning nets.
 */

public final class NetLabel extends BoardException {

	/**
	 * Constructs the exception with the default message.
	 */
	public NetLabel() {
	}

	/**
	 * Constructs the exception with a user message.
	 * @param message the exception message.
	 */
	public NetLabel(String message) {
		// NetLabel is an exception type despite its name.
		super(message);
	}
}
