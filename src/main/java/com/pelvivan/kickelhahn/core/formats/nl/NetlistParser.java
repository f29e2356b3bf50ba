/*
 * Turns netlist text into a Design. parse tokenizes the whole text with StreamTokenizer into the
 * shared token and line-number lists, records where the #BS, #NON-BS, #CLUSTERS and #NETS markers
 * sit, and hands each section's index range to its own section parser. Sections are read in a
 * fixed order: boundary-scan chips, other components, clusters, then nets, because net entries
 * look up components by name in the Design built so far. Model and AGM file names are resolved
 * through the project manager of the MainFrame passed in. After all sections, each simple
 * component checks its connections, and parse errors name the source line.
 */
package com.pelvivan.kickelhahn.core.formats.nl;

import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.cluster.Cluster;
import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;
import com.pelvivan.kickelhahn.core.elements.simple.Buffer;
import com.pelvivan.kickelhahn.core.elements.simple.Capacitor;
import com.pelvivan.kickelhahn.core.elements.simple.Diode;
import com.pelvivan.kickelhahn.core.elements.simple.Inductor;
import com.pelvivan.kickelhahn.core.elements.simple.Resistor;
import com.pelvivan.kickelhahn.core.elements.simple.Switch;
import com.pelvivan.kickelhahn.core.elements.simple.ThreePinComponent;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlChip;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlChipLoader;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlModel;
import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;
import com.pelvivan.kickelhahn.core.manager.project.ProjectException;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses netlist file.
 */
public class NetlistParser {

	/**
	 * Every token of the last parsed text, in order; numbers become integer strings and single
	 * characters become one-character strings. Section parsers walk this list by index.
	 */
	private List<String> tokens = new ArrayList<String>();
	/**
	 * Source line of each token, kept at the same index as in tokens so error messages can name
	 * the line.
	 */
	private List<Integer> tokenLines = new ArrayList<Integer>();

	/**
	 * Source of the project manager used to resolve BSDL model names, AGM files and the project
	 * directory.
	 */
	private MainFrame reporter;

	public NetlistParser(MainFrame reporter) {
		this.reporter = reporter;
	}


	/**
	 * Reads the whole file into one string, ending every line with the platform separator, then
	 * hands it to parse.
	 */
	public final Design readFile(final String filename) throws IOException,
	NetlistException, VariableException {

		final FileReader fr = new FileReader(filename);
		final BufferedReader fileReader = new BufferedReader(fr);

		String input;
		String nl = "";

		while((input = fileReader.readLine()) != null) {
			// Each line gets a separator back so StreamTokenizer still counts lines and words on
			// adjacent lines stay apart.
			nl += input + System.getProperty("line.separator"); //$NON-NLS-1$
		}

		fileReader.close();
		fr.close();

		return parse(nl);
	}


