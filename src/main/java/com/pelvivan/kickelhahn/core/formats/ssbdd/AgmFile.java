/*
 * Reads an AGM model from a Reader and keeps its variables in file order, along with the positions
 * of the input and output variables among them. Parsing runs line by line. A VAR# line adds a
 * Variable, and a GRP# line reads the node lines that follow it and replaces the latest variable
 * with a ComputedVariable holding their diagram. Once reading ends, every variable must be an
 * input, a constant or computed. Node references are then resolved against the whole array, and
 * findPorts fills the port tables. The copy constructor deep-copies the variables and repeats
 * those last two steps, so the copy shares no nodes with the original.
 */
package com.pelvivan.kickelhahn.core.formats.ssbdd;

import com.pelvivan.kickelhahn.core.formats.common.LineReader;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * An AGM logic model: "VAR# i: (flags) \"name\"" lines, each computed variable followed by a
 * "GRP# g: BEG = b, LEN = n" line and the n node lines of its diagram. ';' starts a comment;
 * STAT# and MODE# header lines are skipped.
 */
public final class AgmFile
{
	/**
	 * A ComputedVariable takes the place of its plain Variable at the same position, so the
	 * indices written in the file stay valid.
	 */
	protected Variable[] variables;
	/**
	 * Positions into variables, in ascending order, set by findPorts.
	 */
	protected int[] inputs;
	protected int[] outputs;

	public AgmFile(Reader reader) throws AgmFormatException
	{
		LineReader in = new LineReader(reader);
		in.setCommentMarkers(new String[] {";"});
		Vector vars = new Vector();
		String line;
		try
		{
			while ((line = in.readContentLine()) != null)
			{
				try
				{
					if (line.startsWith("VAR#"))
					{
						vars.addElement(new Variable(line));
					}
					else if (line.startsWith("GRP#"))
					{
						// The diagram computes the variable of the VAR# line just before it.
						if (vars.isEmpty() || (vars.lastElement() instanceof ComputedVariable))
						{
							// This also rejects a second GRP# for the same variable, since the
							// last element is then already computed.
							throw new ParseException("GRP# without a VAR# line before it");
						}
						Node[] terms = new Node[parseLength(line)];
						for (int i = 0; i < terms.length; i++)
						{
							// The node lines are read here, so the outer loop never treats them as
							// statements.
							if ((line = in.readContentLine()) == null)
							{
								throw new ParseException("node line expected");
							}
							terms[i] = new Node(line);
							// Edges lead to later nodes of the block only, or out of it (0).
							checkSuccessor(terms[i].lowSuccessor, i, terms.length);
							checkSuccessor(terms[i].highSuccessor, i, terms.length);
						}
						vars.setElementAt(new ComputedVariable((Variable) vars.lastElement(), new BooleanFunction(terms)),
								vars.size() - 1);
					}
					else if (!line.startsWith("STAT#") && !line.startsWith("MODE#"))
					{
						throw new ParseException("unknown statement: " + line);
					}
				} catch (ParseException e)
				{
					throw new AgmFormatException("line " + in.getLineCount() + ": " + e.getMessage());
				}
			}
		} catch (IOException e)
		{
			// An I/O failure has no line to point at, so only its message is kept.
			throw new AgmFormatException(e.getMessage());
		}

		this.variables = new Variable[vars.size()];
		vars.copyInto(this.variables);
		for (int i = 0; i < this.variables.length; i++)
		{
			Variable var = this.variables[i];
			// This check waits until reading ends, because the GRP# block comes after its VAR#
			// line.
			if (!var.input && !var.constant && !(var instanceof ComputedVariable))
			{
				throw new AgmFormatException("VAR# " + var.index + " has no GRP# diagram");
			}
		}
		try
		{
			// Resolution runs only once the whole array exists, since nodes look their variables
			// up in it.
			resolveDependencies();
		} catch (VariableException e)
		{
			throw new AgmFormatException(e.getMessage());
		}
		findPorts();
	}

