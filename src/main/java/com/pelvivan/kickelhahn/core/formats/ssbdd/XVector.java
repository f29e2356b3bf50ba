/*
 * A BitVector that also accepts the symbol 'X', mapping it to 88, and leaves every other symbol to
 * BitVector's mapping.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

public final class XVector extends BitVector
{
	public XVector()
	{
	}

	public XVector(int len, byte val)
	{
		super(len, val);
	}

	public XVector(BitVector src)
	{
		super(src);
	}

	@Override
    protected final byte mapSymbol(byte symbol)
	{
		if (symbol == 'X')
		{
			return 88;
		}
		return super.mapSymbol(symbol);
	}
}
