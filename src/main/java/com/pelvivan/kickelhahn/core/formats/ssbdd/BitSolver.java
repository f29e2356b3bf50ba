package com.pelvivan.kickelhahn.core.formats.ssbdd;

/**
 * Evaluates the variables of an AGM file for one input pattern. It works on the file it is given,
 * so callers pass their own copy.
 */
public final class BitSolver
{
	private AgmFile file;

	public BitSolver(AgmFile file)
	{
		// The file is kept, not copied, so evaluate changes the variables of this very file.
		this.file = file;
	}

	/**
	 * Pattern bit i sets the i-th input. The result holds one symbol per variable, by position in
	 * the file.
	 */
	public final SymbolVector evaluate(XVector pattern) throws VariableException
	{
		Variable[] vars = this.file.variables;
		for (int i = 0; i < vars.length; i++)
		{
			vars[i].refresh();
		}
		for (int i = 0; i < this.file.inputs.length; i++)
		{
			// The pattern needs at least one symbol per input; any extra symbols are ignored.
			vars[this.file.inputs[i]].setValue(pattern.testSymbol(pattern.get(i)));
		}
		SymbolVector values = new SymbolVector(vars.length);
		for (int i = 0; i < vars.length; i++)
		{
			vars[i].verify();
			values.setFromVariable(i, vars[i]);
		}
		return values;
	}
}
