package com.pelvivan.kickelhahn.core.formats.ssbdd;

/**
 * Thrown by the parsers of single AGM lines; AgmFile adds the line number.
 */
public class ParseException extends AgmFormatException
{
	public ParseException(String message)
	{
		// Keeps only the message; this class records no position.
		super(message);
	}
}
