/*
 * Holds one diagram variable parsed from a line of the form VAR# index: (flags) "name", where the
 * flags i, o, c and d mark input, output, constant and dynamic. Inputs and constants start out
 * computed, and any other variable relies on verify, which subclasses override to compute it.
 * Dynamic variables hold a pending nextValue, and refresh copies it into value through applyNext,
 * so each refresh advances them by one step. For all other non-input, non-constant variables,
 * refresh clears computed so they are verified again.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

public class Variable
{
	protected int index;
	protected String name;
	protected boolean input;
	protected boolean output;
	protected boolean constant;
	protected boolean dynamic;
	protected boolean value;
	/**
	 * True once value is valid for the current step.
	 */
	protected boolean computed = false;
	/**
	 * When set, the next refresh only clears this flag and leaves computed as it is.
	 */
	protected boolean skipNext = false;
	/**
	 * Pending value of a dynamic variable, which becomes value on the next refresh.
	 */
	protected boolean nextValue = false;

	public Variable()
	{
		this(0, new String(), new String());
	}

	public Variable(int index, String name, String flags)
	{
		this.index = index;
		this.name = name;
		parseFlags(flags);
		if (this.constant || this.input)
		{
			this.computed = true;
		}
	}

	public Variable(Variable other)
	{
		this(other.index, other.name, new String());
		this.input = other.input;
		this.constant = other.constant;
		this.dynamic = other.dynamic;
		this.output = other.output;
		this.computed = other.computed;
		this.value = other.value;
	}

	public Variable(String line) throws ParseException
	{
		String str;
		if (!(str = line.trim()).startsWith("VAR# "))
		{
			throw new ParseException("VAR# tag expected");
		}
		// Drops the tag, so the text before the colon is the index.
		str = str.substring(str.indexOf(' ')).trim();

		int indexPos = str.indexOf(':');
		int flagLeftPos = str.indexOf('(', indexPos);
		int flagRightPos = str.indexOf(')', flagLeftPos);
		int nameLeftPos = str.indexOf('"', flagRightPos) + 1;
		int nameRightPos = str.indexOf('"', nameLeftPos + 1);

		if ((indexPos < 0) || (flagLeftPos < 0) || (flagRightPos < 0) || (nameLeftPos < 0) || (nameRightPos < 0))
		{
			throw new ParseException("variable format is incorrect");
		}
		try
		{
			this.index = Integer.parseInt(str.substring(0, indexPos).trim());
		} catch (NumberFormatException e)
		{
			throw new ParseException("variable index is invalid");
		}

		// The substring starts at the opening parenthesis, which parseFlags ignores.
		parseFlags(str.substring(flagLeftPos, flagRightPos));
		if (this.constant || this.input)
		{
			this.computed = true;
		}
		this.name = str.substring(nameLeftPos, nameRightPos);

		if (this.constant)
		{
			// If the closing quote ends the line, stepping back keeps substring in range, and the
			// remaining text then has no VAL statement, so parseStatement throws.
			if (nameRightPos == str.length() - 1)
			{
				nameRightPos--;
			}
			// A constant needs VAL = 0 or VAL = 1, so for example VAL = 2 is rejected below.
			int temp = StatementParser.parseStatement("VAL", str.substring(nameRightPos + 1), false);
			if (temp == 0)
			{
				this.value = false;
				return;
			}
			if (temp == 1)
			{
				this.value = true;
				return;
			}
			throw new ParseException("invalid constant value: " + temp);
		}
	}

	public final void setValue(boolean value)
	{
		// Only inputs accept external values, and calls on any other variable are ignored.
		if (!this.input)
		{
			return;
		}
		if (this.dynamic)
		{
			this.nextValue = value;
		}
		else
		{
			this.value = value;
		}
	}

	public final boolean getValue()
	{
		return this.value;
	}

	/**
	 * Inputs and constants stay computed and dynamic inputs take their pending value. Other
	 * variables lose computed unless skipNext is set, and dynamic ones among them take nextValue
	 * at once.
	 */
	public final void refresh()
	{
		if (this.input || this.constant)
		{
			this.computed = true;
			if (this.input)
			{
				applyNext();
			}
		}
		else if (this.skipNext)
		{
			this.skipNext = false;
		}
		else
		{
			this.computed = false;
			if (this.dynamic)
			{
				applyNext();
			}
		}
	}

	public void verify() throws VariableException
	{
		if (!this.computed)
		{
			throw new VariableException(this.index, "can't compute variable");
		}
	}

	@Override
	public String toString()
	{
		String result = "VAR#   " + this.index + ":  (" + getFlags() + ")  \"" + this.name + '"';

		if (this.constant)
		{
			result = result + "\tVAL = " + (this.value ? "1" : "0");
		}
		return result;
	}

	/**
	 * Does nothing for non-dynamic variables, so a call from refresh leaves their value untouched.
	 */
	protected final void applyNext()
	{
		if (this.dynamic)
		{
			this.value = this.nextValue;
			this.computed = true;
		}
	}

	public final String getFlags()
	{
		// Eight slots, of which the first four are used in the order i, o, c, d, the same letters
		// parseFlags reads.
		char[] flags = {'_', '_', '_', '_', '_', '_', '_', '_'};
		if (this.input)
		{
			flags[0] = 'i';
		}
		if (this.output)
		{
			flags[1] = 'o';
		}
		if (this.constant)
		{
			flags[2] = 'c';
		}
		if (this.dynamic)
		{
			flags[3] = 'd';
		}
		return new String(flags);
	}

	/**
	 * A plain variable has no dependencies, and ComputedVariable overrides this method.
	 */
	protected void resolveDependencies(Variable[] vars) throws VariableException
	{
	}

	private void parseFlags(String flags)
	{
		for (int i = 0; i < flags.length(); i++)
		{
			switch (flags.charAt(i))
			{
				case 'i':
					this.input = true;
					break;

				case 'c':
					this.constant = true;
					break;

				case 'd':
					this.dynamic = true;
					break;

				case 'o':
					this.output = true;
					break;
			}

		}
	}
}
