/*
 * Settings page for two things: the default folder groups of new projects, and the library
 * directory with its enabled flag. The constructor reads the current values from the config
 * manager into folderModel, the text field and the checkbox, wires the buttons and lays everything
 * out on a GridBagLayout. Add, Remove, Browse and Restore Defaults only change these widgets.
 * apply is what writes them back to the config manager. folderModel is package-visible because the
 * add-group action and its name dialog add to it and check it for duplicates.
 */
package com.pelvivan.kickelhahn.core.ui.project.settings;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.CaptionedPanel;
import com.pelvivan.common.ui.ExtendedFileChooser;
import com.pelvivan.kickelhahn.core.manager.configuration.ConfigDefaults;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel contains options controlling project folders and the library location.
 */
public final class ProjectFoldersPanel extends CaptionedPanel implements SettingsPage {

    private JLabel folderListLabel = new JLabel("Project Folders:");
    private JList folderList = new JList();
    /**
     * Shared with the add-group action and its dialog; it is also the object handed to the config
     * manager on apply.
     */
    DefaultListModel folderModel = new DefaultListModel();
    private JButton addButton = new JButton("Add....");
    private JButton removeButton = new JButton("Remove");
    private JLabel libraryLabel = new JLabel("Library location:");
    /**
     * Created near the end of the constructor. The Restore Defaults listener reads it only when
     * clicked, after construction has finished.
     */
    private JCheckBox enabledCheckBox;
    private JTextField libraryField = new JTextField();
    private JButton browseButton = new JButton("Browse...");
    private MainFrame appContext;
    private ImageIcon icon;

