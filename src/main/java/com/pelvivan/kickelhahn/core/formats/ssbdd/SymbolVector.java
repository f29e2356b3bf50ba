/*
 * A BitVector whose symbols record a bit value together with the kind of variable it came from.
 * setFromVariable writes one symbol pair for inputs, another for outputs and a third for the
 * remaining variables. mapSymbol accepts the extra pairs, and getValues and testSymbol reduce
 * every symbol to the plain pair through toBitChar.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

public final class SymbolVector extends BitVector
{
	public SymbolVector()
	{
	}

	public SymbolVector(int len)
	{
		super(len);
	}

	/**
	 * Builds a plain BitVector of the same length in which each symbol is reduced to the 49 or 48
	 * form.
	 */
	public final BitVector getValues()
	{
		BitVector vector = new BitVector(this.symbols.length);
		for (int i = 0; i < this.symbols.length; i++)
		{
			vector.setSymbol(i, toBitChar(this.symbols[i]));
		}

		return vector;
	}

	private void setBit(int index, boolean value)
	{
		this.symbols[index] = (value ? (byte) 49 : (byte) 48);
	}

	private void setWeakBit(int index, boolean value)
	{
		this.symbols[index] = (value ? (byte) 104 : (byte) 108);
	}

	private void setStrongBit(int index, boolean value)
	{
		this.symbols[index] = (value ? (byte) 72 : (byte) 76);
	}

	protected final void setFromVariable(int index, Variable var)
	{
		// When a variable is flagged as both input and output, the input branch is taken.
		if (var.input)
		{
			setBit(index, var.getValue());
		}
		else if (var.output)
		{
			setStrongBit(index, var.getValue());
		}
		else
		{
			setWeakBit(index, var.getValue());
		}
	}

	@Override
	protected final byte mapSymbol(byte symbol)
	{
		switch (symbol)
		{
			case 72:
			case 76:
			case 104:
			case 108:
				return symbol;
		}
		return super.mapSymbol(symbol);
	}

	@Override
	protected final boolean testSymbol(byte symbol)
	{
		return super.testSymbol(toBitChar(symbol));
	}

	/**
	 * Symbols 72, 104 and 49 map to 49, and every other symbol, including unknown ones, maps to
	 * 48.
	 */
	private static byte toBitChar(byte symbol)
	{
		switch (symbol)
		{
			case 72:
			case 104:
			case 49:
				return 49;
		}
		return 48;
	}
}
