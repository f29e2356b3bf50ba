/*
 * Registers the .nl netlist file type with the application's format handling and describes such
 * files from the design they load into. The constructor passes the extension, description and
 * small icon from the fields below to the FormatHandler setters, with icons loaded through the
 * shared main frame. Both describe and createInfoPanel ask the frame's project manager for the
 * design on every call, and fall back when it returns null: a name-only HTML line, or no page at
 * all. Otherwise both report the same counts, describe as an HTML text and createInfoPanel as a
 * grid of read-only text fields.
 */
package com.pelvivan.kickelhahn.core.formats.nl;

import com.pelvivan.common.settings.ui.DefaultSettingsPage;
import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.kickelhahn.core.formats.common.FormatHandler;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class NetlistFormat extends FormatHandler
{

    /**
     * Extension list handed to setExtensions in the constructor; entries carry no leading dot.
     */
    protected String[] extensions = {"nl"};

    /**
     * Text handed to setDescription in the constructor as the file type's description.
     */
    protected String description3 = "Netlist Files";

    /**
     * Relative path of the small icon, joined with the platform separator and resolved by the
     * frame's loadIcon; it becomes the format's own icon.
     */
    protected String smallIconPath = "files" + File.separator
	    + "fileNL16x16.png";

    /**
     * Path of the larger icon, loaded only when createInfoPanel builds its page.
     */
    protected String iconPath = "files" + File.separator + "fileNL.png";


    /**
     * Main frame that supplies icons and the project manager; it must not be null, because the
     * constructor dereferences it at once.
     */
    private MainFrame resources;

    /**
     * Field initialisers run before this body, so extensions, description3 and smallIconPath
     * already hold their values when passed on here.
     */
    public NetlistFormat(final MainFrame resources)
    {
	this.resources = resources;
	setExtensions(extensions);
	setDescription(description3);
	setIcon(resources.loadIcon(smallIconPath));
    }

    @Override
    public final String describe(final File file)
    {
	Design cc = null;
	// The design is fetched from the project manager on each call; this handler keeps nothing
	// between calls.
	cc = resources.getProjectManager().loadNetlist(file);
	// When the file cannot be read as a design, only the file name is shown.
	if (cc == null)
	{
	    return "<html><body><b>Netlist File:</b>&nbsp;" + file.getName();
	}

	String description = "";
	// Builds name and count lines, each ending in <br>, and indents the breakdowns with
	// non-breaking spaces: four for totals under the component count, eight for the parts of the
	// non-boundary-scan total.
	description = "<b>Name:</b>&nbsp;" + file.getName() + "<br>";
	description = description + "<b>Number of Components:</b>&nbsp;"
		+ cc.getComponentCount() + "<br>";
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "<b>Number of Boundary-Scan Chips:</b>&nbsp;" + cc.getChips().size() + "<br>";
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "<b>Number of Non-Boundary-Scan Components:</b>&nbsp;"
		+ cc.getNonBoundaryScanCount() + "<br>";
	
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Buffers:</b>&nbsp;"
		+ cc.getBuffers().size() + "<br>";
	
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Capacitors:</b>&nbsp;"
		+ cc.getCapacitors().size() + "<br>";
	
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Diodes:</b>&nbsp;"
		+ cc.getDiodes().size() + "<br>";
	
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Inductors:</b>&nbsp;"
		+ cc.getInductors().size() + "<br>";
	
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Resistors:</b>&nbsp;"
		+ cc.getResistors().size() + "<br>";
	
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Switches:</b>&nbsp;"
		+ cc.getSwitches().size() + "<br>";
	
	// The transistor figure is the size of the design's three-pin component list.
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "<b>Transistors:</b>&nbsp;"
		+ cc.getThreePinComponents().size() + "<br>";
	
	// Clusters are counted from the design's cells, at the same four-space level as the chip
	// totals.
	description = description + "&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "<b>Number of Clusters:</b>&nbsp;" + cc.getCells().size() + "<br>";
	description = description + "<b>Number of Nets:</b>&nbsp;"
		+ cc.getNets().size() + "<br>";
	return description;
    }

    /**
     * Single size shared by every value field, set as minimum, preferred and maximum so the grid
     * neither stretches nor shrinks them; since it is public and static, changing it affects every
     * page built afterwards.
     */
    public static Dimension fieldSize = new Dimension(160, 16);

    /**
     * Builds a read-only page with one label and value row per count, or returns null when the
     * file cannot be read as a design.
     */
    @Override
    public final SettingsPage createInfoPanel(final File file)
    {
	Design cc = null;
	cc = resources.getProjectManager().loadNetlist(file);

	if (cc == null)
	{
	    return null;
	}
	// top panel
	CaptionedPanel topPanel = new CaptionedPanel();
	topPanel.setText("Netlist Info");

	JPanel settingsPanel = topPanel.getContentPanel();
	// Column 0 holds the labels and column 1 the values, one row per count, all anchored north and
	// filling horizontally.
	settingsPanel.setLayout(new GridBagLayout());
	settingsPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
	JTextField textfield;

	settingsPanel.add(new JLabel("Netlist Name:"), new GridBagConstraints(
		0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL,
		new Insets(2, 0, 2, 2), 0, 0));
	// Each value sits in a non-editable text field, so the page only shows the figures.
	textfield = new JTextField(file.getName());
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 0, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Number of Components:"),
		new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2),
			0, 0));
	// Every count row falls back to "0" when the design's net list is null, even rows that count
	// something other than nets; otherwise the getter's number is turned into text by joining it
	// with an empty string.
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getComponentCount() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 1, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	// Label left insets of 0, 20 and 40 pixels give the same three indent levels that describe
	// builds with spaces.
	settingsPanel.add(new JLabel("Number of Boundary-Scan Chips:"),
		new GridBagConstraints(0, 2, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getChips().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 2, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel(
		"Number of Non-Boundary-Scan Components:"),
		new GridBagConstraints(0, 3, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getNonBoundaryScanCount() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 3, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	// Buffers and the rows down to Transistors are inset 40 pixels as parts of the
	// non-boundary-scan total.
	settingsPanel.add(new JLabel("Buffers:"),
		new GridBagConstraints(0, 4, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getBuffers().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 4, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Capacitors:"),
		new GridBagConstraints(0, 5, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getCapacitors().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 5, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	// Capacitors uses row 5 and Diodes row 7; row 6 holds no component, so GridBagLayout gives it
	// no height and no gap shows.
	settingsPanel.add(new JLabel("Diodes:"),
		new GridBagConstraints(0, 7, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getDiodes().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 7, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Inductors:"),
		new GridBagConstraints(0, 8, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getInductors().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 8, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Resistors:"),
		new GridBagConstraints(0, 9, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getResistors().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 9, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Switches:"),
		new GridBagConstraints(0, 10, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getSwitches().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 10, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Transistors:"),
		new GridBagConstraints(0, 11, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 2),
			0, 0));
	// As in describe, transistors are counted from the three-pin component list.
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getThreePinComponents().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 11, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	settingsPanel.add(new JLabel("Number of Clusters:"),
		new GridBagConstraints(0, 12, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 2),
			0, 0));
	// Clusters are counted from the design's cells and sit at the 20-pixel level beside the chip
	// totals.
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getCells().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 12, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	// Nets return to the top level with no left inset.
	settingsPanel.add(new JLabel("Number of Nets:"),
		new GridBagConstraints(0, 13, 1, 1, 1.0d, 1.0d,
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
	textfield = new JTextField(cc.getNets() == null ? "0" : cc.getNets().size() + "");
	textfield.setEditable(false);
	textfield.setMinimumSize(fieldSize);
	textfield.setPreferredSize(fieldSize);
	textfield.setMaximumSize(fieldSize);
	settingsPanel.add(textfield, new GridBagConstraints(1, 13, 1, 1, 1.0d,
		1.0d, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

	// An empty filler in row 14 takes most of any spare height: each of the 13 filled rows has
	// weight 1.0 and this one 60.0, so it gets 60 of 73 parts, about 82 percent, keeping the rows
	// near the top.
	settingsPanel.add(new JPanel(), new GridBagConstraints(1, 14, 1, 1,
		5.0d, 60.0d, GridBagConstraints.NORTH,
		GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));

	// The page's title matches the panel caption and it uses the larger icon from iconPath.
	return new DefaultSettingsPage(topPanel, "Netlist Info",
		resources.loadIcon(iconPath));
    }
}
