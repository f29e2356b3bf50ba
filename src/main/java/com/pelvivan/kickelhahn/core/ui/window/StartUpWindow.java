/*
 * Shows a modal welcome dialog with three big icon buttons, a list of recent projects and a
 * show-on-start-up check box. The buttons open the bundled example project, start a new project or
 * open a website. The constructor sets the window properties and an Escape binding, then buildUi
 * lays everything out in one GridBagLayout and wires the listeners. Hovering a button swaps a
 * CardLayout caption below the buttons, and each action that opens or creates a project disposes
 * the dialog. The recent list and the check box read from and write to the config manager reached
 * through the MainFrame passed in.
 */
package com.pelvivan.kickelhahn.core.ui.window;

import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Nothing in this class calls setVisible, so showing the dialog, and blocking on it because it is
 * modal, is left to whoever builds it.
 */
public class StartUpWindow extends JDialog {

    /**
     * Holds only the display names of recent projects. On double-click a row index is reused as an
     * index into getRecentFiles(), so both must keep the same order.
     */
    private JList recentList = new JList();
    private JButton exampleButton;
    private JButton newButton;
    private JButton websiteButton;

    private JLabel recentLabel = new JLabel("Open recent project:");
    private JLabel exampleLabel = new JLabel("Open Example Project");
    private JLabel newLabel = new JLabel("Create New Project");
    private JLabel websiteLabel = new JLabel("Visit Examplesoft Website");
    private JLabel emptyLabel = new JLabel("");
    private JCheckBox showOnStartupBox = new JCheckBox("Show this screen on start-up");

    private JScrollPane recentScroll;
    /**
     * Caption area under the buttons, where cardLayout shows one of four labels keyed "example",
     * "new", "website" or "empty".
     */
    private JPanel cardPanel;
    private CardLayout cardLayout;

    /**
     * Supplies icons, the config manager, the project manager and the application path, so it must
     * be non-null before buildUi runs.
     */
    private MainFrame appContext;

    public StartUpWindow(JFrame owner, MainFrame appContext) {
        super(owner);
        this.appContext = appContext;
        setTitle("Welcome to Trainer 1149 v1.1!");
	    setModal(true);
	    // Size is set before setLocationRelativeTo so that centering over the owner uses the final
	    // 400 by 340 bounds; with a null owner the dialog is centered on the screen.
	    setSize(400, 340);
	    toFront();
	    setLocationRelativeTo(owner);
	    // Escape is bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so it closes the dialog
	    // whichever child has focus. The key "escPressed" must match the ActionMap entry below.
	    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
	    getRootPane().getActionMap().put("escPressed", new AbstractAction("escPressed") {
		    @Override
		    public void actionPerformed(ActionEvent event) {
			    dispose();
		    }
	    });
	    // buildUi reads appContext, so it must run after that field is assigned.
	    buildUi();
    }

    private void buildUi() {
	    setLayout(new GridBagLayout());

// Big buttons
	    exampleButton = new JButton(appContext.loadIcon("exampleProject.png"));
	    newButton = new JButton(appContext.loadIcon("new.png"));
	    websiteButton = new JButton(appContext.loadIcon("web.png"));

	    add(exampleButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 20), 0, 0));
	    // All three buttons get the same fixed 100 by 80 size so the row of icons stays uniform.
	    exampleButton.setMinimumSize(new Dimension(100, 80));
	    exampleButton.setPreferredSize(new Dimension(100, 80));
	    exampleButton.setMaximumSize(new Dimension(100, 80));

	    add(newButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
	    newButton.setMinimumSize(new Dimension(100, 80));
	    newButton.setPreferredSize(new Dimension(100, 80));
	    newButton.setMaximumSize(new Dimension(100, 80));

	    add(websiteButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 20), 0, 0));
	    websiteButton.setMinimumSize(new Dimension(100, 80));
	    websiteButton.setPreferredSize(new Dimension(100, 80));
	    websiteButton.setMaximumSize(new Dimension(100, 80));

	    cardPanel = new JPanel();
	    cardLayout = new CardLayout();
	    cardPanel.setLayout(cardLayout);
	    cardPanel.add(exampleLabel, "example");
	    cardPanel.add(newLabel, "new");
	    cardPanel.add(websiteLabel, "website");
	    cardPanel.add(emptyLabel, "empty");
	    // The blank card is shown first so no caption appears until the pointer is over a button;
	    // each button's mouseExited returns to it.
	    cardLayout.show(cardPanel, "empty");
	    // Caption alignment follows the button's column: left for the first, centered for the
	    // middle, right for the last.
	    newLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    exampleLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    websiteLabel.setHorizontalAlignment(SwingConstants.RIGHT);

	    add(cardPanel, new GridBagConstraints(0, 1, 3, 1, 0, 0,
			    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 7, 0, 5), 0, 0));

