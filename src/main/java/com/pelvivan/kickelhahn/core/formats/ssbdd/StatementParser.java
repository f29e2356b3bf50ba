/*
 * Parses "NAME = number" statements by matching the name without regard to case and reading the
 * value as a decimal int, optionally rejecting negative values.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

final class StatementParser
{
	public static int parseStatement(String statementStr, String line, boolean allowNegative) throws ParseException
	{
		String valueStr;
		String str;
		int pos;
		// Rejects text with no '=', with '=' first (an empty name) or with '=' last, while "V = 5"
		// splits into "V" and " 5".
		if (((pos = (str = line.trim()).indexOf('=')) < 1) || (pos + 1 == str.length()))
		{
			throw new ParseException("statement '" + statementStr + " =' not found in: " + str);
		}
		valueStr = str.substring(pos + 1);
		if (!str.substring(0, pos).trim().equalsIgnoreCase(statementStr))
		{
			throw new ParseException("statement '" + statementStr + " =' not found in: " + str);
		}
		try
		{
			return parseValue(valueStr, allowNegative);
		} catch (ParseException e)
		{
			throw new ParseException("value of '" + statementStr + " =' statement is incorrect: " + valueStr);
		}
	}

	private static int parseValue(String valueStr, boolean allowNegative) throws ParseException
	{
		int value;
		try
		{
			value = Integer.parseInt(valueStr.trim());
			if ((!allowNegative) && (value < 0))
			{
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e)
		{
			throw new ParseException("invalid number: " + valueStr.trim());
		}
		return value;
	}
}