	public AgmFile(AgmFile other)
	{
		this.variables = new Variable[other.variables.length];
		for (int i = 0; i < this.variables.length; i++)
		{
			if (other.variables[i] instanceof ComputedVariable)
			{
				// The copy gets its own nodes and values, so a BitSolver working on it leaves the
				// other file untouched.
				this.variables[i] = new ComputedVariable((ComputedVariable) other.variables[i]);
			}
			else
			{
				this.variables[i] = new Variable(other.variables[i]);
			}
		}
		try
		{
			// The copied nodes still point nowhere; the original resolved, so this cannot fail.
			resolveDependencies();
		} catch (VariableException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		findPorts();
	}

	private static int parseLength(String line) throws ParseException
	{
		int colonPos = line.indexOf(':');
		// The comma is searched from the colon onwards, so the BEG part lies between the two.
		int commaPos = line.indexOf(',', colonPos);
		if ((colonPos < 0) || (commaPos < 0))
		{
			throw new ParseException("GRP# format is incorrect");
		}
		// BEG is checked but not kept, because successors count within the block.
		StatementParser.parseStatement("BEG", line.substring(colonPos + 1, commaPos), false);
		// The line ends in a row of dashes.
		String str = line.substring(commaPos + 1);
		if (str.indexOf('-') >= 0)
		{
			str = str.substring(0, str.indexOf('-'));
		}
		// For example, ", LEN = 4 -----" is cut at the first dash to ", LEN = 4 ", which gives 4.
		int len = StatementParser.parseStatement("LEN", str, false);
		if (len < 1)
		{
			throw new ParseException("GRP# must hold at least one node");
		}
		return len;
	}

	private static void checkSuccessor(int successor, int node, int len) throws ParseException
	{
		// With len 4 and node 1, the successors 0, 2 and 3 pass, while 1 and 4 fail. Each step
		// therefore moves forward, and BooleanFunction.evaluate ends.
		if ((successor != 0) && ((successor <= node) || (successor >= len)))
		{
			throw new ParseException("node successor " + successor + " is outside the group");
		}
	}

	private void resolveDependencies() throws VariableException
	{
		for (int i = 0; i < this.variables.length; i++)
		{
			this.variables[i].resolveDependencies(this.variables);
		}
	}

	private void findPorts()
	{
		Vector in = new Vector();
		Vector out = new Vector();
		for (int i = 0; i < this.variables.length; i++)
		{
			if (this.variables[i].input)
			{
				// A variable flagged as both input and output goes into both lists.
				in.addElement(Integer.valueOf(i));
			}
			if (this.variables[i].output)
			{
				out.addElement(Integer.valueOf(i));
			}
		}
		this.inputs = toArray(in);
		this.outputs = toArray(out);
	}

	private static int[] toArray(Vector list)
	{
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = ((Integer) list.elementAt(i)).intValue();
		}
		return result;
	}

	public final int getInputCount()
	{
		return this.inputs.length;
	}

	public final int getOutputCount()
	{
		return this.outputs.length;
	}

	public final int getVariableCount()
	{
		return this.variables.length;
	}

	public final String getInputName(int i)
	{
		// Here i is a position among the inputs, not among all variables.
		return this.variables[this.inputs[i]].name;
	}

	public final String getOutputName(int i)
	{
		return this.variables[this.outputs[i]].name;
	}

	/**
	 * Returns the input's bit in the solver pattern.
	 */
	public final int getInputIndex(String name) throws VariableException
	{
		for (int i = 0; i < this.inputs.length; i++)
		{
			if (this.variables[this.inputs[i]].name.equals(name))
			{
				return i;
			}
		}
		throw new VariableException("input '" + name + "' is not found");
	}

	/**
	 * Returns the output's position among all variables, where the solver keeps its value.
	 */
	public final int getOutputIndex(String name) throws VariableException
	{
		for (int i = 0; i < this.outputs.length; i++)
		{
			if (this.variables[this.outputs[i]].name.equals(name))
			{
				return this.outputs[i];
			}
		}
		throw new VariableException("output '" + name + "' is not found");
	}
}