// Bottom components
	    add(recentLabel, new GridBagConstraints(0, 2, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));
	    recentLabel.setHorizontalAlignment(SwingConstants.CENTER);

	    recentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recentList.setLayoutOrientation(JList.VERTICAL);
	    // The cast requires getRecentFiles() to return an ArrayList; any other List type throws
	    // ClassCastException here.
	    java.util.List<String> recentProjects = (ArrayList<String>) appContext.getConfigManager().getRecentFiles();
	    // Each stored entry is expected to hold a display name, a space, then a path in
	    // parentheses, so "Demo (/home/p/demo)" is shown as "Demo". An entry with no space makes
	    // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	    String[] data = new String[recentProjects.size()];
		for (int i = 0; i < recentProjects.size(); i++) {
		    data[i] = recentProjects.get(i).substring(0, recentProjects.get(i).indexOf(" "));
	    }
	    recentList.setListData(data);
		recentScroll = new JScrollPane(recentList);
	    // With no recent projects the label and list are disabled. The double-click handler also
	    // checks isEnabled, so an empty list opens nothing.
	    if (recentList.getModel().getSize() == 0) {
		    recentLabel.setEnabled(false);
		    recentList.setEnabled(false);
	    }
	    recentScroll.setPreferredSize(new Dimension(200, 60));
	    recentScroll.setMinimumSize(new Dimension(200, 60));
	    recentScroll.setMaximumSize(new Dimension(200, 60));
	    recentScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(recentScroll, new GridBagConstraints(0, 3, 3, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 60, 0, 60), 0, 0));

	    // The initial state comes from the stored setting. The listener below writes every change
	    // back at once, so the choice persists even if the dialog is closed with Escape.
	    showOnStartupBox.setSelected(appContext.getConfigManager().getSplash());
	    add(showOnStartupBox, new GridBagConstraints(0, 4, 3, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 10, 0), 0, 0));
	    showOnStartupBox.setHorizontalAlignment(SwingConstants.CENTER);

// Listeners
	    exampleButton.addMouseListener(new MouseListener() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
			    // The project is opened before dispose, so if openProject throws, the dialog stays
			    // open.
			    appContext.getProjectManager().openProject(
					    new File(appContext.getAppPath() + File.separator + "projects" + File.separator + "example_project" + File.separator + "project.properties"));
			    dispose();
		    }

		    @Override
		    public void mousePressed(MouseEvent e) {

		    }

		    @Override
		    public void mouseReleased(MouseEvent e) {

		    }

		    @Override
		    public void mouseEntered(MouseEvent e) {
				// Hovering only changes the caption; mouseExited always restores the blank card.
				cardLayout.show(cardPanel, "example");
		    }

		    @Override
		    public void mouseExited(MouseEvent e) {
			    cardLayout.show(cardPanel, "empty");
		    }
	    });

	    newButton.addMouseListener(new MouseListener() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
			    // The modal dialog is closed before addFilesDialog() runs, so the New Project
			    // dialog it opens does not sit behind this one.
			    dispose();
			    appContext.getProjectManager().addFilesDialog();
		    }

		    @Override
		    public void mousePressed(MouseEvent e) {

		    }

		    @Override
		    public void mouseReleased(MouseEvent e) {

		    }

		    @Override
		    public void mouseEntered(MouseEvent e) {
			    cardLayout.show(cardPanel, "new");
		    }

		    @Override
		    public void mouseExited(MouseEvent e) {
			    cardLayout.show(cardPanel, "empty");
		    }
	    });

	    websiteButton.addMouseListener(new MouseListener() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
			    try {
				    // The URL is passed to the Windows command shell's start command, which opens
				    // it with the default handler. On an IOException the stack trace is printed,
				    // and this button never disposes the dialog.
				    Runtime.getRuntime().exec("cmd /c start http://www.examplesoft.example/");
			    } catch (IOException e1) {
				    e1.printStackTrace();
			    }
		    }

		    @Override
		    public void mousePressed(MouseEvent e) {

		    }

		    @Override
		    public void mouseReleased(MouseEvent e) {

		    }

		    @Override
		    public void mouseEntered(MouseEvent e) {
			    cardLayout.show(cardPanel, "website");
		    }

		    @Override
		    public void mouseExited(MouseEvent e) {
			    cardLayout.show(cardPanel, "empty");
		    }
	    });

	    showOnStartupBox.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			    // Saves the new check state on every toggle, not when the dialog closes.
			    appContext.getConfigManager().setSplash(showOnStartupBox.isSelected());
		    }
	    });

	    recentList.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
			    // Only a double-click opens a project; a single click just selects the row.
			    if (e.getClickCount() == 2 && recentList.isEnabled()) {
				    // The row index is looked up in a fresh getRecentFiles() call, and the path is
				    // cut from between the first "(" and the last ")". For "Demo (/home/p/demo)"
				    // this gives "/home/p/demo", and PROJECT_PROPERTIES_PATH is appended directly
				    // with no separator added here.
				    String recent = (String) appContext.getConfigManager().getRecentFiles().get(recentList.getSelectedIndex());
				    appContext.getProjectManager().openProject(new File(
						    recent.substring(recent.indexOf("(") + 1, recent.lastIndexOf(")")) + CoreConstants.PROJECT_PROPERTIES_PATH));
				    dispose();
			    }
		    }
	    });
    }

	public static void main(String[] args) {
		// Passing a null MainFrame makes buildUi() throw NullPointerException at the first
		// getIcon call; the dialog is also never made visible here.
		StartUpWindow startUpWindow = new StartUpWindow(null, null);
	}
}
