package com.pelvivan.kickelhahn.core.ui.project;

import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.manager.project.ProjectManager;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.project.tree.FileTree;
import com.pelvivan.kickelhahn.core.ui.project.tree.ProjectTreeCellRenderer;
import com.pelvivan.kickelhahn.core.ui.project.tree.ProjectTreeNode;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Project explorer tab (viewer 20): the folders and files of the open project and of the library
 * as a tree. A double click opens a file in the viewer registered for its type; the popup menu
 * offers the other viewers for the file, rename, delete and properties; files are copied or moved
 * by drag and drop (FileTree).
 */
public final class ProjectViewer extends ViewerEditor {

	private FileTree tree;
	private DefaultTreeModel model;

	public ProjectViewer(MainFrame app) {
		super(app);
		// The root is an empty hidden node; the project and the library hang beneath it.
		model = new DefaultTreeModel(new ProjectTreeNode());
		tree = new FileTree(this);
		tree.setModel(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new ProjectTreeCellRenderer(app));
		// Several separate rows can be selected, so a delete can cover many files.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left double click on a file opens it; folders are left to the tree's own
				// expand handling.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					File file = fileAt(e);
					if (file != null && file.isFile()) {
						getApp().getProjectManager().openFileWithType(file, 0);
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger comes on press on some platforms and on release on others, so
				// both are checked.
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		add(new JScrollPane(tree), "Center");
	}

	/**
	 * The file of the node under the mouse, or null.
	 */
	private File fileAt(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		// Nodes whose user object is not a File give null.
		if (path == null || !(((ProjectTreeNode) path.getLastPathComponent()).getUserObject() instanceof File)) {
			return null;
		}
		return (File) ((ProjectTreeNode) path.getLastPathComponent()).getUserObject();
	}

	/**
	 * Right click: the row under the mouse joins the selection, then the menu for the selected
	 * nodes is shown.
	 */
	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		// A click on an unselected row replaces the selection; a click on a selected row keeps a
		// multiple selection.
		if (!tree.isPathSelected(path)) {
			tree.setSelectionPath(path);
		}
		createPopupMenu().show(tree, e.getX(), e.getY());
	}

