/*
 * Checked exception type that can be raised with or without a detail message.
 */
package com.pelvivan.kickelhahn.core.elements.board;

public class BoardException extends Exception {

	public BoardException(String message) {
		super(message);
	}

	public BoardException() {

	}
}