	/**
	 * Returns a Design holding the raw text plus everything parsed from it. Each section parser
	 * receives the marker's token index and an exclusive end index; -1 for both means the section
	 * is absent.
	 */
	public final Design parse(final String nl)
	throws NetlistException, IOException, VariableException {

		// Start (marker index) and exclusive end of each section; -1 marks a section that was not
		// found.
		int bsokne = -1;
		int bskokne = 0;

		int netn = -1;
		int netk = 0;

		int clusn = -1;
		int clusk = 0;

		int nbsn = -1;
		int nbsk = 0;

		String token;

		// The token lists are instance state, so each call starts from empty and they reflect only
		// the latest text.
		tokens.clear();
		tokenLines.clear();

		int i = 0;

		final Design content = new Design();

		content.setText(nl);

		final StreamTokenizer st = new StreamTokenizer(new StringReader(nl));

		// '!' starts a comment to end of line. '#' and '_' are added to the default letter word
		// characters, so markers like #BS read as one word. While number parsing is on, '.' and
		// '-' also continue a word, so #NON-BS and file names such as a.agm stay single tokens.
		st.commentChar('!');                               // CommentChar
		st.wordChars('#', '#');
		st.wordChars('_', '_');

		while (st.nextToken() != StreamTokenizer.TT_EOF) {

			// StreamTokenizer leaves sval null for numbers and ordinary characters; numbers are
			// cut to int, so 3.7 becomes "3", and an ordinary character such as ':' becomes ":".
			if((token = st.sval) == null){

				token = st.ttype == StreamTokenizer.TT_NUMBER ? (int)st.nval + "" : (char)st.ttype + ""; //$NON-NLS-1$

			}

			// Markers match in any case; if one appears twice, the later index wins.
			if (token.toUpperCase().equals("#BS")) { //$NON-NLS-1$
				bsokne = i;
			}
            if (token.toUpperCase().equals("#NON-BS")) { //$NON-NLS-1$
                nbsn = i;
            }
			if (token.toUpperCase().equals("#CLUSTERS")) { //$NON-NLS-1$
				clusn = i;
			}
			if (token.toUpperCase().equals("#NETS")) { //$NON-NLS-1$
                netn = i;

                // From #NETS on, '.' and '-' no longer join words or numbers, so U1.A-R1.B splits
                // into U1 . A - R1 . B, while '(' and ')' now join words so a pin name like A(0)
                // stays one token. The change affects every later token, including any marker that
                // follows.
                st.ordinaryChar('.');
                st.wordChars('(', '(');
                st.wordChars(')', ')');
                st.ordinaryChar('-');
			}

			// i equals the index the token gets in tokens, so each marker index points straight at
			// the marker.
			i++;

			tokens.add(token);
			tokenLines.add(Integer.valueOf(st.lineno()));

		}

		// ====== PARSING PROCEDURE ====== //

		parseBsChips(bsokne, bskokne = (bsokne == -1) ? -1 : nbsn != -1 ? nbsn : clusn != -1 ? clusn : netn != -1 ? netn : tokens.size(), content);

        // Each section ends at the first later marker present, in the order NON-BS, CLUSTERS,
        // NETS, else at the end of the token list, so sections must appear in that order. Example:
        // #BS at 0, #CLUSTERS at 10, #NETS at 20 and 35 tokens give BS 0..10, no non-BS section
        // (-1,-1), clusters 10..20 and nets 20..35.
        parseNonBsComponents(nbsn, nbsk = (nbsn == -1) ? -1 : clusn != -1 ? clusn : netn != -1 ? netn : tokens.size(), content);

		parseClusters(clusn, clusk = clusn == -1 ? -1 : netn != -1 ? netn : tokens.size(), content);

		// Nets come after every other section because each pin reference is resolved through
		// findComponent against what earlier sections added.
		parseNets(netn, netk = (netn == -1) ? -1 : tokens.size(), content);

		// Connection checks run only after all nets have been attached to component pins.
		initComponents(content);

		return content;
	}


	/**
	 * Calls checkConnected on every resistor, inductor, capacitor, switch, buffer, diode and
	 * three-pin component, skipping any list that is null; a NetlistException from any of them
	 * ends the parse.
	 */
	private static void initComponents(final Design content)
	throws NetlistException {

		final List<Resistor> resistors = content.getResistors();
		if (resistors != null) {

			for (int i = 0; i < resistors.size(); i++) {
				resistors.get(i).checkConnected();
			}
		}

		final List<Inductor> inductors = content.getInductors();
		if (inductors != null) {

			for (int i = 0; i < inductors.size(); i++) {
				inductors.get(i).checkConnected();
			}
		}

		final List<Capacitor> capacitors = content.getCapacitors();
		if (capacitors != null) {

			for (int i = 0; i < capacitors.size(); i++) {
				capacitors.get(i).checkConnected();
			}
		}

		final List<Switch> switches = content.getSwitches();
		if (switches != null) {

			for (int i = 0; i < switches.size(); i++) {
				switches.get(i).checkConnected();
			}
		}

		final List<Buffer> buffers = content.getBuffers();
		if (buffers != null) {

			for (int i = 0; i < buffers.size(); i++) {
				buffers.get(i).checkConnected();
			}
		}

		final List<Diode> diodes = content.getDiodes();
		if (diodes != null) {

			for (int i = 0; i < diodes.size(); i++) {
				diodes.get(i).checkConnected();
			}
		}

		if (content.getThreePinComponents() != null) {

			for (int i = 0; i < content.getThreePinComponents().size(); i++) {
				((ThreePinComponent) content.getThreePinComponents().get(i)).checkConnected();
			}
		}

	}


