/*
 * Holds a variable whose value comes from evaluating its own copy of a BooleanFunction. verify
 * computes that value on demand and writes it to nextValue for dynamic variables and to value
 * otherwise. resolveDependencies must bind the function's references before verify can evaluate
 * it.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

public final class ComputedVariable extends Variable
{
	protected BooleanFunction function;
	/**
	 * Set while the function is being evaluated, so a function that reaches this variable again is
	 * reported as an endless loop.
	 */
	protected boolean evaluating = false;

	public ComputedVariable(Variable var, BooleanFunction fnct)
	{
		super(var);
		this.function = new BooleanFunction(fnct);
	}

	public ComputedVariable(ComputedVariable other)
	{
		this((Variable) other, other.function);
	}

	public final int getSize()
	{
		return this.function.terms.length;
	}

	@Override
	public final void verify() throws VariableException
	{
		// A non-dynamic variable is evaluated once and reused until refresh clears computed, while
		// a dynamic one re-evaluates on every call.
		if ((this.computed) && (!this.dynamic))
		{
			return;
		}
		boolean result;
		try
		{
			if (this.evaluating)
			{
				throw new VariableException("endless loop");
			}
			this.evaluating = true;
			result = this.function.evaluate();
		} catch (VariableException e)
		{
			// Prefixes the inner message with this variable's index.
			throw new VariableException(this.index, "can't compute variable value: " + e.getMessage());
		}
		if (this.dynamic)
		{
			this.nextValue = result;
		}
		else
		{
			this.value = result;
		}
		this.computed = true;
		this.evaluating = false;
	}

	@Override
    public final String toString()
	{
		String str = super.toString() + '\n';
		return str + this.function;
	}

	@Override
    protected final void resolveDependencies(Variable[] vars) throws VariableException
	{
		try
		{
			this.function.resolveDependencies(vars);
		} catch (VariableException e)
		{
			throw new VariableException("Can't resolve dependencies in VAR# " + this.index);
		}
	}
}
