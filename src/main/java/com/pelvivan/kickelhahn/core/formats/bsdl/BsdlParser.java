/*
 * Reads a BSDL boundary-scan description from a file and builds a BsdlModel, throwing
 * BsdlException with a source line number at the first error found. Parsing runs in two passes.
 * First the whole text is split into IndexedName tokens, each a label plus its line. Then one loop
 * walks the token list, dispatching on ENTITY, USE, PORT and ATTRIBUTE and passing over every
 * other token. Some attributes depend on earlier ones: INSTRUCTION_OPCODE checks code width
 * against INSTRUCTION_LENGTH, REGISTER_ACCESS looks up instructions already read, and
 * BOUNDARY_REGISTER sizes its cell table from BOUNDARY_LENGTH. Non-fatal warnings are appended to
 * the model's name field.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Has no fields, so all parse state lives in locals of parse and in the model it returns.
 */
public final class BsdlParser {	
	/**
	 * Looks only at the first character. Every caller passes a token from the tokenizer, and
	 * tokens are never empty, so charAt(0) stays in range.
	 */
	private final static boolean startsWithLetter(String s) {
		return Character.isLetter(s.charAt(0));
	}
	
	/**
	 * Fills the model's entity name, revision year, port list, instruction groups, IDCODE/USERCODE
	 * records, INSTRUCTION_CAPTURE bits (kept in the comment field) and boundary cells. Any syntax
	 * or consistency error aborts with BsdlException instead of returning a partial model.
	 */
	public final static BsdlModel parse(File bsdlFile) throws BsdlException {
		BsdlModel bsdlModel = new BsdlModel(bsdlFile);
		
		// The name field is cleared first because later code uses it as a log, appending one
		// warning line per non-standard instruction, register or unknown attribute.
		String revision= "";
		bsdlModel.setName(revision);
		
		// The file becomes one string with the platform line separator after each line. That
		// separator contains '\n' on both Unix and Windows, which the tokenizer counts as line
		// breaks.
		String tokens = "";
		String line = "";
		try {
			// A malformed URL and any read failure are both rethrown as BsdlException carrying
			// only the original message.
			URL myurl = bsdlFile.toURL();
			BufferedReader in = new BufferedReader(new InputStreamReader(myurl.openStream()));
			while ((line = in.readLine()) != null) tokens += line + System.getProperty("line.separator");
			in.close();
		} catch (MalformedURLException e) {
			throw new BsdlException(e.getMessage());
		} catch (IOException e) {
			throw new BsdlException(e.getMessage());
		}
		// Carriage returns and tabs become spaces so they act as plain separators. Upper-casing
		// makes every keyword comparison below case-insensitive and also upper-cases names, so a
		// port tdi is stored as TDI.
		tokens = tokens.replace('\r', ' ');
		tokens = tokens.replace('\t', ' ');
		tokens = tokens.toUpperCase();
		// v receives the tokens in source order; it is a raw Vector, hence the IndexedName cast on
		// every read.
		Vector v = new Vector();
	
		int i = 0;
		String temp = "";
		boolean commentExists = false;
		// Remembers the last of the separators : ; & , = seen. It is reset to 'A', which no
		// separator equals, only when a word character is read.
		char previousChar = 'A';
		char c;
		// Starts at 1 and grows at each '\n', so line numbers in error messages are 1-based.
		int lineCount = 1;
		
		// Split the text into tokens with line numbers, skipping "--" comments
		while(i < tokens.length()) {
			c = tokens.charAt(i);
			// A newline ends any comment, so a '--' comment runs exactly to the end of its line.
			if(c=='\n') {
				commentExists = false;
				lineCount++;
			}
			// The bounds check stops a lone '-' at the very end from reading past the string. Once
			// the flag is set, this '-' and everything up to the newline fall into the flushing
			// branch and are dropped.
			if((c=='-') & (i+1<tokens.length())){
				if(tokens.charAt(i+1)=='-') commentExists = true;
			}
			// Only characters outside comments that are not blanks or newlines can form tokens.
			if(!commentExists & (c != '\n') & (c != ' ')) {
				// Word characters are everything except the eight delimiters listed. '.' is not
				// one of them, so STD_1149_1_1994.ALL or 10.0E6 stays a single token.
				if((c != '"') & (c != ':') & (c != '(') & (c != ')') 
						& (c != ';') & (c != '&') & (c != ',') & (c != '=')) {
					temp += c;
					previousChar = 'A';
				}
				else{
					// Two equal separators with only blanks or brackets between them, such as ",,"
					// or ", ( ,", are rejected. Quotes and brackets never update previousChar, so
					// they don't break the run. The message cites whatever token was added last.
					if(c == previousChar){
						throw new BsdlException("Unresolved symbol '"+((IndexedName)v.lastElement()).label+"'.[line:"+((IndexedName)v.lastElement()).index+"]");
					} else{
						// The pending word is flushed before the delimiter so tokens keep source
						// order; each delimiter becomes its own one-character token.
						if (temp.length() > 0) v.addElement(new IndexedName(temp, lineCount));
						v.addElement(new IndexedName(c+"", lineCount));
						temp = "";
						if((c == ':') | (c == ';') | (c == '&') | (c == ',') | (c == '=')) previousChar = c;
					}
				}
			}
			else {
				// A blank, newline or comment character ends the current word.
				if (temp.length() > 0) {
					v.addElement(new IndexedName(temp, lineCount));
					temp = "";
				}
			}
			i++;
		}
		// Second pass. Each branch reads ahead at fixed offsets from j and moves j past what it
		// consumed; tokens that open no branch, such as ';' or stray names, are passed over.
		for(int j = 0; j < v.size(); j++) {
			String token = ((IndexedName)v.elementAt(j)).label;
			int tokenLineNumber = ((IndexedName)v.elementAt(j)).index;
			// ENTITY appears both in the header "ENTITY name IS" and inside attribute statements
			// as ": ENTITY IS". Only when the next token is not IS is it treated as the header.
			if (token.equals("ENTITY")) {
				if(!((IndexedName)v.elementAt(j+1)).label.equals("IS")) {
					// A second header is rejected once an entity name is already stored.
					if(!bsdlModel.getRevision().equals(""))  
						throw new BsdlException("Undefined construction:'" + ((IndexedName)v.elementAt(j+1)).label + "'[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
					
					if(startsWithLetter(token)) {
						// The entity name is kept through setRevision; entity attributes later
						// compare their target against it, and the end of parse requires it to be
						// non-empty.
						bsdlModel.setRevision(((IndexedName)v.elementAt(j+1)).label.toUpperCase());						
						if (!((IndexedName)v.elementAt(j+2)).label.equals("IS")) 
							throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+2)).label+"'[line:"+((IndexedName)v.elementAt(j+2)).index+"]");
						// On the header path this step plus the j++ below leave j on IS. On the ":
						// ENTITY IS" path only the j++ below runs, leaving j on IS there as well.
						j++;
					} else throw new BsdlException("Package name must begin with letter.[line:"+tokenLineNumber+"]");
				}
				j++;
			}
			else if (token.equals("USE")) {
				// Only the three listed packages are accepted, each with its .ALL suffix, and each
				// maps to its year.
				if (((IndexedName)v.elementAt(j+1)).label.equals("STD_1149_1_1990.ALL")) {
					bsdlModel.setRevisionYear((short)1990);
				} else if (((IndexedName)v.elementAt(j+1)).label.equals("STD_1149_1_1994.ALL")) {
					bsdlModel.setRevisionYear((short)1994);				
				} else if (((IndexedName)v.elementAt(j+1)).label.equals("STD_1149_1_2001.ALL")) {
					bsdlModel.setRevisionYear((short)2001);
				} else throw new BsdlException("This applet operates only with standard packages:STD_1149_1_1990, STD_1149_1_1994 and STD_1149_1_2001.[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
				// Skips the package token; the trailing ';' is passed over by the main loop.
				j++;
			}
			else if (token.equals("PORT")) {
				if(!((IndexedName)v.elementAt(j+1)).label.equals("(")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+".'('" + " is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
				// Counts open brackets, starting at 1 for this '('. The block ends when the count
				// returns to 0 at the matching ')'. Vector ranges are skipped by index, so their
				// brackets never change the count.
				int ports = 1;
				String portName="";
				String pinType = "";
				String rRange = "";
				String lRange = "";
				// Index in the model's port list of the first name in the current "a, b : type"
				// group. -1 means no group is open, so the next name added sets it. It starts at
				// 0, so the first group is taken to begin at index 0.
				int tempIndex = 0;
					
				// Moves j onto '(' and reads the first port name after it, which must begin with a
				// letter.
				j++;
				portName = ((IndexedName)v.elementAt(j+1)).label;
				int portNameLineNumber = ((IndexedName)v.elementAt(j+1)).index;
				if(!startsWithLetter(portName)) throw new BsdlException("Port name must begin with letter.[line:"+portNameLineNumber+"]");
				j++;
				// Each pass reads one token of the port clause until the bracket count drops to 0.
				do {
					j++;
					token = ((IndexedName)v.elementAt(j)).label;
					tokenLineNumber = ((IndexedName)v.elementAt(j)).index;
					if(token.equals("(")) ports++;
					else if(token.equals(")")) ports--;
					else if(token.equals(",")) {
						// A comma closes one name of the group: the name is appended to the port
						// list with no type yet, and it becomes the group start if none is set.
						if(!portName.equals("")) {
							bsdlModel.getStrings().addElement(new NamedValue(portName));
							if(tempIndex == -1) tempIndex = bsdlModel.getStrings().size()-1;
							portName = "";
						} else throw new BsdlException("Undefined construction.Port name is expected.[line:"+tokenLineNumber+"]");
					}
					else if(token.equals(":")) {
						// The colon closes the last name of the group; direction and data type
						// follow at j+1 and j+2.
						if(!portName.equals("")) {	
							bsdlModel.getStrings().addElement(new NamedValue(portName));
							if(tempIndex == -1) tempIndex = bsdlModel.getStrings().size()-1;
							
							j++;
							token = ((IndexedName)v.elementAt(j)).label;
							int pinTypeLineNumber = ((IndexedName)v.elementAt(j)).index;
							// The direction must be IN, OUT, INOUT, LINKAGE or BUFFER; it becomes
							// the value of every port in the group.
							if(!token.equals("IN") & !token.equals("OUT") & !token.equals("INOUT") & !token.equals("LINKAGE") & !token.equals("BUFFER"))  throw new BsdlException("Undefined pin type:'"+token+"'.[line:"+pinTypeLineNumber+"]"); 
							pinType = token;
							j++;
							token = ((IndexedName)v.elementAt(j)).label;
							tokenLineNumber = ((IndexedName)v.elementAt(j)).index;
							// Accepts BIT, or any token beginning with VECTOR or BIT_VECTOR.
							if(!token.equals("BIT") & !token.startsWith("VECTOR")  & !token.startsWith("BIT_VECTOR")) throw new BsdlException("Undefined pin data type:'"+token+"'.[line:"+tokenLineNumber+"]");
							String pinData = token;
							if (!token.equals("BIT") ){
								// A vector must be followed by "( start TO|DOWNTO end )" at
								// offsets j+1 to j+5.
								if (!((IndexedName)v.elementAt(j+3)).label.equals("TO") & !((IndexedName)v.elementAt(j+3)).label.equals("DOWNTO")) throw new BsdlException("Undefined construction.Vector parameters are expected.[line:"+tokenLineNumber+"]");
								if (!((IndexedName)v.elementAt(j+1)).label.equals("(") || !((IndexedName)v.elementAt(j+5)).label.equals(")")) throw new BsdlException("Undefined construction.Vector parameters are expected.[line:"+tokenLineNumber+"]");
								
								int rRangeValue = 0,lRangeValue = 0;
								rRange = ((IndexedName)v.elementAt(j+2)).label;
								lRange = ((IndexedName)v.elementAt(j+4)).label;
								
								try {
									// Either bound that is not an integer literal is rejected
									// here.
									rRangeValue = Integer.valueOf(rRange);
									lRangeValue = Integer.valueOf(lRange);
								} catch (NumberFormatException nfe) {
									throw new BsdlException("Vector start and end values must be non zero, integer numbers.[line:"+tokenLineNumber+"]");
								}
 
								// s keeps the group start so the type assignment below can walk
								// the group again after expansion.
								int s = tempIndex;
								// Expand each vector port into one entry per bit
								if (((IndexedName)v.elementAt(j+3)).label.equals("TO")) { 
									// TO needs start <= end. Equal bounds give a one-element
									// vector named with that single index.
									if (rRangeValue > lRangeValue) throw new BsdlException("Vector start value must be less then end value using 'TO' and vice versa in 'DOWNTO' case.[line:"+tokenLineNumber+"]");
									// Example: "A, B : IN BIT_VECTOR(0 TO 1)" with list [A, B] and
									// tempIndex 0. A becomes A(0) and A(1) is inserted at 1,
									// giving [A(0), A(1), B]. tempIndex steps by 1-0+1 = 2 to B,
									// which becomes B(0) with B(1) inserted at 3. tempIndex 4
									// passes the last index 3, so the loop stops.
									do {
										String tempName1 = ((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).getName();
										((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).setName(((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).getName()+"("+rRangeValue+")");
										for (int newPortPinNumber = rRangeValue+1; newPortPinNumber <= lRangeValue; newPortPinNumber++) {
											bsdlModel.getStrings().insertElementAt(new NamedValue(tempName1 + "("+newPortPinNumber+")", pinType), tempIndex + newPortPinNumber - rRangeValue);
										}
										// Each original name now spans end-start+1 entries, so the
										// index jumps to the next original name. The loop runs to
										// the end of the list because the group's names were the
										// last ones appended.
										tempIndex = tempIndex + lRangeValue - rRangeValue + 1;
									} while (tempIndex <= (bsdlModel.getStrings().size() - 1));
								} else {
									// DOWNTO mirrors TO, with start >= end and indices counting
									// down. "D : OUT BIT_VECTOR(3 DOWNTO 0)" yields D(3), D(2),
									// D(1), D(0) in that order.
									if (rRangeValue < lRangeValue) throw new BsdlException("Vector start value must be less then end value using 'TO' and vice versa in 'DOWNTO' case.[line:"+tokenLineNumber+"]");
									do {
										String tempName2 = ((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).getName();
										((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).setName(((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).getName()+"("+rRangeValue+")");
										for (int newPortPinNumber = rRangeValue-1; newPortPinNumber >= lRangeValue; newPortPinNumber--) {
											bsdlModel.getStrings().insertElementAt(new NamedValue(tempName2 + "("+newPortPinNumber+")", pinType), tempIndex + rRangeValue - newPortPinNumber);
										}
										tempIndex = tempIndex + rRangeValue - lRangeValue + 1;
								  } while (tempIndex <= (bsdlModel.getStrings().size() - 1));
								}							  	
								tempIndex = s;	
								// j lands on the vector's closing ')', so the loop's next step
								// moves past it without touching the bracket count.
								j = j + 5;
							}
							// Sets the direction as the value of every entry from the group start
							// to the end of the list, covering scalar ports and expanded entries
							// alike.
							do {
								((NamedValue)bsdlModel.getStrings().elementAt(tempIndex)).setValue(pinType);
								tempIndex++;
							} while (tempIndex <= (bsdlModel.getStrings().size() - 1));
							// -1 lets the next group's first name set its own start index.
							tempIndex = -1;
						} else throw new BsdlException("Undefined construction.Port name is expected.[line:"+tokenLineNumber+"]");
					}else if(token.equals(";")) {
						// A ';' ends a declaration. Reaching it before any ':' type means a name
						// list was left without a type.
						if (pinType.equals("")) throw new BsdlException("Unexpected end of line."+"[line:"+tokenLineNumber+"]");
						portName = "";
						pinType = "";
						tempIndex = -1;
					}
					else {
						// Any other token is a port name. It must start with a letter and may not
						// follow another name without a ',' or ':' between them.
						if(!startsWithLetter(token)) throw new BsdlException("Port name must begin with letter."+"[line:"+tokenLineNumber+"]");
						if(portName.length() > 0) throw new BsdlException("Undefined construction."+"','"+" or "+"':'"+" are expected."+"[line:"+tokenLineNumber+"]");
						portName = token;
					}
				} while (!(ports==0));
			}
			else if (token.equals("ATTRIBUTE")) {
				// Attributes are rejected while the revision year reads -1; only the USE branch
				// sets that year.
				if  (bsdlModel.getRevisionYear() == -1) throw new BsdlException("Standart package must be defined."+"[line:"+tokenLineNumber+"]");
				// j now sits on the attribute name. In "ATTRIBUTE name OF target : SIGNAL|ENTITY
				// IS value", OF is at j+1, the target at j+2, ':' at j+3, SIGNAL or ENTITY at j+4,
				// IS at j+5 and the first value token at j+6.
				j++;
				token = ((IndexedName)v.elementAt(j)).label;
				int attributeNameLineNumber = ((IndexedName)v.elementAt(j)).index;
				if  (!((IndexedName)v.elementAt(j+1)).label.equals("OF")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'OF'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
				if  (!((IndexedName)v.elementAt(j+3)).label.equals(":")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+3)).label+"'."+"':'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+3)).index+"]");
				if  (!((IndexedName)v.elementAt(j+4)).label.equals("SIGNAL") & !((IndexedName)v.elementAt(j+4)).label.equals("ENTITY")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+4)).label+"'."+"'signal' or 'entity'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+4)).index+"]");
				if  (!((IndexedName)v.elementAt(j+5)).label.equals("IS"))  throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+5)).label+"'."+"'IS'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+5)).index+"]");
				// For the listed chip-wide attributes the target must equal the entity name, so
				// the ENTITY header must come first.
				if  ((token.equals("PIN_MAP") | token.equals("INSTRUCTION_LENGTH") | token.equals("BOUNDARY_REGISTER") | 
					   token.equals("INSTRUCTION_GUARD") | token.equals("BOUNDARY_LENGTH") | token.equals("BOUNDARY_CELLS") | 
					   token.equals("INSTRUCTION_OPCODE") | token.equals("REGISTER_ACCESS") | token.equals("INSTRUCTION_CAPTURE") | 
					   token.equals("INSTRUCTION_DISABLE") | token.equals("INSTRUCTION_OPCODE")) & 
					   !((IndexedName)v.elementAt(j+2)).label.equals(bsdlModel.getRevision())) 
						throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+2)).label+"'."+"'"+bsdlModel.getRevision()+"'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+2)).index+"]");
				// The four TAP signal attributes take TRUE or FALSE as their value at j+6.
				if (token.equals("TAP_SCAN_IN") | token.equals("TAP_SCAN_OUT") | token.equals("TAP_SCAN_RESET") | token.equals("TAP_SCAN_MODE"))
					if(!((IndexedName)v.elementAt(j+6)).label.equals("TRUE") & !((IndexedName)v.elementAt(j+6)).label.equals("FALSE")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+6)).label+"'."+"'TRUE' or 'FALSE'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+6)).index+"]");
				// The target of a TAP signal attribute must exactly match an entry of the port
				// list, so the PORT clause must come earlier.
				if (token.equals("TAP_SCAN_IN") | token.equals("TAP_SCAN_OUT") | token.equals("TAP_SCAN_RESET") | token.equals("TAP_SCAN_MODE")) {
					boolean findBool=false;
					for(int portIndex=0;portIndex<bsdlModel.getStrings().size();portIndex++) 
						if(((NamedValue)bsdlModel.getStrings().elementAt(portIndex)).getName().equals(((IndexedName)v.elementAt(j+2)).label)) {
							findBool=true;
							break;
						}
					if (!findBool) throw new BsdlException("Undefined port:'"+((IndexedName)v.elementAt(j+2)).label+"'."+"[line:"+((IndexedName)v.elementAt(j+2)).index+"]");   
				}
				// Each TAP_SCAN_IN/OUT/MODE/RESET statement must end with ';' right after the
				// boolean, at j+7, and j moves onto it.
				if (token.equals("TAP_SCAN_IN")) {
					if(!((IndexedName)v.elementAt(j+7)).label.equals(";")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+7)).label+"'."+"';'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+7)).index+"]");
					j = j + 7;	
				}
				else if (token.equals("TAP_SCAN_OUT")) {
					if(!((IndexedName)v.elementAt(j+7)).label.equals(";")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+7)).label+"'."+"';'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+7)).index+"]");
					j = j + 7;
										
				}
				else if (token.equals("TAP_SCAN_MODE")) {
					if(!((IndexedName)v.elementAt(j+7)).label.equals(";")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+7)).label+"'."+"';'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+7)).index+"]");
					j = j + 7;
										
				}
				else if (token.equals("TAP_SCAN_RESET")) {
					if(!((IndexedName)v.elementAt(j+7)).label.equals(";")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+7)).label+"'."+"';'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+7)).index+"]");
					j = j + 7;
										
				}
				else if (token.equals("TAP_SCAN_CLOCK")) {
					// TAP_SCAN_CLOCK carries "( frequency , LOW|BOTH )" at j+6 to j+10 and ';' at
					// j+11. The frequency must parse as a float.
					if(!((IndexedName)v.elementAt(j+11)).label.equals(";")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+11)).label+"'."+"';'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+11)).index+"]");
					if(!((IndexedName)v.elementAt(j+10)).label.equals(")")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+10)).label+"'."+"')'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+10)).index+"]");
					if(!((IndexedName)v.elementAt(j+6)).label.equals("(")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+6)).label+"'."+"'('"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+6)).index+"]");
					if(!((IndexedName)v.elementAt(j+8)).label.equals(",")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+8)).label+"'."+"','"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+8)).index+"]");
					if(!(((IndexedName)v.elementAt(j+9)).label.equals("LOW") | ((IndexedName)v.elementAt(j+9)).label.equals("BOTH"))) 
						throw new BsdlException("Undefined clock state value:'"+((IndexedName)v.elementAt(j+9)).label+"'."+"'BOTH' or 'LOW'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+9)).index+"]");
					try {
						Float.valueOf(((IndexedName)v.elementAt(j+7)).label).floatValue();
					} catch (NumberFormatException nfe) {
						throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+9)).label+"'."+"Frequence of TCK must be float number."+"[line:"+((IndexedName)v.elementAt(j+9)).index+"]");
					}
					// j lands on ')' and the following ';' is passed over by the main loop.
					j = j + 10;
				} 
				else if (token.equals("COMPONENT_CONFORMANCE") | token.equals("PORT_GROUPING") | 
						 token.equals("RUNBIST_EXECUTION") | token.equals("COMPLIANCE_PATTERNS")) {
					// These attributes are refused under the 1990 package; otherwise only the name
					// is consumed and the rest is passed over.
					if (bsdlModel.getRevisionYear()==1990) throw new BsdlException("Attribute '"+token+"' is not defined in 'STD_1149_1_1990'.[line:"+attributeNameLineNumber+"]");
				}
				else if (token.equals("INSTRUCTION_DISABLE") | token.equals("INSTRUCTION_GUARD") | 
						 token.equals("INSTRUCTION_USAGE") | token.equals("BOUNDARY_CELLS") | 
						 token.equals("INSTRUCTION_SEQUENCE")) {
					// This group is accepted only under the 1990 package.
					if (bsdlModel.getRevisionYear()!=1990) throw new BsdlException("Attribute '"+token+"' is not defined in '"+(bsdlModel.getRevisionYear()==1 ? "STD_1149_1_1994" : "STD_1149_1_2001")+"'.[line:"+attributeNameLineNumber+"]");
				}
				else if (token.equals("INSTRUCTION_LENGTH")) {
					try {
						// The length is the integer at j+6, and j then moves onto the closing ';'.
						// Opcodes read later are checked against this width.
						bsdlModel.setIrLength(Integer.valueOf(((IndexedName)v.elementAt(j+6)).label).intValue());
						j = j + 7;
					} catch (NumberFormatException nfe) {
						throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+6)).label+"'."+"Instruction register length must be integer number."+"[line:"+((IndexedName)v.elementAt(j+6)).index+"]");
					}
				}
				else if (token.equals("BOUNDARY_LENGTH")) {
					try {
						// The value read here sizes the cell table when BOUNDARY_REGISTER is
						// parsed.
						bsdlModel.setBoundaryLength(Integer.valueOf(((IndexedName)v.elementAt(j+6)).label).intValue());
						j = j + 7;
					} catch (NumberFormatException nfe) {
						throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+6)).label+"'."+"Boundary register length must be integer number."+"[line:"+((IndexedName)v.elementAt(j+6)).index+"]");
					}
				}
				else if (token.equals("USERCODE_REGISTER") | token.equals("IDCODE_REGISTER") | token.equals("INSTRUCTION_CAPTURE")) {
					// value collects the bits of one IDCODE/USERCODE entry. For
					// INSTRUCTION_CAPTURE the bits go into the model's comment field, which is
					// reset first.
					String value = "";
					boolean quote = false;
					// j moves onto IS, so the loop's first token is the opening quote required at
					// j+1.
					j = j + 5;
					if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
					if(token.equals("INSTRUCTION_CAPTURE")) 
						bsdlModel.setComment("");
					do {
						j++;
						String current = ((IndexedName)v.elementAt(j)).label;
						if(current.equals(";")) {
							if(quote) throw new BsdlException("Undefined construction."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
						}
						else if (current.equals("\"")) quote = !quote;
						else if(current.equals(",")) {
							// A comma separates register values. Capture allows only one value;
							// each IDCODE/USERCODE value must end in 1 and hold 32 bits before it
							// is recorded.
							if(token.equals("INSTRUCTION_CAPTURE")) throw new BsdlException("INSTRUCTION_CAPTURE must have only one value. Undefined symbol ',' ."+"[line:"+((IndexedName)v.elementAt(j-1)).index+"].");
							if((token.equals("IDCODE_REGISTER") | token.equals("USERCODE_REGISTER")) & !value.endsWith("1")) 
								throw new BsdlException("The bottom bit of IDCODE(USERCODE) register must be '1', instead of '"+value+"'.[line:"+((IndexedName)v.elementAt(j-1)).index+"].");
							if((token.equals("IDCODE_REGISTER") | token.equals("USERCODE_REGISTER")) & (value.length()!=32)) 
								throw new BsdlException("The length of IDCODE(USERCODE) register must be 32, instead of '"+value.length()+"'.[line:"+((IndexedName)v.elementAt(j-1)).index+"].");
							bsdlModel.getRecords().addElement(new BsdlKeyValue((token.equals("IDCODE_REGISTER") ? "IDCODE" : "USERCODE"), value));
							value = "";
						}
						else if(current.equals("&")) {
							// '&' joins quoted pieces and is valid only outside quotes.
							if(quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
						}
						else {
							// Every other token must be a bit string of 0, 1 or X, with X stored
							// as 0. Pieces joined by & concatenate, so "0001" & "1111" builds
							// 00011111.
							if(!isBinaryString(((IndexedName)v.elementAt(j)).label)) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"Instruction capture value must be a boolean number."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(token.equals("INSTRUCTION_CAPTURE")) bsdlModel.setComment(bsdlModel.getComment()+(((IndexedName)v.elementAt(j)).label).replace('X','0'));
							if(token.equals("IDCODE_REGISTER") | token.equals("USERCODE_REGISTER")) value += (((IndexedName)v.elementAt(j)).label).replace('X','0');
						}
					} while (!((IndexedName)v.elementAt(j)).label.equals(";"));
					// After ';': capture bits must end in 01, an IDCODE value in 1, and any
					// IDCODE/USERCODE value must be 32 bits. The last value is then recorded, so a
					// single-value register yields one record.
					if(token.equals("INSTRUCTION_CAPTURE") & (!bsdlModel.getComment().endsWith("01"))) throw new BsdlException("The bottom two bits of INSTRUCTION_CAPTURE must be '01', instead of '"+bsdlModel.getComment()+"'.[line:"+((IndexedName)v.elementAt(j-1)).index+"].");
					if((token.equals("IDCODE_REGISTER")) & (!value.endsWith("1"))) throw new BsdlException("The bottom bit of IDCODE(USERCODE) register must be '1', instead of '"+value+"'.[line:"+((IndexedName)v.elementAt(j-1)).index+"].");
					if((token.equals("IDCODE_REGISTER") | token.equals("USERCODE_REGISTER")) & (value.length()!=32)) throw new BsdlException("The length of IDCODE(USERCODE) must be 32, instead of '"+value.length()+"'.[line:"+((IndexedName)v.elementAt(j-1)).index+"].");
					if(token.equals("IDCODE_REGISTER") | token.equals("USERCODE_REGISTER")) 
						bsdlModel.getRecords().addElement(new BsdlKeyValue((token.equals("IDCODE_REGISTER") ? "IDCODE" : "USERCODE"), value));
				}
				else if (token.equals("INSTRUCTION_OPCODE")) {
					// instr is the name whose bracket is open, quote tracks whether the cursor is
					// inside a string, and inBracket holds the bracket depth. The expected shape
					// is "EXTEST (0000)," & "BYPASS (1111, 1110)";
					String instr = "";
					boolean quote = false;
					int inBracket = 0;
					j = j + 5;
					if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
					do {
						j++;
						token = ((IndexedName)v.elementAt(j)).label;
						if(token.equals(";")) {
							if(quote | inBracket>0) throw new BsdlException("Undefined construction."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
						}
						else if(token.equals(")")) inBracket--;
						else if(token.equals("(")) {
							// At an opening bracket the next token must be a bit string exactly
							// the IR length wide. It starts a new Instruction group with X read as
							// 0, and j skips the code.
							inBracket++;
							if(!isBinaryString(((IndexedName)v.elementAt(j+1)).label) | (((IndexedName)v.elementAt(j+1)).label.length()!=bsdlModel.getIrLength())) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"Instruction code is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
							String Ir = (((IndexedName)v.elementAt(j+1)).label).replace('X','0');
							if(instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"\""+" is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							bsdlModel.addGroup(new Instruction(instr, Ir, ""));
							j++;
						}
						else if (token.equals("\"")) {
							quote = !quote;
							// A string may not close inside a bracket, and once it closes only '&'
							// or ';' may follow.
							if(!quote & (inBracket>0)) throw new BsdlException("Undefined construction."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!(((IndexedName)v.elementAt(j+1)).label.equals("&")) & !(((IndexedName)v.elementAt(j+1)).label.equals(";")) & !quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'&' or ';'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
						}
						else if(token.equals("&")) {
							if(quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
						}
						else if(token.equals("EXTEST") | token.equals("IDCODE") | token.equals("INTEST") | token.equals("BYPASS") | token.equals("CLAMP") |
								token.equals("HIGHZ") | token.equals("SAMPLE") | token.equals("USERCODE") | token.equals("PRELOAD")) {
							// A standard instruction name must appear inside a string, outside
							// brackets, with no other name pending, and be followed by '('.
							if(!quote | inBracket>0 | !instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("(")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'('"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
							instr = token;
						}
						else if(token.equals(",")) {
							// Inside a bracket a comma adds another opcode to the most recent
							// instruction. Outside one it ends an entry, clears the pending name,
							// and must be followed by a closing quote and '&'.
							if(inBracket>0) {
								if(!isBinaryString(((IndexedName)v.elementAt(j+1)).label) | ((IndexedName)v.elementAt(j+1)).label.length()!=bsdlModel.getIrLength()) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"Instruction code is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
								String Ir = (((IndexedName)v.elementAt(j+1)).label).replace('X','0');
								if(instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"Instruction name is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
								((Instruction)bsdlModel.getGroups().get(bsdlModel.getGroups().size()-1)).getValues().addElement(Ir);
								j++;
							} else {
								if(!quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
								instr = "";
								if(!((IndexedName)v.elementAt(j+2)).label.equals("&")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+2)).label+"'."+"'&'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+2)).index+"]");
							}
						} else {
							if(!quote | inBracket!=0) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							// Any other name inside a string is still accepted as an instruction,
							// after a warning line is appended to the model's name field.
							bsdlModel.setName(bsdlModel.getName()+"[Warning]Only standard instructions can be simulated using this applet. Instruction '"+((IndexedName)v.elementAt(j)).label+"' is not standard."+"[line:"+((IndexedName)v.elementAt(j)).index+"]"+"\n");
							if(!instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!startsWithLetter(((IndexedName)v.elementAt(j)).label)) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"Instruction name must begin with letter."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("(")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'('"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
							instr = ((IndexedName)v.elementAt(j)).label;
						}
					}while (!((IndexedName)v.elementAt(j)).label.equals(";"));
				}
				else if (token.equals("REGISTER_ACCESS")) {
					// Uses the same string and bracket tracking as INSTRUCTION_OPCODE, for entries
					// like "BOUNDARY (EXTEST, SAMPLE),". reg holds the register name and instr the
					// instruction being checked.
					String reg = "";
					String instr = "";
					boolean quote = false;
					int inBracket = 0;
					j = j + 5;
					if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
					do {
						j++;
						token = ((IndexedName)v.elementAt(j)).label;
						if(token.equals(";")) {
							if(quote | inBracket>0) throw new BsdlException("Undefined construction."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
						}
						else if(token.equals(")")) inBracket--;
						else if(token.equals("(")) {
							inBracket++;
							// Each instruction named in brackets must already exist among the
							// groups built by INSTRUCTION_OPCODE. The groups are searched
							// linearly, and k reaching the size means the name was not found.
							instr = ((IndexedName)v.elementAt(j+1)).label;
							if(reg.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"\""+" is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							int k;
							for(k=0;k<bsdlModel.getGroups().size();k++) if(((Instruction)bsdlModel.getGroups().get(k)).getName().equals(instr)) break;
							if(k==bsdlModel.getGroups().size()) throw new BsdlException("Undefined instruction:'"+((IndexedName)v.elementAt(j)).label+"'"+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							bsdlModel.getGroups().get(k);
							j++;
						}
						else if (token.equals("\"")) {
							quote = !quote;
							if(!quote & (inBracket>0)) throw new BsdlException("Undefined construction."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!(((IndexedName)v.elementAt(j+1)).label.equals("&")) & !(((IndexedName)v.elementAt(j+1)).label.equals(";")) & !quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'&'"+" or ';'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
						}
						else if(token.equals("&")) {
							if(quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
						}
						else if(token.equals("BOUNDARY") | token.equals("IDCODE_REGISTER") | token.equals("USERCODE_REGISTER") | token.equals("BYPASS")) {
							// A known register name must sit inside a string, outside brackets,
							// and be followed by '('.
							if(!quote | inBracket>0 | !instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("(")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'('"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
							reg = token;
						}
						else if(token.equals(",")) {
							if(inBracket>0) {
								// A comma inside brackets names one more instruction, which must
								// also be known. Outside brackets it ends the entry and clears
								// both names.
								instr = ((IndexedName)v.elementAt(j+1)).label;
								if(instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"Instruction name is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
								int k;
								for(k=0;k<bsdlModel.getGroups().size();k++) if(((Instruction)bsdlModel.getGroups().get(k)).getName().equals(instr)) break;
								if(k==bsdlModel.getGroups().size()) throw new BsdlException("Undefined instruction:'"+((IndexedName)v.elementAt(j+1)).label+"'"+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
								bsdlModel.getGroups().get(k);
								j++;
							} else {
								if(!quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
								instr = reg = "";
								if(!((IndexedName)v.elementAt(j+2)).label.equals("&")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+2)).label+"'."+"'&'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+2)).index+"]");
							}
						} else {
							if(!quote | inBracket!=0) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							// An unknown register name is accepted after a warning and kept with a
							// _REGISTER suffix.
							bsdlModel.setName(bsdlModel.getName()+"[Warning]This applet can operate only with standard registers. Register '"+((IndexedName)v.elementAt(j)).label+"' is not standard."+"[line:"+((IndexedName)v.elementAt(j)).index+"]"+"\n");
							if(!instr.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!startsWithLetter(((IndexedName)v.elementAt(j)).label)) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"Instruction name must begin with letter."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("(")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'('"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
							reg = ((IndexedName)v.elementAt(j)).label+"_REGISTER";
						}
					}while (!((IndexedName)v.elementAt(j)).label.equals(";"));
				}
				else if (token.equals("BOUNDARY_REGISTER")) {
					// The table has one row per boundary cell number and two slots per row, sized
					// from the boundary length read earlier.
					bsdlModel.setCells(new BoundaryCell[bsdlModel.getBoundaryLength()][2]);
					boolean quote = false;
					int inBracket = 0;
					// Counts commas inside the current cell's brackets and so selects the field
					// the next token fills: 0 the BC_ name, 1 port, 2 function, 3 safe value, 4
					// control cell, 5 disable value, 6 disable result.
					int cellInfo = 0;
					j = j + 5;
					if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'.'\"' is expected.[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
					// cellNumber stays -1 until the number before '(' is read, and ccell stays -1
					// until a control cell is given. Both are reset at the comma between entries.
					int cellNumber=-1;
					int ccell=-1;
					String portName="";
					String pinName = ""; 
					String cellType = "";
					String rslt = "";
					char saveValue = '0';
					char disval = '0';
					
					do {
						j++;
						token = ((IndexedName)v.elementAt(j)).label;
						if(token.equals(";")) {
							if(quote | inBracket>0) throw new BsdlException("Unexpected end of line.[line:"+((IndexedName)v.elementAt(j)).index+"]");
						}
						else if(token.equals(")")) inBracket--;
						else if(token.equals("(")) {
							inBracket++;
							// The first token inside the outer bracket must name a cell. BC_1 to
							// BC_7 pass directly; any other name is checked against revision-year
							// values 0 and 1 and must otherwise be BC_0 or BC_8 to BC_10.
							if(inBracket==1 && !(((IndexedName)v.elementAt(j+1)).label.equals("BC_1") | 
										   	   ((IndexedName)v.elementAt(j+1)).label.equals("BC_2") | 
										   	   ((IndexedName)v.elementAt(j+1)).label.equals("BC_3") |
											   ((IndexedName)v.elementAt(j+1)).label.equals("BC_4") |
											   ((IndexedName)v.elementAt(j+1)).label.equals("BC_5") |
											   ((IndexedName)v.elementAt(j+1)).label.equals("BC_6") |
											   ((IndexedName)v.elementAt(j+1)).label.equals("BC_7"))) {
									if (bsdlModel.getRevisionYear()==0) throw new BsdlException("Cell '"+((IndexedName)v.elementAt(j+1)).label+"' is not standard Boundary Scan cell."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
									if (!((IndexedName)v.elementAt(j+1)).label.equals("BC_0")) {
											if (bsdlModel.getRevisionYear()==1) throw new BsdlException("Cell '"+((IndexedName)v.elementAt(j+1)).label+"' is not standard Boundary Scan cell."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
											if (!(((IndexedName)v.elementAt(j+1)).label.equals("BC_8") |
												((IndexedName)v.elementAt(j+1)).label.equals("BC_9") |
												((IndexedName)v.elementAt(j+1)).label.equals("BC_10"))) 
													throw new BsdlException("Cell '"+((IndexedName)v.elementAt(j+1)).label+"' is not standard Boundary Scan cell."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
									}
							}
							// A nested '(' skips the token after it. An outer '(' with no cell
							// number before it is an error.
							if(inBracket>1) j++;
							else if(cellNumber==-1) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"Boundary register cell number is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
						}
						else if (token.equals("\"")) {
							quote = !quote;
							if(!quote & (inBracket>0)) throw new BsdlException("Undefined construction."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!(((IndexedName)v.elementAt(j+1)).label.equals("&")) & !(((IndexedName)v.elementAt(j+1)).label.equals(";")) & !quote) 
								throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'&'"+" or ';'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
						}
						else if(token.equals("&")) {
							if(quote) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							if(!((IndexedName)v.elementAt(j+1)).label.equals("\"")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j+1)).label+"'."+"'"+"\""+"'"+" is expected."+"[line:"+((IndexedName)v.elementAt(j+1)).index+"]");
						}
						else if(token.equals(",")) {
							// Inside brackets a comma moves to the next field; the comma between
							// entries resets all per-cell state.
							if(inBracket>0) cellInfo++;
							else {
								cellInfo = 0;
								pinName = "";
								portName = "";
								cellType = "";
								cellNumber = -1;
								saveValue = '0';
								disval = '0';
								ccell = -1;
							}
						}
						else {
							// Fields past the safe value are allowed only for OUTPUT3 and BIDIR
							// cells, which carry the control cell, disable value and result.
							if(!(cellType.equals("OUTPUT3") | cellType.equals("BIDIR")) & cellInfo>3) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
							switch(cellInfo) {
								// Outside brackets, field 0 is the cell number, which must lie in
								// 0 to length-1 (0 to 99 for a length of 100). Inside brackets it
								// is the BC_ name, kept in pinName.
								case 0: if(inBracket==0) {
											if(cellNumber!=-1) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"'('"+" is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
											else {
												try {
													cellNumber = Integer.valueOf(((IndexedName)v.elementAt(j)).label); 
												} catch (NumberFormatException nfe) {
													throw new BsdlException("Boundary cell number must be integer number."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
												}
												if(!(cellNumber>=0 & cellNumber<=bsdlModel.getBoundaryLength()-1))
													throw new BsdlException("Boundary cell number must be from 0 to boundary register length-1("+(bsdlModel.getBoundaryLength()-1)+")."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
											}
										}
										else {
											if(!pinName.equals("")) throw new BsdlException("Undefined construction:'"+((IndexedName)v.elementAt(j)).label+"'."+"','"+" is expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
											pinName=((IndexedName)v.elementAt(j)).label;
										}
										break;
								// The port field is rebuilt by joining tokens up to the next
								// comma, so D ( 3 ) becomes D(3) and matches a name made by vector
								// expansion. j steps back so the main loop still handles the
								// comma.
								case 1: while(!((IndexedName)v.elementAt(j)).label.equals(",")) {
										portName += ((IndexedName)v.elementAt(j)).label;
										j++;
									}
									j--;
									boolean b=false;
									int k;
									for(k=0;k<bsdlModel.getStrings().size();k++) 
										if(((NamedValue)bsdlModel.getStrings().elementAt(k)).getName().equals(portName)) {
											b=true;
											break;
										}
									// '*' is accepted as a port without needing to exist in the
									// port list.
									if(!b & !portName.equals("*")) throw new BsdlException("Undefined boundary cell port:'"+portName+"'."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
									break;
								// The function must be one of the nine listed names; OBSERVE_ONLY
								// is further refused under the 1990 package.
								case 2: if(!(((IndexedName)v.elementAt(j)).label.equals("INPUT") | ((IndexedName)v.elementAt(j)).label.equals("OUTPUT2") | 
											 ((IndexedName)v.elementAt(j)).label.equals("OUTPUT3") | ((IndexedName)v.elementAt(j)).label.equals("CLOCK") | 
											 ((IndexedName)v.elementAt(j)).label.equals("OBSERVE_ONLY") | ((IndexedName)v.elementAt(j)).label.equals("BIDIR") |
											 ((IndexedName)v.elementAt(j)).label.equals("CONTROL") | ((IndexedName)v.elementAt(j)).label.equals("CONTROLR") | 
											 ((IndexedName)v.elementAt(j)).label.equals("INTERNAL"))) 
												throw new BsdlException("Undefined boundary cell function:'"+((IndexedName)v.elementAt(j)).label+"'."+"'INPUT' or 'OUTPUT2' or 'OUTPUT3' or 'CLOCK' or 'OBSERVE_ONLY' or 'BIDIR' or 'CONTROL' or 'CONTROLR' or 'INTERNAL'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
									if(((IndexedName)v.elementAt(j)).label.equals("OBSERVE_ONLY") & bsdlModel.getRevisionYear()==1990) 
										throw new BsdlException("Boundary cell function:'"+((IndexedName)v.elementAt(j)).label+"'"+" is not defined in STD_1149_1_1990 package."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
									cellType = ((IndexedName)v.elementAt(j)).label;
									break;
								case 3: if(!(((IndexedName)v.elementAt(j)).label.equals("1") | ((IndexedName)v.elementAt(j)).label.equals("0") | ((IndexedName)v.elementAt(j)).label.equals("X"))) 
											throw new BsdlException("Undefined save value:'"+((IndexedName)v.elementAt(j)).label+"'."+"'1' or '0' or 'X'"+" are expected."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
										// A cell without control fields is stored as soon as its
										// safe value is read. OUTPUT3 and BIDIR cells wait for the
										// disable result in field 6.
										saveValue=((IndexedName)v.elementAt(j)).label.charAt(0);
										if(!(cellType.equals("OUTPUT3") | cellType.equals("BIDIR"))) {
											bsdlModel.setCell(cellNumber, new BoundaryCell(pinName, portName, cellType, saveValue));
											pinName = "";
											portName = "";
											cellType = "";
											saveValue = '0';          
										}
										break;
								case 4: try {                              
											// The control cell index must lie in 0 to length-1; a
											// non-integer is rejected separately.
											ccell = Integer.valueOf(((IndexedName)v.elementAt(j)).label);
											if(ccell<0 | ccell>bsdlModel.getBoundaryLength()-1) throw new BsdlException("Boundary ccell value must be from 0 to boundary register length-1."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
										} catch(NumberFormatException nfe) {
											throw new BsdlException("Bondary ccell value must be an integer value."+"[line:"+((IndexedName)v.elementAt(j)).index+"]");
										}
										break;
								// Only the first character of the disable value is checked and
								// kept.
								case 5: if(!(((IndexedName)v.elementAt(j)).label.charAt(0)=='1') & !(((IndexedName)v.elementAt(j)).label.charAt(0)=='0')) 
											throw new BsdlException("Boundary register cell disval must be '0' or '1'."+"[line:"+((IndexedName)v.elementAt(j)).label+"]");
										disval=((IndexedName)v.elementAt(j)).label.charAt(0);
										break;
								case 6: if(!(((IndexedName)v.elementAt(j)).label.equals("Z") | ((IndexedName)v.elementAt(j)).label.equals("PULL0") | ((IndexedName)v.elementAt(j)).label.equals("PULL1") | 
											 ((IndexedName)v.elementAt(j)).label.equals("WEAK0") | ((IndexedName)v.elementAt(j)).label.equals("WEAK1") | ((IndexedName)v.elementAt(j)).label.equals("KEEPER"))) 
											throw new BsdlException("Undefined boundary register cell rslt:'"+((IndexedName)v.elementAt(j)).label+"'."+"[line:"+((IndexedName)v.elementAt(j)).index);
										rslt = ((IndexedName)v.elementAt(j)).label;
										// Stores the full cell, including control cell index,
										// disable value and result.
										bsdlModel.setCell(cellNumber, new BoundaryCell(pinName, portName, cellType, saveValue, ccell, disval, rslt));
										break;
							}
						}
					}while (!((IndexedName)v.elementAt(j)).label.equals(";"));
					// Every OUTPUT3/BIDIR cell must be controlled by a CONTROL or CONTROLR cell
					for(int k=0;k<bsdlModel.getCells().length;k++) 
						for(int l=0;l<2;l++) {
							// For each stored OUTPUT3/BIDIR cell, one of the two slots in row
							// bc.cellNumber must hold a CONTROL or CONTROLR cell. The message
							// names bc.cellNumber as the control cell for row k.
							BoundaryCell bc;
							if((bc=bsdlModel.getCells()[k][l])!=null && (bc.cellType.equals("OUTPUT3") | bc.cellType.equals("BIDIR")))
									if(!(bsdlModel.getCells()[bc.cellNumber][0].cellType.equals("CONTROL") || 
										 bsdlModel.getCells()[bc.cellNumber][0].cellType.equals("CONTROLR") || 
										 bsdlModel.getCells()[bc.cellNumber][1].cellType.equals("CONTROL") || 
										 bsdlModel.getCells()[bc.cellNumber][1].cellType.equals("CONTROLR")))
											throw new BsdlException("Cell '"+bc.cellNumber+"' can't be a control cell for cell '"+k+"'.");
						}
				} 
				else if (token.equals("INSTRUCTION_DISABLE") | token.equals("INSTRUCTION_GUARD") | 
						 token.equals("INSTRUCTION_USAGE") | token.equals("PIN_MAP") | 
						 token.equals("INSTRUCTION_SEQUENCE") | token.equals("BOUNDARY_CELLS")) {}
				else bsdlModel.setName(bsdlModel.getName()+"[Warning]"+"Undefined attribute of chip:'"+token+"'."+"[line:"+attributeNameLineNumber+"]"+"\n");
			}
		}
		
		// Final completeness checks: an entity name, at least one port entry, at least one
		// instruction, nonzero boundary and IR lengths, and non-empty capture bits.
		if(bsdlModel.getRevision().equals("")) throw new BsdlException("Name of chip is expected.");
		if(bsdlModel.getStrings().size()==0) throw new BsdlException("BSChip must have at least two ports.");
		if(bsdlModel.getGroups().size()==0) throw new BsdlException("BSChip must have at least one instruction.");
		if(bsdlModel.getBoundaryLength()==0) throw new BsdlException("Length of boundary register can`t be 0.");
		if(bsdlModel.getIrLength()==0) throw new BsdlException("Length of instruction register must be more than 0.");
		if(bsdlModel.getComment().equals("")) throw new BsdlException("INSTRUCTION_CAPTURE must have a value");
		// Every row 0 to length-1 needs slot 0 filled, so each boundary cell number must be
		// described.
		for(int cellIndex=0; cellIndex < bsdlModel.getCells().length; cellIndex++)
			if(bsdlModel.getCells()[cellIndex][0]==null) throw new BsdlException("Boundary cell with number:"+cellIndex+" is expected in Boundary register description.");
		return bsdlModel;
	}
	
 	/**
 	 * Accepts only 0, 1 and X; lower-case x also passes because the text was upper-cased. An empty
 	 * string passes because the loop never runs.
 	 */
 	private final static boolean isBinaryString(String a) {
		int i = 0;
		while(i < a.length()) {
			if(((a.charAt(i) != '1') & (a.charAt(i) != '0') & (a.charAt(i) != 'X'))) return false;
			i++;
		}
		return true;
	}
	
}
