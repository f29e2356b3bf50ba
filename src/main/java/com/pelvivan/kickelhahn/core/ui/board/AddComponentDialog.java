/*
 * A dialog that collects a component name, a type and, for chips and clusters, BSDL and AGM
 * choices, then writes a matching entry into the netlist text area it was given. The constructor
 * parses the current text so that the name check can reject names already in the design. Listeners
 * on the name field, the lists and the type combo tie the OK button to a valid name plus whatever
 * selection the type needs. Pressing OK runs actionPerformed, which copies chosen library files
 * into the project directory, builds the entry, and inserts it into the matching #BS, #NON-BS or
 * #CLUSTERS section, creating the header when it is absent; callers then read isConfirmed.
 */
package com.pelvivan.kickelhahn.core.ui.board;

import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlModel;
import com.pelvivan.kickelhahn.core.formats.nl.Design;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class AddComponentDialog extends JDialog implements ActionListener
{
	/**
	 * Accumulates the text to insert; when a section header was absent it begins with "\n#", and
	 * actionPerformed tests character 1 to tell that case apart.
	 */
	private String output = "";
	private JButton okButton = new JButton("OK");
	private JLabel nameLabel = new JLabel("Name:");
	private JTextField nameField = new JTextField();
	private JLabel errorLabel = new JLabel();
	private JLabel bsdlLabel = new JLabel("BSDL:");
	private JLabel agmLabel = new JLabel("AGM:");
	private JLabel typeLabel = new JLabel("Type:");
	/**
	 * Order matters: index 0 is the chip type and index 1 the cluster type, which the switch in
	 * actionPerformed and the AGM selection listener test by index, while entries 2 to 8 are
	 * written into the netlist by name.
	 */
	private String typeNames[] = {
		"BS Chip", "Cluster", "Buffer", "Capacitor", "Diode", "Inductor", "Resistor", "Switch", "Transistor"
	};
	private JComboBox typeCombo;
	private JList bsdlList;
	private JList agmList;
	/**
	 * Set only when the editor text was non-empty and parsed; otherwise it stays null and the
	 * duplicate-name check is skipped.
	 */
	private Design existingComponents;
	private boolean nameValid;
	private boolean hasSelection;
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private JScrollPane bsdlScroll;
	private JScrollPane agmScroll;
	private JPanel mainPanel;
	private JPanel formPanel;
	private JPanel buttonPanel;
	private JTextArea editorText;
	private JCheckBox showLibraryCheck;
	private MainFrame owner;
	private boolean confirmed;
	/**
	 * List indices below bsdlNames.length are project entries; a higher index i maps to
	 * bsdlLibraryItems.get(i - bsdlNames.length), which actionPerformed relies on.
	 */
	private String bsdlNames[];
	private List bsdlLibraryItems;
	private List agmLibraryFiles;
	private JPanel bsdlPanel;
	private JPanel agmPanel;
	private String agmNames[];

	/**
	 * Lists project AGM names and, when the library box is ticked, appends library files whose
	 * names are not already listed; e.g. project [a, b] and library [b, c] give [a, b, c] with
	 * agmLibraryFiles = [c], so list index 2 maps to library index 0.
	 */
	private void refreshAgmList()
	{
		agmNames = owner.getProjectManager().getAgmFileNames();
		if (!showLibraryCheck.isSelected())
		{
			agmList.setListData(agmNames);
			return;
		}

		File agmFiles[] = owner.getProjectManager().listAgmFiles();
		if (agmFiles.length == 0)
		{
			agmList.setListData(agmNames);
			return;
		}

		List allItems = new ArrayList();
		agmLibraryFiles = new ArrayList();

		for (int i = 0; i < agmNames.length; i++)
			allItems.add(agmNames[i]);

		for (int i = 0; i < agmFiles.length; i++)
			if (!allItems.contains(agmFiles[i].getName()))
			{
				allItems.add(agmFiles[i].getName());
				agmLibraryFiles.add(agmFiles[i]);
			}

		agmList.setListData(allItems.toArray());
	}

	/**
	 * Same scheme as refreshAgmList, but library models are matched and listed by their revision
	 * string.
	 */
	private void refreshBsdlList()
	{
		bsdlNames = owner.getProjectManager().getBsdlNames();
		if (!showLibraryCheck.isSelected())
		{
			bsdlList.setListData(bsdlNames);
			return;
		}

		BsdlModel bsdlModels[] = owner.getProjectManager().listBsdlFiles();
		if (bsdlModels.length == 0)
		{
			bsdlList.setListData(bsdlNames);
			return;
		}

		List allItems = new ArrayList();
		bsdlLibraryItems = new ArrayList();

		for (int i = 0; i < bsdlNames.length; i++)
			allItems.add(bsdlNames[i]);

		for (int i = 0; i < bsdlModels.length; i++)
			if (!allItems.contains(bsdlModels[i].getRevision()))
			{
				allItems.add(bsdlModels[i].getRevision());
				bsdlLibraryItems.add(bsdlModels[i]);
			}

		bsdlList.setListData(allItems.toArray());
	}

	public AddComponentDialog(JTextArea textArea, MainFrame context)
		throws HeadlessException
	{
		super(context.getOwnerFrame());
		nameValid = false;
		hasSelection = false;
		typeCombo = new JComboBox(typeNames);
		bsdlList = new JList();
		agmList = new JList();
		showLibraryCheck = new JCheckBox("Show library components", true);
		confirmed = false;
		editorText = textArea;
		owner = context;
		setResizable(false);
		// Runs after showLibraryCheck is created (ticked), so the lists first open with library
		// entries included.
		refreshBsdlList();
		refreshAgmList();
		setTitle("Add New Component");
		mainPanel = new JPanel();
		formPanel = new JPanel();
		buttonPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		formPanel.setLayout(new GridBagLayout());
		errorLabel.setMinimumSize(new Dimension(120, 24));
		errorLabel.setPreferredSize(new Dimension(120, 24));
		// 0 is SwingConstants.CENTER.
		errorLabel.setHorizontalAlignment(0);
		errorLabel.setForeground(Color.RED);
		formPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		formPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		nameField.setPreferredSize(new Dimension(100, 24));
		nameField.setMinimumSize(new Dimension(100, 24));
		nameField.setColumns(7);
		formPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		formPanel.add(errorLabel, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		formPanel.add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 13, new Insets(5, 0, 0, 0), 0, 0));
		formPanel.add(typeCombo, new GridBagConstraints(1, 1, 2, 1, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		// 2 allows several BSDL entries for one chip; the AGM list uses 0 (single selection)
		// because one AGM choice is appended to every selected BSDL name.
		bsdlList.setSelectionMode(2);
		bsdlList.setLayoutOrientation(0);
		bsdlList.setVisibleRowCount(-1);
		agmList.setSelectionMode(0);
		agmList.setLayoutOrientation(0);
		agmList.setVisibleRowCount(-1);
		bsdlScroll = new JScrollPane(bsdlList);
		agmScroll = new JScrollPane(agmList);
		// The chip card stacks the BSDL list over the AGM list; the cluster card later takes the
		// AGM scroll pane alone.
		bsdlPanel = new JPanel(new GridLayout(2, 1, 0, 3));
		bsdlPanel.add(bsdlScroll);
		bsdlPanel.add(agmScroll);
		agmPanel = new JPanel(new GridLayout(1, 1, 0, 0));
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(bsdlPanel, "bsdl");
		cardPanel.add(agmPanel, "agm");
		cardLayout.show(cardPanel, "bsdl");
		// 4 is SwingConstants.RIGHT.
		bsdlLabel.setHorizontalAlignment(4);
		formPanel.add(bsdlLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 11, 2, new Insets(5, 0, 0, 5), 0, 0));
		agmLabel.setHorizontalAlignment(4);
		formPanel.add(agmLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		cardPanel.setMinimumSize(new Dimension(100, 150));
		cardPanel.setPreferredSize(new Dimension(100, 200));
		formPanel.add(cardPanel, new GridBagConstraints(1, 2, 2, 2, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		formPanel.add(showLibraryCheck, new GridBagConstraints(1, 4, 2, 1, 0.0D, 0.0D, 10, 2, new Insets(5, 0, 0, 5), 0, 0));
		mainPanel.add("Center", formPanel);
		mainPanel.add("South", buttonPanel);
		buttonPanel.add(okButton);
		setSize(310, 350);
		setLayout(new GridLayout(1, 1));
		add(mainPanel);
		// Parsing is skipped for empty text; any of the four caught failures is shown through the
		// main frame and leaves existingComponents null.
		if (!editorText.getText().equals(""))
		{
			Exception error = null;
			try {
				existingComponents = context.getProjectManager().getNetlist().parse(editorText.getText());
			} catch (NetlistException e) {
				error = e;
			} catch (IOException e) {
				error = e;
			} catch (NullPointerException e) {
				error = e;
			} catch (VariableException e) {
				error = e;
			}
			if (error != null) {
				context.getMainFrame().showError(error);
			}
		}
		hasSelection = false;
		okButton.setEnabled(false);
		// Re-checks the name on every caret move: it must be non-empty, must not start with a
		// digit, must hold only letters or digits, and must not name an existing component; "1R"
		// and "R-1" fail, "R1" passes. OK is also allowed when a list is disabled, which is the
		// passive-type case.
		nameField.addCaretListener(new CaretListener() {

				public final void caretUpdate(CaretEvent event)
				{
					errorLabel.setText("");
					nameValid = true;
					if (nameField.getText().equals("") || Character.isDigit(nameField.getText().charAt(0)))
					{
						errorLabel.setText("Name is invalid");
						nameValid = false;
					}
					for (int i = 0; i < nameField.getText().length(); i++)
						if (!Character.isLetterOrDigit(nameField.getText().charAt(i)))
						{
							errorLabel.setText("Name is invalid");
							nameValid = false;
							break;
						}

					if (existingComponents != null && existingComponents.containsComponent(nameField.getText()))
					{
						errorLabel.setText("Duplicate name");
						nameValid = false;
					}
					okButton.setEnabled(nameValid && (hasSelection || !agmList.isEnabled() || !bsdlList.isEnabled()));
				}


			});
		bsdlList.addListSelectionListener(new ListSelectionListener() {

				public final void valueChanged(ListSelectionEvent event)
				{
					hasSelection = !bsdlList.isSelectionEmpty();
					okButton.setEnabled(nameValid && hasSelection);
				}


			});
		agmList.addListSelectionListener(new ListSelectionListener() {

				public final void valueChanged(ListSelectionEvent event)
				{
					// For the chip type only a BSDL selection counts, so the AGM choice is
					// optional there; for a cluster the AGM choice is required.
					hasSelection = typeCombo.getSelectedIndex() == 0 ? !bsdlList.isSelectionEmpty() : !agmList.isSelectionEmpty();
					okButton.setEnabled(nameValid && hasSelection);
				}


			});
		typeCombo.addItemListener(new ItemListener() {

				public final void itemStateChanged(ItemEvent event)
				{
					String selection = (String)event.getItem();
					if (selection.equals("BS Chip"))
					{
						agmList.setEnabled(true);
						// Adding the AGM scroll pane back moves it out of agmPanel, because a
						// Swing component has only one parent; the cluster branch below moves it
						// the other way.
						bsdlPanel.add(agmScroll);
						bsdlList.setEnabled(true);
						showLibraryCheck.setEnabled(true);
						bsdlLabel.setEnabled(true);
						agmLabel.setVisible(true);
						cardLayout.show(cardPanel, "bsdl");
						bsdlLabel.setText("BSDL:");
						bsdlList.clearSelection();
						hasSelection = false;
					} else
					if (selection.equals("Cluster"))
					{
						agmPanel.add(agmScroll);
						agmList.setEnabled(true);
						bsdlList.setEnabled(true);
						showLibraryCheck.setEnabled(true);
						agmLabel.setVisible(false);
						bsdlLabel.setEnabled(true);
						cardLayout.show(cardPanel, "agm");
						bsdlLabel.setText("AGM:");
						agmList.clearSelection();
						hasSelection = false;
					} else
					{
						// Passive types need no file, so the selection requirement counts as met
						// and the file lists are disabled.
						showLibraryCheck.setEnabled(false);
						bsdlLabel.setEnabled(false);
						agmList.setEnabled(false);
						bsdlList.setEnabled(false);
						hasSelection = true;
					}
					okButton.setEnabled(nameValid && hasSelection);
				}

			});
		// Enter in the dialog presses OK.
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(this);
		showLibraryCheck.addItemListener(new ItemListener() {

				public final void itemStateChanged(ItemEvent event)
				{
					refreshBsdlList();
					refreshAgmList();
				}

			});
	}

	public final boolean isConfirmed()
	{
		return confirmed;
	}

	/**
	 * cost holds the index of the target section header (-1 if absent, -2 not yet chosen) and
	 * buserror the index where that section ends. The chip case deliberately falls through the
	 * passive and cluster cases; since cost is already set there, those cases only look up the
	 * section end.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		int cost = -2;
		int buserror = -2;
		String separator = "";
		// Comments are blanked out, keeping every index, so a "#BS" inside a '!' comment is not
		// taken for the section header.
		String headerText = Pattern.compile("!.*").matcher(editorText.getText().toUpperCase()).replaceAll(m -> " ".repeat(m.group().length()));
		switch(typeCombo.getSelectedIndex()) {
		    // Chips
		case 0:
			cost = headerText.indexOf("#BS");
			if (cost == -1)
				output = output + "\n#BS\n";
			// Parallel arrays: names[i] sits at list index selectedIndices[i].
			Object names[] = bsdlList.getSelectedValues();
			int selectedIndices[] = bsdlList.getSelectedIndices();
			output = output + nameField.getText() + ":";
			boolean needUpdate = false;
			for (int i = 0; i < names.length; i++)
			{
				// An index past the project names is a library model, so its file is copied into
				// the project directory before the entry refers to it.
				if (selectedIndices[i] >= bsdlNames.length)
				{
					BsdlModel model = (BsdlModel)bsdlLibraryItems.get(selectedIndices[i] - bsdlNames.length);
					File file = model.getFile();
					try {
						FileUtils.copyFile(file, new File(owner.getProjectManager().getProjectDir() + File.separator + file.getName()));
						needUpdate = true;
					} catch (IOException e) {
					}
				}
				String revision = "";
				// The AGM choice is appended to each selected name; selecting X and Y with AGM
				// "a.agm" gives "U1:X(a.agm),Y(a.agm);" once the trailing comma is cut below.
				if (agmList.getSelectedValue() != null)
				{
					revision = "(" + agmList.getSelectedValue() + ")";
					if (agmList.getSelectedIndex() >= agmNames.length)
					{
						File file = (File)agmLibraryFiles.get(agmList.getSelectedIndex() - agmNames.length);
						try {
							FileUtils.copyFile(file, new File(owner.getProjectManager().getProjectDir() + File.separator + file.getName()));
							needUpdate = true;
						} catch (IOException e) {}
					}
				}
				output = output + names[i] + revision + ",";
			}

			// Runs only when at least one library file was copied into the project directory.
			if (needUpdate)
				owner.deactivateOtherViewers((ViewerEditor) null);
			output = output.substring(0, output.length() - 1);
			output = output + ";";
			// Buffers
		case 2:
			// Capacitors
		case 3:
			// Diodes
		case 4:
			// Inductors
		case 5:
			// Resistors
		case 6:
			// Switches
		case 7:
			// Transistors
		case 8:
			// cost is still -2 only when a passive type was chosen directly, so the entry reads
			// e.g. "R1:Resistor;".
			if (cost == -2)
			{
				cost = headerText.indexOf("#NON-BS");
				if (cost == -1)
					output = output + "\n#NON-BS\n";
				output = output + nameField.getText() + ":" + (String)typeCombo.getSelectedItem() + ";";
			} else
			{
				// For a chip, the #BS section ends where #NON-BS starts, if it exists.
				buserror = headerText.indexOf("#NON-BS");
			}
			// Clusters
		case 1:
			if (cost == -2)
			{
				cost = headerText.indexOf("#CLUSTERS");
				if (cost == -1)
					output = output + "\n#CLUSTERS\n";
				// A cluster entry names the chosen AGM, e.g. "C1:a.agm;".
				output = output + nameField.getText() + ":" + agmList.getSelectedValue() + ";";
			} else
			if (buserror == -1 || buserror == -2)
				buserror = headerText.indexOf("#CLUSTERS");
			if (buserror == -1 || buserror == -2)
				buserror = headerText.indexOf("#NETS");
			if (buserror == -1)
				buserror = editorText.getText().length();
			break;
		default:
			break;
		}
		// Only a newly created header makes character 1 a '#'; the whole block, minus its leading
		// newline, then goes at the section end.
		if (output.charAt(1) == '#')
		{
			editorText.insert(output.substring(1) + "\n", buserror);
		} else
		{
			// separator is empty, so this is the existing text from the header up to the section
			// end.
			String section = separator + editorText.getText().substring(cost, buserror);
			if (section.indexOf(";") != -1)
			{
				// find the first ';' that is not inside a '!' line comment
				boolean insideComment = false;
				int i;
				for (i = 0; i < buserror - cost; i++)
				{
					char character = section.charAt(i);
					if (character == '!')
						insideComment = true;
					if (character == '\n' && insideComment)
						insideComment = false;
					if (character == ';' && !insideComment)
						break;
				}

				// A ';' outside comments was found: the new entry goes on a new line after it, and
				// that ';' becomes ',' for non-chip types or '>' for chips. The insert lands after
				// the ';', so its offset i + cost is still right for the replacement.
				if (i != buserror - cost)
				{
					editorText.insert("\n" + output, i + cost + 1);
					editorText.setText(editorText.getText().substring(0, i + cost) + (typeCombo.getSelectedIndex() != 0 ? "," : ">") + editorText.getText().substring(i + 1 + cost));
				} else
				{
					// Only commented ';' characters were found, so the entry goes one character
					// before the section end.
					editorText.insert("\n" + output, buserror - 1);
				}
			} else
			{
				// A section with no ';' at all gets the entry at its end, followed by a newline.
				editorText.insert(output + "\n", buserror);
			}
		}
		// Clears the inputs; confirmed tells the caller that an entry was written.
		nameField.setText("");
		bsdlList.clearSelection();
		agmList.clearSelection();
		confirmed = true;
		setVisible(false);
	}


}
