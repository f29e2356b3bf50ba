/*
 * Parses and evaluates one decision diagram node from a text line made of a node index, a parent
 * index, a colon, a flag group in parentheses, a successor pair in parentheses, a "V =" statement
 * and a quoted label. resolveDependencies binds the node to the Variable whose index equals V.
 * evaluate then verifies that variable if it is not yet computed and XORs its value with the
 * inversion flag. getSuccessor uses that result to pick the high successor on true and the low one
 * on false.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

public final class Node
{
	protected int nodeIndex;
	protected int parentIndex;
	protected boolean inverted = false;
	protected String label;
	protected int value;
	protected Variable variable = null;
	protected int lowSuccessor;
	protected int highSuccessor;
	protected boolean flagged = false;

	public Node(String line) throws ParseException
	{
		String str;

		// The node index ends at the first space, or at the first tab if there is no space.
		int indexPos = (str = line.trim()).indexOf(' ');

		if (indexPos < 0)
		{
			indexPos = str.indexOf('\t');
		}
		int parentIndexPos = str.indexOf(':', indexPos);
		int flagLeftPos = str.indexOf('(', parentIndexPos);
		int flagRightPos = str.indexOf(')', flagLeftPos);

		int lowLeftPos = str.indexOf('(', flagRightPos);
		int lowRightPos = str.indexOf(')', lowLeftPos);
		// labelLeftPos is the last quote and labelRightPos the quote before it, so the label is
		// the text inside the final pair of quotes.
		int labelLeftPos = str.lastIndexOf('"');
		int labelRightPos = str.lastIndexOf('"', labelLeftPos - 1);
		if ((indexPos < 0) || (parentIndexPos < 0) || (flagLeftPos < 0) || (flagRightPos < 0) || (lowLeftPos < 0)
				|| (lowRightPos < 0) || (labelRightPos < 0) || (labelLeftPos < 0))
		{
			throw new ParseException("node format is invalid");
		}
		try
		{
			this.nodeIndex = Integer.parseInt(str.substring(0, indexPos).trim());
			this.parentIndex = Integer.parseInt(str.substring(indexPos, parentIndexPos).trim());
			// A node index must not be below its parent's index, e.g. node 3 with parent 1 passes
			// and node 1 with parent 3 is rejected.
			if ((this.nodeIndex < 0) || (this.parentIndex < 0) || (this.nodeIndex < this.parentIndex))
			{
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e)
		{
			throw new ParseException("node indexes are invalid");
		}

		parseFlags(str.substring(flagLeftPos + 1, flagRightPos));

		String succStr = str.substring(lowLeftPos + 1, lowRightPos).trim();
		try
		{
			int tmp = succStr.indexOf(' ');
			if (tmp < 0)
			{
				tmp = succStr.indexOf('\t');
			}
			// tmp below 1 rejects a pair with no separator or an empty first number, and "(4 7)"
			// gives low 4 and high 7.
			if (tmp < 1)
			{
				throw new NumberFormatException();
			}
			this.lowSuccessor = Integer.parseInt(succStr.substring(0, tmp).trim());
			this.highSuccessor = Integer.parseInt(succStr.substring(tmp).trim());
			if ((this.lowSuccessor < 0) || (this.highSuccessor < 0))
			{
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e)
		{
			throw new ParseException("node successors are invalid");
		}
		this.label = str.substring(labelRightPos + 1, labelLeftPos);
		// The text between the successor pair and the label must be a non-negative "V ="
		// statement, e.g. "V = 5" ties the node to variable 5.
		this.value = StatementParser.parseStatement("V", str.substring(lowRightPos + 1, labelRightPos), false);
	}

	/**
	 * The copy starts unbound, so it must be resolved again against its own variable array before
	 * evaluate is called.
	 */
	public Node(Node other)
	{
		this.nodeIndex = other.nodeIndex;
		this.parentIndex = other.parentIndex;
		this.label = other.label;
		this.inverted = other.inverted;
		this.value = other.value;
		this.variable = null;
		this.lowSuccessor = other.lowSuccessor;
		this.highSuccessor = other.highSuccessor;
	}

	public final boolean evaluate() throws VariableException
	{
		try
		{
			// An unbound variable raises NullPointerException here, which is turned into an
			// unresolved-dependencies error.
			if (!this.variable.computed)
			{
				this.variable.verify();
			}
		} catch (NullPointerException e)
		{
			throw new VariableException("dependencies are not resolved");
		}
		// For example, a true variable on an inverted node yields false.
		return (this.variable.getValue()) ^ (this.inverted);
	}

	public final int getSuccessor() throws VariableException
	{
		// With successors (4 7), a true evaluation returns 7 and a false one returns 4.
		return evaluate() ? this.highSuccessor : this.lowSuccessor;
	}

	@Override
    public final String toString()
	{
		String result = "   " + this.nodeIndex + "   " + this.parentIndex + ":  (" + flagString() + ")" + "\t";
		result = result + "(\t" + this.lowSuccessor + '\t' + this.highSuccessor + ")";
		result = result + "  V = " + this.value + "\t\"" + this.label + "\"";
		return result;
	}

	private String flagString()
	{
		char[] text = {'_', '_', '_', '_'};

		if (this.inverted)
		{
			text[0] = 'I';
		}
		return new String(text);
	}

	private void setVariable(Variable var) throws VariableException
	{
		// Accepts a variable only if its index equals V, otherwise it throws.
		if (this.value == var.index)
		{
			this.variable = var;
			return;
		}
		throw new VariableException("can't resolve dependencies in node " + this.nodeIndex);
	}

	protected final void resolveDependencies(Variable[] vars) throws VariableException
	{
		// try the variable at the position equal to its index first
		if (this.value < vars.length)
		{
			// A miss at the direct position is ignored so the linear search below can still find
			// the variable elsewhere in the array.
			try
			{
				setVariable(vars[this.value]);
				return;
			} catch (VariableException e)
			{
			}
		}
		// Every matching entry is bound, so the last match wins, and with no match the variable
		// stays null until evaluate reports it.
		for (int i = 0; i < vars.length; i++)
		{
			if (vars[i].index == this.value)
			{
				setVariable(vars[i]);
			}
		}
	}

	/**
	 * Only 'I' has meaning, and any other character, such as the underscores written by
	 * flagString, is ignored.
	 */
	private void parseFlags(String flags)
	{
		for (int i = 0; i < flags.length(); i++)
		{
			switch (flags.charAt(i))
			{
				case 'I':
					this.inverted = true;
					break;
			}

		}
	}
}
