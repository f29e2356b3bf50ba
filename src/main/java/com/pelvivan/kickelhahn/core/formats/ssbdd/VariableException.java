/*
 * Checked error for variable problems, where the two-argument form prefixes the variable index.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

public class VariableException extends Exception
{
	public VariableException(String message)
	{
		super(message);
	}

	public VariableException(int varIndex, String message)
	{
		super("Error (VAR: " + varIndex + "): " + message);
	}
}