    public ProjectFoldersPanel(final MainFrame appContext) {

        this.appContext = appContext;
        setText("Project Explorer");
        // Kept for getIcon, which the settings container can show next to this page.
        icon = appContext.loadIcon("editors" + File.separator + "projectVE.png");

        getContentPanel().setLayout(new GridBagLayout());

        // Folders are copied in their stored order, and the list shows them in that order.
        String[] foldersList = appContext.getConfigManager().getNewProjectDefaultFolders();

        for(int i = 0; i < foldersList.length; i++) {
            this.folderModel.addElement(foldersList[i]);
        }
        this.folderList.setModel(this.folderModel);
        this.folderList.addListSelectionListener(
                new ListSelectionListener() {
                    public final void valueChanged(ListSelectionEvent e) {
                        // Keeps Remove usable only while a row is selected, so its listener always
                        // has a valid index.
                        removeButton.setEnabled(!folderList.isSelectionEmpty());
                    }
                }
        );

        JScrollPane scrollPane = new JScrollPane(this.folderList);

        folderListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        //
        // addButton
        //
        addButton.setMinimumSize(new Dimension(100, 24));
        addButton.setPreferredSize(new Dimension(100, 24));
        addButton.setMaximumSize(new Dimension(100, 24));
        try {
            // The action's constructor declares Exception, so it is rethrown undeclared to keep
            // this constructor free of a throws clause.
            addButton.addActionListener(new AddGroupAction(this));
        } catch (Exception ex) {
            throw rethrowUnchecked(ex);
        }
        //
        // removeButton
        //
        removeButton.setEnabled(this.folderList.getSelectedIndex() > -1);
        removeButton.setMinimumSize(new Dimension(100, 24));
        removeButton.setPreferredSize(new Dimension(100, 24));
        removeButton.setMaximumSize(new Dimension(100, 24));
        removeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                int idx = folderList.getSelectedIndex();
                folderModel.removeElementAt(idx);
                // Keeps a selection near the removed row. With 3 items, removing index 2 leaves
                // size 2; since 2 >= 2, index 1 is selected. With one item, the size becomes 0 and
                // the computed index is -1.
                folderList.setSelectedIndex((idx >= folderModel.getSize()) ? folderModel.getSize() - 1 : idx);
            }
        });
        //
        // restoreDefaultsButton
        //
        JButton restoreDefaultsButton = new JButton("Restore Defaults");
        restoreDefaultsButton.setMargin(new Insets(0,0,0,0));
        restoreDefaultsButton.setMinimumSize(new Dimension(90, 20));
        restoreDefaultsButton.setPreferredSize(new Dimension(90, 20));
        restoreDefaultsButton.setMaximumSize(new Dimension(90, 20));
        restoreDefaultsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Resets only the widgets; the config manager still holds the old values until
                // apply.
                folderModel.removeAllElements();
                String[] defaultList = ConfigDefaults.DEFAULT_PROJECT_FOLDERS;
                for(int i = 0; i < defaultList.length; i++) {
                    folderModel.addElement(defaultList[i]);
                }
                // Appends "library" to the application path with no separator added here.
                libraryField.setText(appContext.getAppPath() + "library");
                // When this changes the checkbox state, its item listener re-enables the library
                // field and the Browse button.
                enabledCheckBox.setSelected(true);
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(removeButton);
        //
        // libraryLabel
        //
        libraryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        libraryLabel.setMinimumSize(new Dimension(110, 20));
        libraryLabel.setPreferredSize(new Dimension(110, 20));
        libraryLabel.setMaximumSize(new Dimension(110, 20));
        //
        // libraryField
        //
        libraryField.setText(appContext.getConfigManager().getLibraryLocation());
        libraryField.setMinimumSize(new Dimension(140, 20));
        libraryField.setPreferredSize(new Dimension(140, 20));
        libraryField.setMaximumSize(new Dimension(140, 20));
        // One stored flag sets the starting state of the field, the Browse button and the
        // checkbox, so the three start out consistent.
        boolean enableLibraryFolder = appContext.getConfigManager().getLibraryEnabled();
        libraryField.setEnabled(enableLibraryFolder);
        //
        // browseButton
        //
        browseButton.setMinimumSize(new Dimension(90, 20));
        browseButton.setPreferredSize(new Dimension(90, 20));
        browseButton.setMaximumSize(new Dimension(90, 20));
        browseButton.setEnabled(enableLibraryFolder);
        browseButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {

                ExtendedFileChooser chooser
                    = new ExtendedFileChooser(new String[]{}, "All Folders", libraryField.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle("Select Library Directory");
                // Removes the all-files filter, so the chooser offers only its own filter while
                // selecting directories.
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setApproveButtonText("Select");
                int result = chooser.showOpenDialog(ProjectFoldersPanel.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    // A chosen path is copied only if it exists. Otherwise an error is shown and
                    // the field keeps its old text.
                    if (chooser.getSelectedFile().exists()){
                        libraryField.setText(chooser.getSelectedFile().getAbsolutePath());
                    } else {
                        JOptionPane.showMessageDialog(ProjectFoldersPanel.this,
                                "Directory do not exist!", "Error Selecting Directory",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        //
        // enabledCheckBox
        //
        enabledCheckBox = new JCheckBox("Enabled", enableLibraryFolder);
        enabledCheckBox.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                // Field and Browse follow the checkbox together, so a disabled library path cannot
                // be edited.
                libraryField.setEnabled(enabledCheckBox.isSelected());
                browseButton.setEnabled(enabledCheckBox.isSelected());
            }
        });

        // Grid layout: column 0 holds labels, column 1 the list, field and checkbox, column 2 the
        // buttons. Row 0 is the folders, row 1 the library, row 2 the checkbox. The weighty of 10
        // in row 0 gives the list most of the extra height.
        getContentPanel().add(
                folderListLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        getContentPanel().add(
                scrollPane,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 10.0, GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        getContentPanel().add(
                buttonPanel,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 10.0, GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        getContentPanel().add(
                libraryLabel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        getContentPanel().add(
                libraryField,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        getContentPanel().add(
                browseButton,
                new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        getContentPanel().add(
                enabledCheckBox,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // The empty panel at row 5 has large weights, so it takes the leftover space and pushes
        // the rows above it upward. Empty grid rows collapse, so rows 5 and 10 only set the order.
        // This places Restore Defaults last in column 2.
        getContentPanel().add(
                new JPanel(),
                new GridBagConstraints(1, 5, 1, 1, 5.0, 80.0, GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
        getContentPanel().add(
                restoreDefaultsButton,
                new GridBagConstraints(2, 10, 1, 1, 3.0, 1.0, GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

    }


    public final void apply() {
        // The live list model is passed as is, so it includes every add, remove and restore made
        // since the page opened.
        this.appContext.getConfigManager().setNewProjectDefaultFolders(this.folderModel);
        this.appContext.getConfigManager().setLibraryEnabled(this.enabledCheckBox.isSelected());
        if (this.enabledCheckBox.isSelected()) {
            // The location is stored only while the library is enabled; a disabled library keeps
            // its previously saved location.
            this.appContext.getConfigManager().setLibraryLocation(this.libraryField.getText());
        }
    }

    public final JPanel getPanel(){
        return this;
    }

    public final String getName(){
        // Overrides Component.getName to return the caption set in the constructor, "Project
        // Explorer".
        return getText();
    }

    public final ImageIcon getIcon() {
        return icon;
    }

    public final MainFrame getAppContext() {
        // The add-group action gets the owner frame for its dialog through this.
        return appContext;
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates
        // without being wrapped or declared.
        throw (T) thrown;
    }
}
