package com.pelvivan.kickelhahn.core.formats.ssbdd;

/**
 * A vector of symbol bytes. This class accepts '0' and '1'; subclasses widen the set through
 * mapSymbol.
 */
public class BitVector
{
	protected byte[] symbols;

	public BitVector()
	{
		this(0);
	}

	public BitVector(int len)
	{
		this(len, (byte) '0');
	}

	public BitVector(int len, byte fill)
	{
		this.symbols = new byte[len];
		for (int i = 0; i < len; i++)
		{
			// This goes through mapSymbol, so a subclass override runs from this constructor
			// before the subclass's own fields are set. A fill the vector does not accept throws.
			setSymbol(i, fill);
		}
	}

	public BitVector(BitVector other)
	{
		// The copy gets its own array, and the symbols are copied without remapping.
		this.symbols = (byte[]) other.symbols.clone();
	}

	public final void setSymbol(int index, byte symbol)
	{
		this.symbols[index] = mapSymbol(symbol);
	}

	/**
	 * Returns the byte stored for a symbol; symbols this vector does not know are rejected.
	 */
	protected byte mapSymbol(byte symbol)
	{
		if ((symbol == '0') || (symbol == '1'))
		{
			return symbol;
		}
		throw new IllegalArgumentException("invalid symbol: " + (char) symbol);
	}

	/**
	 * True for a symbol meaning logic 1.
	 */
	protected boolean testSymbol(byte symbol)
	{
		// Any symbol other than '1' counts as 0.
		return symbol == '1';
	}

	public final int size()
	{
		return this.symbols.length;
	}

	public final byte get(int index)
	{
		return this.symbols[index];
	}

	public final void set(int index, byte symbol)
	{
		setSymbol(index, symbol);
	}
}