	/**
	 * Grammar: name ':' model ['(' agm {',' agm} ')'] followed by ',' and another model of the same
	 * chip, by '>' and the next chip, or by ';' to finish the section. Example: U1 : M1 (A, B) > U2 :
	 * M2 ; gives two chips in one chain. A ';' may appear only as the last token of the section.
	 */
	private Design parseBsChips(
		final int i,
		final int k,
		final Design content
	) throws NetlistException, VariableException {

		// i is the #BS index and k the exclusive end; j starts on the first token after the
		// marker. With no section both are -1, so j is 0 and the loop below never runs.
		int j = i;

		j++;

		// Each pass reads one chip, starting at its name.
		while (j + 1 < k) {

			// Names start with a letter and continue with letters or digits only, so '_' is
			// rejected even though the tokenizer keeps it inside words.
			if (!Character.isLetter(tokens.get(j).charAt(0))) {
				throw new NetlistException("BSChip name(" + tokens.get(j) + ") must begin with letter. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			for (int m = 1; m < tokens.get(j).length(); m++) {
				if (!Character.isLetterOrDigit(tokens.get(j).charAt(m))) {
					throw new NetlistException("BSChip name(" + tokens.get(j) + ") must contain only letters and digits. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}

			// The name is checked with containsComponent against what the Design already holds.
			if (content.containsComponent(tokens.get(j))) {
				throw new NetlistException("Duplicated component name : " + tokens.get(j) + ". [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			j++;

			if (j == k) {
				throw new NetlistException("Expected correct end of BS description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!tokens.get(j).equals(":")) { //$NON-NLS-1$
				throw new NetlistException("Expected symbol ':' after the name of BSChip: " + tokens.get(j-1) + " .[line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// The chip takes its name from the token before ':' and collects one loader per model.
			final BsdlChip bsChip = new BsdlChip(tokens.get(j-1));

			// Each pass reads one model; a ',' after it loops back here for another model of the
			// same chip.
			while (true) {

				j++;

				if (j == k) {
					throw new NetlistException("Expected correct end of BS description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Model names are resolved through the project manager; an unknown name is a parse
				// error.
				BsdlModel bsdlModel = reporter.getProjectManager().getBsdl(tokens.get(j));

				if (bsdlModel == null)
					throw new NetlistException("Type name(" + tokens.get(j) + ")is incorrect . [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				final BsdlChipLoader chipLoader = new BsdlChipLoader(bsdlModel);

				bsChip.addCell(chipLoader);

				j++;

				if (j == k) {
					throw new NetlistException("Expected correct end of BS description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// An optional bracketed list attaches AGM files to this model's loader.
				if (tokens.get(j).equals("(")) { //$NON-NLS-1$

					// AGM file list, separated by ',' and closed by ')'
					while (true) {

						j++;

						if (j == k) {
							throw new NetlistException("Expected correct end of BS description . [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
						}

						AgmFile agmFile = reporter.getProjectManager().getSsbdd(tokens.get(j));

						if (agmFile == null) {
							throw new NetlistException("Incorrect name(" + tokens.get(j) + ") of AGM file. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}

						try{

							// A ProjectException from findFile is reported with the same message
							// as an unknown AGM name.
							chipLoader.addEntry(agmFile, reporter.getProjectManager().findFile(tokens.get(j)));

						}catch(ProjectException pe){

							throw new NetlistException("Incorrect name(" + tokens.get(j) + ") of AGM file. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						}

						j++;

						if (j == k) {
							throw new NetlistException("Expected correct end of BS description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
						}

						if (tokens.get(j).equals(")")) { //$NON-NLS-1$

							break;

						} else if (tokens.get(j).equals(",")) { //$NON-NLS-1$
							continue;
						}

						// Any other token ends the list; the check below reports it.
						break;

					}

					if (!tokens.get(j).equals(")")) { //$NON-NLS-1$
						throw new NetlistException("Expected symbol ',' OR ')' after AGM description. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}

					j++;

					if (j == k) {
						throw new NetlistException("Expected correct end of BS description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
					}

				}

				// After the type comes ',' to add another model to the same chip, '>' before the
				// next chip, or ';' as the final terminator. Both ';' and '>' close the current chip.
				switch (tokens.get(j).charAt(0)) {

				// Example: U1 : M1 , M2 ; gives one chip with two loaders, while U1 : M1 ; U2 : M2
				// ; fails because the first ';' is not the section's last token.
				case ',':

					if (j + 1 == k) {
						throw new NetlistException("Expected symbol ';' at the end of last BS description. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;

				case ';':

					if (j + 1 == k) {
						break;
					}

					throw new NetlistException("Symbol ';' expected only at the end of last BS description. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				case '>':
					if (j + 1 == k) {
						throw new NetlistException("Expected symbol ';' at the end of last BS description. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;

				default:
					throw new NetlistException("Expected a symbol ',' or ';' or '>' after the type of chip. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				// A chip is added only once ';' or '>' closes it, with j moved to the next chip
				// name or, after ';', to k.
				if (tokens.get(j).equals(";") || tokens.get(j).equals(">")) { //$NON-NLS-1$ //$NON-NLS-2$
					j++;
					content.addBsChip(bsChip);

					break;

				}

			}

		} // while end

		return content;

	}


	/**
	 * Reads entries name ':' comp '.' pin {'-' comp '.' pin} ';'. Example: N1 : U1.A - R1.2 ;
	 * links two pins to net N1.
	 */
	private Design parseNets(
		final int i,
		final int k,
		final Design content
	) throws NetlistException {

		int j = i;

		// An absent section (-1,-1) or a bare #NETS marker leaves nothing to read.
		if (i + 1 >= k) {
			return content;
		}

		// j lands on the next net name; after a net's ';' this is the following token.
		while (++j < k) {

            Net net = null;

			if (!Character.isLetter(tokens.get(j).charAt(0))) {
				throw new NetlistException("Net name(" + tokens.get(j) + ") must begin with letter. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			for (int m = 1; m < tokens.get(j).length(); m++) {
				if (!Character.isLetterOrDigit(tokens.get(j).charAt(m))) {
					throw new NetlistException("Net name(" + tokens.get(j) + ") must contain only letters and digits. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}

            // Nets come from createNet, which a subclass may override to return another Net.
            net = createNet(tokens.get(j));

			if (content.containsNet(net)) {
				throw new NetlistException("Duplicated net name: " + tokens.get(j) + ". [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			if (++j == k) {
				throw new NetlistException("Expected correct end of net description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The post-increment leaves j on the first component name.
			if (!tokens.get(j++).equals(":")) { //$NON-NLS-1$
				throw new NetlistException("Expected symbol ':' after the net name: " + tokens.get(j-2) + " .[line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// Counts pins read plus one, so it is 2 after a single pin.
			int pinNumber = 1;

			do {

				NetNode currentNode;

				if (j == k) {
					throw new NetlistException("Expected correct end of net description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// The component name is now at j-1 and j should be on the '.'.
				if (++j == k) {
					throw new NetlistException("Expected correct end of module description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (!tokens.get(j).equals(".")) { //$NON-NLS-1$
					throw new NetlistException("Expected a symbol '.' after the " + pinNumber + " component name: " + tokens.get(j-1) + " .[line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}

				if (++j == k) {
					throw new NetlistException("Expected correct end of module description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// With j on the pin, the component name is two tokens back.
				BoardComponent component = content.findComponent(tokens.get(j-2));

				if (component == null) {
					throw new NetlistException("No such component described inside of modules blocks: " + tokens.get(j-2) + " .[line: " + tokenLines.get(j-2) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}

				// findNet signals an unknown pin by throwing NetLabel, turned into a parse error
				// here.
				try {

					currentNode = component.findNet(tokens.get(j));

				} catch (NetLabel nl) {
					throw new NetlistException("No such pin in the component: " + tokens.get(j) + " .[line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}

				// The node and the net point at each other.
				net.addNode(currentNode);
                currentNode.setNet(net);

				// j moves to the separator after the pin.
				if (++j == k) {
					throw new NetlistException("Expected correct end of module description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				pinNumber++;

			} while (tokens.get(j++).equals("-")); //$NON-NLS-1$

			// The do-while condition moved j past the separator; stepping back puts j on it, and
			// anything but ';' is an error.
			if (!tokens.get(--j).equals(";")) { //$NON-NLS-1$
				throw new NetlistException("Expected symbol ';' at the end of net description. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// pinNumber 2 means one pin: N1 : U1.A ; is rejected, while N1 : U1.A - R1.2 ; ends at
			// 3 and passes.
			if (pinNumber == 2) {
				throw new NetlistException("Expected two or more pins in the net description. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// A net is added only after its ';' and pin count have been checked.
			content.addNet(net);

		} // while end

		return content;
	}


    protected Net createNet(String name) {

        return new Net(name);
    }


	/**
	 * Reads entries name ':' agmFile separated by ',' and ended by one ';' that must be the
	 * section's last token, creating a Cluster per entry. Example: C1 : a.agm , C2 : b.agm ; adds
	 * two clusters.
	 */
	private Design parseClusters(
		final int i,
		final int k,
		final Design content
	) throws NetlistException, VariableException {

		int j = i;

		// An absent section (-1,-1) or a bare #CLUSTERS marker leaves nothing to read.
		if (i + 1 >= k) {
			return content;
		}

		do {

			if (++j == k) {
				throw new NetlistException("Expected cluster name after symbol ','. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!Character.isLetter(tokens.get(j).charAt(0))) {
				throw new NetlistException("Cluster name(" + tokens.get(j) + ") must begin with letter. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			for (int m = 1; m < tokens.get(j).length(); m++)
				if (!Character.isLetterOrDigit(tokens.get(j).charAt(m))) {
					throw new NetlistException("Cluster name(" + tokens.get(j) + ") must contain only letters and digits. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

			// Cluster names are checked with containsComponent, so a name it already reports is
			// rejected.
			if (content.containsComponent(tokens.get(j))) {
				throw new NetlistException("Duplicated cluster name : " + tokens.get(j) + ". [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			}

			if (++j == k) {
				throw new NetlistException("Expected symbol ':' after the name of cluster: " + tokens.get(j-1) + " .[line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			if (!tokens.get(j).equals(":")) { //$NON-NLS-1$
				throw new NetlistException("Expected symbol ':' after the name of cluster: " + tokens.get(j-1) + " .[line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			if (++j == k) {
				throw new NetlistException("Expected name of AGM file after symbol ':' .[line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			final AgmFile agmFile = reporter.getProjectManager().getSsbdd(tokens.get(j));

			if (agmFile == null) {
				throw new NetlistException("Incorrect name of AGM file:" + tokens.get(j) + " .[line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The cluster name is two tokens back, before the ':'.
			final Cluster temp = new Cluster(tokens.get(j-2), agmFile);

			// The cluster's file is the AGM name resolved against the project directory.
			temp.setFile(new File(reporter.getProjectManager().getProjectDir()+File.separator+tokens.get(j)));

			content.addCluster(temp);

			// j moves to the separator; ',' starts another entry.
			if (++j == k) {
				throw new NetlistException("Expected symbol ';' at the end of last cluster description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
			}

		} while (tokens.get(j).equals(","));

		// The loop stops on a separator other than ','; if tokens remain after it, it was not the
		// section's last token. Example: C1 : a.agm ; C2 : b.agm ; fails here at the first ';'.
		if (++j < k) {
			throw new NetlistException("Expected symbol ',' at the end of cluster description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The separator, now at j-1, must be ';'.
		if (!tokens.get(j-1).equals(";")) { //$NON-NLS-1$
			throw new NetlistException("Expected symbol ';' at the end of last cluster description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return content;

	}

    /**
     * Reads entries name ':' type with the same ',' and closing ';' layout as clusters, mapping
     * each type keyword to a component class; TRANSISTOR becomes a ThreePinComponent. Example: R1
     * : resistor , Q1 : TRANSISTOR ; adds a resistor and a three-pin component.
     */
    private Design parseNonBsComponents(
        int i,
        int k,
        Design content
    ) throws NetlistException {

        int j = i;

        // An absent section (-1,-1) or a bare #NON-BS marker leaves nothing to read.
        if (i + 1 >= k) {
            return content;
        }

        do {

            if (++j == k) {
                throw new NetlistException("Expected Non-BS component name after symbol ','. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (!Character.isLetter(tokens.get(j).charAt(0))) {
                throw new NetlistException("Non-BS component name(" + tokens.get(j) + ") must begin with letter. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            for (int m = 1; m < tokens.get(j).length(); m++) {
                if (!Character.isLetterOrDigit(tokens.get(j).charAt(m))) {
                    throw new NetlistException("Non-BS component name(" + tokens.get(j) + ") must contain only letters and digits. [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }

            if (content.containsComponent(tokens.get(j))) {
                throw new NetlistException("Duplicated component name: " + tokens.get(j) + ". [line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            if (++j == k) {
                throw new NetlistException("Expected symbol ':' after the name of Non-BS component: " + tokens.get(j-1) + " .[line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            if (!tokens.get(j).equals(":")) { //$NON-NLS-1$
                throw new NetlistException("Expected symbol ':' after the name of Non-BS component: " + tokens.get(j-1) + " .[line: " + tokenLines.get(j) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            if (++j == k) {
                throw new NetlistException("Expected type of Non-BS component after symbol ':'. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
            }

			// Type keywords compare case-insensitively; the component name is two tokens back,
			// before the ':'.
			if (tokens.get(j).toUpperCase().equals("RESISTOR")) {
				content.addResistor(new Resistor(tokens.get(j-2)));
			} else if (tokens.get(j).toUpperCase().equals("TRANSISTOR")) {
                content.addThreePinComponent(new ThreePinComponent(tokens.get(j-2)));
            } else if (tokens.get(j).toUpperCase().equals("CAPACITOR")) {
                content.addCapacitor(new Capacitor(tokens.get(j-2)));
            } else if (tokens.get(j).toUpperCase().equals("INDUCTOR")) {
                content.addInductor(new Inductor(tokens.get(j-2)));
            } else if (tokens.get(j).toUpperCase().equals("BUFFER")) {
                content.addBuffer(new Buffer(tokens.get(j-2)));
            } else if (tokens.get(j).toUpperCase().equals("DIODE")) {
                content.addDiode(new Diode(tokens.get(j-2)));
            } else if (tokens.get(j).toUpperCase().equals("SWITCH")) {
                content.addSwitch(new Switch(tokens.get(j-2)));
            } else {
                throw new NetlistException("Expected correct type of Non-BS description. [line: " + tokenLines.get(j) + " ]");
            }

            if (++j == k) {
                throw new NetlistException("Expected symbol ';' at the end of last Non-BS component description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } while (tokens.get(j).equals(","));

        // As in parseClusters, the closing ';' must be the last token of the section.
        if (++j < k) {
            throw new NetlistException("Expected symbol ',' at the end of Non-BS component description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (!tokens.get(j-1).equals(";")) { //$NON-NLS-1$
            throw new NetlistException("Expected symbol ';' at the end of last Non-BS component description. [line: " + tokenLines.get(j-1) + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return content;
    }

}
