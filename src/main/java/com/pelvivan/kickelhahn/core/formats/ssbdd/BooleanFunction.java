package com.pelvivan.kickelhahn.core.formats.ssbdd;

/**
 * The decision diagram of one variable: the nodes of a GRP# block, root first. Successors count
 * within the block; 0 leaves the diagram, and the function then takes the value of the node just
 * tested (its variable, inverted for an 'I' node).
 */
public final class BooleanFunction
{
	protected Node[] terms;

	public BooleanFunction(Node[] terms)
	{
		// The array is kept, not copied.
		this.terms = terms;
	}

	public BooleanFunction(BooleanFunction other)
	{
		this.terms = new Node[other.terms.length];
		for (int i = 0; i < this.terms.length; i++)
		{
			// Copied nodes need resolveDependencies again, against the new variables, before
			// evaluate.
			this.terms[i] = new Node(other.terms[i]);
		}
	}

	/**
	 * Walks the diagram from its root; AgmFile has checked that every successor is 0 or a later
	 * node of the block.
	 */
	public final boolean evaluate() throws VariableException
	{
		// Needs at least one node; AgmFile ensures that LEN is at least 1.
		Node node = this.terms[0];
		int next;
		// Successors strictly increase, so the walk ends within terms.length steps.
		while ((next = node.getSuccessor()) != 0)
		{
			node = this.terms[next];
		}
		return node.evaluate();
	}

	public final void resolveDependencies(Variable[] vars) throws VariableException
	{
		for (int i = 0; i < this.terms.length; i++)
		{
			this.terms[i].resolveDependencies(vars);
			if (this.terms[i].variable == null)
			{
				// The first unresolved node aborts the loop, and later nodes are left unresolved.
				throw new VariableException("can't resolve dependencies in node " + this.terms[i].nodeIndex);
			}
		}
	}

	@Override
	public final String toString()
	{
		String result = this.terms[0].toString();
		for (int i = 1; i < this.terms.length; i++)
		{
			result = result + '\n' + this.terms[i];
		}
		return result;
	}
}
