/*
 * Draws project-tree rows with icons chosen by file type, project root and library location. Each
 * row first gets the superclass rendering. Rows whose node is not a ProjectTreeNode wrapping a
 * File are returned unchanged. For the rest, three checks run in order, and each later check
 * overrides the icon set by an earlier one: file type, then folder and project root, then library.
 * Because the library check runs last, its icons win.
 */
package com.pelvivan.kickelhahn.core.ui.project.tree;

import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A custom renderer for project tree.
 */
public final class ProjectTreeCellRenderer extends DefaultTreeCellRenderer {

    private MainFrame appContext;
    /**
     * Default icon for files without a registered type icon.
     */
    private ImageIcon fileIcon;
    /**
     * Icon for the current project folder.
     */
    private ImageIcon projectIcon;
    /**
     * Used only for the path equal to the configured library location.
     */
    private ImageIcon libraryIcon;
    /**
     * Used for directories under the library location, chosen by expanded state.
     */
    private ImageIcon libraryOpenIcon;
    private ImageIcon libraryClosedIcon;

    /**
     * Constructs an instance of the renderer using the specified application context
     * to take necessary resources and references from.
     * @param appContext the application context
     */
    public ProjectTreeCellRenderer(final MainFrame appContext) {
        this.appContext = appContext;
        // Set on the superclass, so its default rendering and the later getOpenIcon and
        // getClosedIcon calls both use these folder images.
        setClosedIcon(appContext.loadIcon("files" + File.separator + "folderClosed16x16.png"));
        setOpenIcon(appContext.loadIcon("files" + File.separator + "folderOpened16x16.png"));
        this.fileIcon = appContext.loadIcon("files" + File.separator + "filePlain16x16.png");
        this.projectIcon = appContext.loadIcon("files" + File.separator + "folderProject16x16.png");
        libraryIcon = appContext.loadIcon("files" + File.separator + "library16x16.png");
        libraryOpenIcon = appContext.loadIcon("files" + File.separator + "libraryFolderOpened16x16.png");
        libraryClosedIcon = appContext.loadIcon("files" + File.separator + "libraryFolderClosed16x16.png");
    }

    @Override
    public final Component getTreeCellRendererComponent(final JTree tree, final Object value,
                                                  final boolean isSelected, final boolean expanded,
                                                  final boolean leaf, final int row, final boolean hasFocus) {

        // The superclass sets text, colours and a default icon. Text comes from the node's
        // toString, which is its label or its file name.
        JLabel cell = (JLabel)super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

        // The node is read through the row's path, and the default rendering is kept if the row
        // has no path or the node does not hold a File.
        if (tree.getPathForRow(row) == null
                || tree.getPathForRow(row).getLastPathComponent() == null
                || !(tree.getPathForRow(row).getLastPathComponent() instanceof ProjectTreeNode)
                || !(((ProjectTreeNode)tree.getPathForRow(row).getLastPathComponent()).getUserObject() instanceof File)) {
            return cell;
        }

        File file = (File)((ProjectTreeNode)tree.getPathForRow(row).
                getLastPathComponent()).getUserObject();

        if (!file.isDirectory()) {
            // The whole file name is tried before the extension, so an icon registered for a
            // specific name wins over one for its extension; if neither exists, the plain file
            // icon is used.
            ImageIcon icon = this.appContext.getProjectManager().getFormatTypes().getFileIcon(file.getName());
            if (icon == null) icon = this.appContext.getProjectManager().getFormatTypes().
                    getFileIcon(FileUtils.getExtension(file));
            cell.setIcon(icon == null ? this.fileIcon : icon);
        }

        if (this.appContext.getProjectManager().getProjectDir() != null
            // directories, and files that do not exist, get the folder icons
            && (file.isDirectory() || !file.exists())){
            // Paths are compared as absolute strings. The project root gets the project icon;
            // other folders get the open or closed icon depending on expansion.
            cell.setIcon(
                    file.getAbsolutePath().equals(this.appContext.getProjectManager().getProjectDir().getAbsolutePath()) ?
                    this.projectIcon : expanded ? getOpenIcon() : getClosedIcon());
        }

        // An empty library location turns the library icons off.
        if (!this.appContext.getConfigManager().getLibraryLocation().equals("")){
            if (file.getAbsolutePath().equals(appContext.getConfigManager().getLibraryLocation())){
                cell.setIcon(this.libraryIcon);
            } else if (file.isDirectory() &
                    file.getAbsolutePath().startsWith(appContext.getConfigManager().getLibraryLocation())) {
                cell.setIcon(expanded ? libraryOpenIcon : libraryClosedIcon);
            }
        }
        return cell;
    }
}
