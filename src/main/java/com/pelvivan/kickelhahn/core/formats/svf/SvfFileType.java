/*
 * Registers the "svf" extension, the display name and a small icon with FormatHandler, and builds
 * the file details for the user interface. Both describe and createInfoPanel load the file's
 * command list through the project manager. Both then show the file name, the command count and
 * the text attached to the first command. When loading gives null, describe shows only the name,
 * and createInfoPanel gives no page.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Describes SVF-format file type and provides format-specific GUI details.
 */
public final class SvfFileType extends FormatHandler {
	
    /**
     * Field initializers run before the constructor body, so these values are set when the
     * constructor passes them to the base class.
     */
    protected String extensions[] = {"svf"};
    /**
     * Setting minimum, preferred and maximum sizes to 250x16 keeps GridBagLayout from resizing the
     * read-only fields.
     */
    protected Dimension fieldSize = new Dimension(250, 16);
    protected String displayName = "Serial Vector Format Files";
    /**
     * A relative path that loadIcon resolves; the large icon is used only for the info page.
     */
    protected String smallIconPath = "files" + File.separator +"fileSVF16x16.png";
    protected String largeIconPath = "files" + File.separator + "fileSVF.png";

    private MainFrame resources;

    public SvfFileType(MainFrame res) {
        this.resources = res;
        this.setExtensions(extensions);
        this.setDescription(displayName);
        this.setIcon(res.loadIcon(smallIconPath));
    }

    @Override
    public final String describe(File file) {

        CommandList l;
        l = resources.getProjectManager().loadSvf(file);
        if (l == null) {
            return "<html><b>SVF File:</b>&nbsp;" + file.getName();
        }

        String result = "<html><b>SVF File:</b>&nbsp;" + file.getName() + "<br>";

        result += "<b>Number of commands:</b>&nbsp;" + l.getCount() + "<br>";

        if (l.getCount() > 0) {
            result += "<b>Additional Info:</b><br>&nbsp;&nbsp;&nbsp;";
            // The first command's text is its attached comment, as SvfWriter writes it; each
            // newline becomes an HTML break followed by three non-breaking spaces, so wrapped
            // lines stay indented under the heading.
            result += l.getText(0).replaceAll("\n", "<br>&nbsp;&nbsp;&nbsp;");
        }

        return result + "</html>";
    }

    @Override
    public final SettingsPage createInfoPanel(File file) {
    	
        // A file without loaded commands has no SVF page, as describe gives it only the name.
        CommandList l = resources.getProjectManager().loadSvf(file);
        if (l == null) {
            return null;
        }

        CaptionedPanel gui = new CaptionedPanel();
        gui.setText("SVF Info");

        JPanel panel = gui.getContentPanel();
        panel.setLayout(new GridBagLayout());
        panel.setAlignmentX(0f);

        // Column 0 holds labels and column 1 the values; row 0 is the name, row 1 the count and
        // row 2 the optional info text.
        panel.add(new JLabel("SVF Name:"),
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

        JTextField jtext = new JTextField(file.getName());
        jtext.setEditable(false);
        jtext.setMinimumSize(fieldSize);
        jtext.setPreferredSize(fieldSize);
        jtext.setMaximumSize(fieldSize);

        panel.add(jtext,
                new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

        panel.add(new JLabel("Number of commands:"),
                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

        jtext = new JTextField(l.getCount() + "");
        jtext.setEditable(false);
        jtext.setMinimumSize(fieldSize);
        jtext.setPreferredSize(fieldSize);
        jtext.setMaximumSize(fieldSize);

        panel.add(jtext,
                new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

        if (l.getCount() > 0) {
            panel.add(new JLabel("Additional Info:"),
                    new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTH,
                            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

            JTextArea jInfoText = new JTextArea(l.getText(0));
            jInfoText.setEditable(false);
            // A vertical weight of 40 with BOTH fill lets the scrollable text area take most of
            // the spare height.
            panel.add(new JScrollPane(jInfoText),
                    new GridBagConstraints(1, 2, 1, 1, 1, 40, GridBagConstraints.NORTH,
                            GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
        }

        // An empty panel in row 6 with vertical weight 60 absorbs leftover space, so the rows
        // above stay anchored to the top.
        JPanel jdummy = new JPanel();
        panel.add(jdummy,
                new GridBagConstraints(1, 6, 1, 1, 5, 60, GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));

        // Wraps the captioned panel in a settings page titled "SVF Info" with the large icon.
        return new DefaultSettingsPage(gui, "SVF Info", this.resources.loadIcon(largeIconPath));
    }
}
