package com.pelvivan.kickelhahn.core.formats.ssbdd;

/**
 * Thrown when an AGM file cannot be read; the message names the line.
 */
public class AgmFormatException extends Exception
{
	/**
	 * AgmFile builds the message from the line-prefixed parse message or from an I/O error's
	 * message.
	 */
	public AgmFormatException(String message)
	{
		super(message);
	}
}
