/*
 * Registers the bsd, bsdl and bsm extensions with a format handler and shows a loaded BSDL model
 * in two forms: an HTML summary string from describe and a Swing info page from createInfoPanel.
 * Both load the model through the main frame's project manager on every call. When the load
 * returns null, describe falls back to just the file name and createInfoPanel returns null. The
 * two views list the same data, the name, boundary register length, instructions, registers and
 * ports, and leave out any section that is empty.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.common.settings.ui.DefaultSettingsPage;
import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.kickelhahn.core.formats.common.FormatHandler;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class BsdlFileType extends FormatHandler
{
    /**
     * Instance field initializers run after super() returns, so these values are already set when
     * the constructor body passes them on.
     */
    protected String[] extensions = { "bsd", "bsdl", "bsm" };

    protected String description2 = "BSDL Files";

    protected String iconPath = "files" + File.separator + "fileBSDL16x16.png";

    protected String largeIconPath = "files" + File.separator + "fileBSDL.png";

    /**
     * Supplies icon loading and the project manager, and must not be null, since the constructor
     * calls it at once.
     */
    private MainFrame resources;
    
    public BsdlFileType(MainFrame resources)
    {
        super();
        this.resources = resources;
        setExtensions(extensions);
        setDescription(description2);
        setIcon(resources.loadIcon(iconPath));
    }

    @Override
    public String describe(File file)
    {
        BsdlModel model = loadDescriptor(file);
        if (model == null)
        {
            return "<html><b>BSDL File:</b>&nbsp;" + file.getName() + "</html>";
        }
        // The Name entry shows the model's revision string.
        String descr = "<html><b>Name:</b>&nbsp;" + model.getRevision() + "<br>";
        descr += "<b>Boundary-Scan register length:</b>&nbsp;" + (model.getBoundaryLength()) + "<br>";
        if (model.getGroups().size() > 0)
        {
            // Each instruction line gives its position, its effective name and its values in
            // brackets. For example, the first instruction with values 01 and 10 gives "1: NAME
            // (01, 10)".
            descr += "<b>Instructions, " + (model.getIrLength()) + "&nbsp;bit:</b>&nbsp;<br>";
            for (int i = 0; i < model.getGroups().size(); i++)
            {
                descr += "   " + (i + 1) + ": " + (((Instruction)model.getGroups().get(i)).getEffectiveName()) + " (";
                for (int j = 0; j < ((Instruction)model.getGroups().get(i)).getValues().size(); j++)
                {
                    descr += ((Instruction)model.getGroups().get(i)).getValues().elementAt(j);
                    // The separator follows every value except the last.
                    if (j < ((Instruction)model.getGroups().get(i)).getValues().size() - 1)
                    {
                        descr += ", ";
                    }
                }
                descr += ")<br>";
            }
        }
        if (model.getRecords().size() > 0)
        {
            descr += "<b>Register(s):</b>&nbsp;<br>";
            for (int i = 0; i < model.getRecords().size(); i++)
            {
                // Each register line pairs a record key with its decoded value.
                descr += ("   " + (i + 1) + ": "
                        + ((BsdlKeyValue)model.getRecords().elementAt(i)).getKey()
                        + " (" + ((BsdlKeyValue)model.getRecords().elementAt(i)).getDecodedValue() + ")<br>");
            }
        }
        if (model.getStrings().size() > 0)
        {
            descr += "<b>Port(s):</b>&nbsp;<br>";
            for (int i = 0; i < model.getStrings().size(); i++)
            {
                // Each port line pairs a name with its value.
                descr += ("   " + (i + 1) + ": "
                        + ((NamedValue)model.getStrings().elementAt(i)).getName()
                        + " (" + ((NamedValue)model.getStrings().elementAt(i)).getValue() + ")<br>");
            }
        }
        descr += "</html>";
        return descr;
    }

    @Override
    public SettingsPage createInfoPanel(File file)
    {
        // A null model means no info page at all.
        BsdlModel model = loadDescriptor(file);
        if (model == null)
        {
            return null;
        }
        CaptionedPanel panel = new CaptionedPanel();
        panel.setText("BSDL Info");
        JPanel cont = panel.getContentPanel();
        // A two-column grid with labels in column 0 and values in column 1, one item per fixed
        // gridy row.
        cont.setLayout(new GridBagLayout());
        cont.setAlignmentX(0.0F);
        JLabel revL = new JLabel("Discription Name:");
        cont.add(revL, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        JTextField rev = new JTextField(model.getRevision());
        rev.setEditable(false);
        // Gives each read-only field the handler's previewSize as its minimum, preferred and
        // maximum size.
        rev.setMinimumSize(previewSize);
        rev.setPreferredSize(previewSize);
        rev.setMaximumSize(previewSize);
        cont.add(rev, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        JLabel bLengthL = new JLabel("BS register length:");
        cont.add(bLengthL, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        JTextField bLength = new JTextField(model.getBoundaryLength() + "");
        bLength.setEditable(false);
        bLength.setMinimumSize(previewSize);
        bLength.setPreferredSize(previewSize);
        bLength.setMaximumSize(previewSize);
        cont.add(bLength, new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        JLabel coreLogicLabel = new JLabel("Core-logic:");
        cont.add(coreLogicLabel, new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        // Stays empty; no model value is put into the core-logic field.
        JTextField coreLogicText = new JTextField();
        coreLogicText.setEditable(false);
        coreLogicText.setMinimumSize(previewSize);
        coreLogicText.setPreferredSize(previewSize);
        coreLogicText.setMaximumSize(previewSize);
        cont.add(coreLogicText, new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        // Rows 3 to 5 are added only when their lists have entries. GridBagLayout gives a row with
        // no components no height, so missing sections leave no gap.
        if (model.getGroups().size() > 0)
        {
            JLabel intrLabel = new JLabel("Instruction(s):");
            cont.add(intrLabel, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
            // The list renders Instruction.toString, which is the raw name and not the alias that
            // describe uses.
            JList intrList = new JList(model.getGroups().toArray());
            // A weighty of 20 gives the scrolling lists far more of the spare height than the
            // single-line fields, which have weight 1.
            cont.add(new JScrollPane(intrList), new GridBagConstraints(1, 3, 1, 1, 1.0D, 20.0D,
                    GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
        }
        if (model.getRecords().size() > 0)
        {
            JLabel rrLabel = new JLabel("Register(s):");
            cont.add(rrLabel, new GridBagConstraints(0, 4, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
            String[] regData = new String[model.getRecords().size()];
            for (int i = 0; i < model.getRecords().size(); i++)
            {
                regData[i] = ((BsdlKeyValue)model.getRecords().elementAt(i)).getKey() + " ("
                        + ((BsdlKeyValue)model.getRecords().elementAt(i)).getDecodedValue() + ")";
            }
            JList rrList = new JList(regData);
            cont.add(new JScrollPane(rrList), new GridBagConstraints(1, 4, 1, 1, 1.0D, 20.0D,
                    GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
        }
        if (model.getStrings().size() > 0)
        {
            JLabel rrLabel = new JLabel("Port(s):");
            cont.add(rrLabel, new GridBagConstraints(0, 5, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
            String[] sdrData = new String[model.getStrings().size()];
            for (int i = 0; i < model.getStrings().size(); i++)
            {
                sdrData[i] = ((NamedValue)model.getStrings().elementAt(i)).getName() + " ("
                        + ((NamedValue)model.getStrings().elementAt(i)).getValue() + ")";
            }
            JList sdrList = new JList(sdrData);
            cont.add(new JScrollPane(sdrList), new GridBagConstraints(1, 5, 1, 1, 1.0D, 20.0D,
                    GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
        }
        // Empty filler in row 6 with the largest weights takes most of the spare space and pushes
        // the rows above it to the top.
        JPanel p1 = new JPanel();
        cont.add(p1, new GridBagConstraints(1, 6, 1, 1, 5.0D, 60.0D, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
        return new DefaultSettingsPage(panel, "BSDL Info", resources.loadIcon(largeIconPath));
    }

    private BsdlModel loadDescriptor(File file)
    {
        // A null result is what both callers treat as an unreadable file.
        return resources.getProjectManager().loadBsdl(file);
    }

}
