/*
 * Runs the netlist parser by hand: it prints the canonical path of a relative file to reveal the
 * working directory, then reads one fixed netlist and prints any error's stack trace.
 */
package com.pelvivan.kickelhahn.core.formats.nl;

import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;

import java.io.File;
import java.io.IOException;

public class NLParserTest
{

    public static void main(String[] args)
    {
		try {
			System.out.println("DFSF  " + new File("fff").getCanonicalPath());
			NetlistParser np = new NetlistParser(null);

			np.readFile("/eclipse/workspace/kickelhahn-core/TwoChips.nl");
		}
		catch(IOException e){
			e.printStackTrace();
		} catch (NetlistException e) {
			e.printStackTrace();
		} catch (VariableException e) {
			e.printStackTrace();
		}
    }
}