	private JPopupMenu createPopupMenu() {
		final ProjectManager manager = getApp().getProjectManager();
		// showPopup makes sure the clicked row is selected, so nodes has at least one element.
		final ProjectTreeNode[] nodes = getSelectedNodes();
		JPopupMenu menu = new JPopupMenu();
		final File file = (File) nodes[0].getUserObject();

		// the project folder, its project file and the library folder stay where they are
		boolean fixed = false;
		for (int i = 0; i < nodes.length; i++) {
			File f = (File) nodes[i].getUserObject();
			// One fixed node among the selection is enough to block delete.
			fixed |= nodes[i].isProject() || f.equals(manager.getProjectFile())
					|| f.getAbsolutePath().equals(getApp().getConfigManager().getLibraryLocation());
		}

		if (nodes.length == 1 && file.isFile()) {
			// one item for each viewer that can open the file's type, as the board's popup does
			List ids = manager.getFormatTypes().getValues(FileUtils.getExtension(file));
			// Falls back to 3, the same value FormatTypes.getFirstValue gives for an unknown
			// extension.
			if (ids == null) {
				ids = Collections.singletonList(Integer.valueOf(3));
			}
			for (int i = 0; i < ids.size(); i++) {
				// Copied to a final local so the listener below can use it.
				final int id = ((Integer) ids.get(i)).intValue();
				ViewerEditor editor = getApp().getViewer(id);
				JMenuItem item = new JMenuItem(editor.describeOpen(file), getApp().loadIcon(editor.getIconPath()));
				item.setMnemonic(editor.getMnemonic());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						manager.openFileWithType(file, id);
					}
				});
				menu.add(item);
			}
			menu.addSeparator();
		}

		JMenuItem renameItem = new JMenuItem("Rename...");
		renameItem.setMnemonic('R');
		// The project folder can still be renamed even though it is fixed; the project file and
		// library folder cannot.
		renameItem.setEnabled(nodes.length == 1 && (nodes[0].isProject() || !fixed));
		renameItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A project node renames the whole project instead of a single file.
				if (nodes[0].isProject()) {
					manager.renameProject(file);
				} else {
					manager.showRenameDialog(file);
				}
			}
		});
		menu.add(renameItem);

		JMenuItem deleteItem = new JMenuItem("Delete", getApp().loadIcon("delete16x16.png"));
		deleteItem.setMnemonic('D');
		deleteItem.setEnabled(!fixed);
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is read at click time, not when the menu was built.
				manager.deleteFiles(getSelectedFiles(), true);
			}
		});
		menu.add(deleteItem);

		menu.addSeparator();
		JMenuItem propertiesItem = new JMenuItem("Properties...", getApp().loadIcon("properties.png"));
		propertiesItem.setMnemonic('P');
		propertiesItem.setEnabled(nodes.length == 1);
		propertiesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.showFileInfo(file);
			}
		});
		menu.add(propertiesItem);
		return menu;
	}

	private ProjectTreeNode[] getSelectedNodes() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) {
			// An empty array when nothing is selected.
			return new ProjectTreeNode[0];
		}
		ProjectTreeNode[] nodes = new ProjectTreeNode[paths.length];
		for (int i = 0; i < paths.length; i++) {
			nodes[i] = (ProjectTreeNode) paths[i].getLastPathComponent();
		}
		return nodes;
	}

	private File[] getSelectedFiles() {
		ProjectTreeNode[] nodes = getSelectedNodes();
		File[] files = new File[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			files[i] = (File) nodes[i].getUserObject();
		}
		return files;
	}

	/**
	 * The selected file or folder, or the project folder when nothing is selected.
	 */
	public final File getSelectedFolder() {
		File[] files = getSelectedFiles();
		return files.length > 0 ? files[0] : getFile();
	}

	/**
	 * The folder that new and imported files go to: the selected folder, the folder of the
	 * selected file, or the project folder when nothing is selected.
	 */
	@Override
	public final File getDirectory() {
		File file = getSelectedFolder();
		// Null when no project is open.
		if (file == null || file.isDirectory()) {
			return file;
		}
		return file.getParentFile();
	}

	/**
	 * Copies the files into the current directory, asking before an existing file is replaced.
	 */
	public final void importFiles(File[] files) {
		try {
			// Errors are shown, and the tree is still read again, so files copied before a failure
			// appear.
			getApp().getProjectManager().copyFilesWithPrompt(files, getDirectory(), false);
		} catch (IOException e) {
			getApp().getMainFrame().showError(e);
		}
		refresh(false);
	}

	/**
	 * Reads the project folder and the library folder from disk again. With reset the tree starts
	 * with only the project expanded; otherwise the folders that were expanded and the selected
	 * nodes stay so.
	 */
	public final void refresh(boolean reset) {
		List expanded = new ArrayList();
		List selected = new ArrayList();
		if (!reset) {
			// State is saved as File objects, because setRoot below replaces every node and old
			// paths would no longer match.
			Enumeration e = tree.getExpandedDescendants(new TreePath(model.getRoot()));
			while (e != null && e.hasMoreElements()) {
				expanded.add(((ProjectTreeNode) ((TreePath) e.nextElement()).getLastPathComponent()).getUserObject());
			}
			selected.addAll(Arrays.asList(getSelectedFiles()));
		}

		boolean flat = getApp().getConfigManager().getFlat();
		ProjectTreeNode root = new ProjectTreeNode();
		if (getFile() != null) {
			ProjectTreeNode projectNode = new ProjectTreeNode(getFile());
			projectNode.setProject(true);
			projectNode.setLabel(getApp().getProjectManager().getProjectName());
			addChildren(projectNode, getFile(), flat);
			root.add(projectNode);
			// The project folder is always expanded, even with reset.
			expanded.add(getFile());
		}
		if (getApp().getConfigManager().getLibraryEnabled()) {
			File library = new File(getApp().getConfigManager().getLibraryLocation());
			// The library is shown only if its location exists as a folder.
			if (library.isDirectory()) {
				ProjectTreeNode libraryNode = new ProjectTreeNode(library);
				libraryNode.setLabel("Library");
				addChildren(libraryNode, library, flat);
				root.add(libraryNode);
			}
		}
		// Replaces every node, which is why the expansion and selection state was saved first.
		model.setRoot(root);

		List paths = new ArrayList();
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			ProjectTreeNode node = (ProjectTreeNode) e.nextElement();
			// Expanding a path also expands its parents, so the breadth-first order does no harm.
			if (expanded.contains(node.getUserObject())) {
				tree.expandPath(new TreePath(node.getPath()));
			}
			if (selected.contains(node.getUserObject())) {
				paths.add(new TreePath(node.getPath()));
			}
		}
		// Files that no longer exist are not in the new tree, so they drop out of the selection.
		tree.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
	}

	/**
	 * Folders first, then files, each by name; in flat mode the files of all subfolders are
	 * listed directly under the node and the folders themselves are left out.
	 */
	private void addChildren(ProjectTreeNode node, File dir, boolean flat) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be read; the node then stays empty.
		if (files == null) {
			return;
		}
		// Folders first, then names ignoring case: folder "A", file "b" and file "a.txt" sort as
		// A, a.txt, b.
		Arrays.sort(files, new Comparator() {
			public int compare(Object o1, Object o2) {
				File f1 = (File) o1;
				File f2 = (File) o2;
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && flat) {
				// In flat mode the files are appended folder by folder into the same node, so the
				// combined list is not sorted as a whole.
				addChildren(node, files[i], true);
			} else {
				ProjectTreeNode child = new ProjectTreeNode(files[i]);
				node.add(child);
				if (files[i].isDirectory()) {
					addChildren(child, files[i], false);
				}
			}
		}
	}

	/**
	 * The project folder is the viewer's file; opening it shows the new project's tree.
	 */
	@Override
	protected void readContent(File file) throws Exception {
		refresh(true);
	}

	/**
	 * The tree writes no content of its own; the files it shows are saved by their viewers.
	 */
	@Override
	protected void writeContent(File file) throws IOException {
		throw new IOException("The project explorer has no content to save");
	}

	/**
	 * Closing the explorer empties its tree.
	 */
	@Override
	protected void close() {
		openFile(null);
	}

	/**
	 * A new file in the project explorer is a new project.
	 */
	@Override
	protected void newFile() {
		getApp().getProjectManager().addFilesDialog();
	}

	/**
	 * Called after the files of the project may have changed (a save in another viewer, a drop,
	 * changed settings); the tree is read again and keeps its state.
	 */
	@Override
	protected void applyEditable(boolean editable) {
		refresh(false);
	}

	@Override
	public ManagedEditor getTarget() {
		return null;
	}

	@Override
	protected boolean isRecentFileEnabled() {
		return false;
	}

	@Override
	protected String getTabTitle() {
		return "Project Explorer";
	}

	@Override
	public String getName() {
		return "Project Explorer";
	}

	@Override
	public String getIconPath() {
		return "editors" + File.separator + "projectVE.png";
	}
}
