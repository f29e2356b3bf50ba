/*
 * Shows a single image file, read-only, inside a scroll pane as a viewer tab. readContent loads
 * the image from the file's absolute path into an ImageIcon on a centered label. close clears the
 * label and the assigned file before refreshing the title. Saving, editing, printing, undo and
 * clipboard calls do nothing or report false.
 */
package com.pelvivan.kickelhahn.core.ui.image;

import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * IMAGE VIEWER<br>
 * implementation of a simple image viewer tab
 *
 */
@SuppressWarnings("serial")
public final class ImageViewer extends ViewerEditor implements ManagedEditor
{

    private JScrollPane scrollPane = new JScrollPane();

    private ImageIcon icon;

    private JLabel label = new JLabel();

    /**
     * A 1x1 GridLayout makes the scroll pane fill the whole tab, and the opaque label lets its
     * white background show around a smaller image.
     */
    public ImageViewer(MainFrame app)
    {
        super(app);

        setShowFileName(true);
        this.setLayout(new GridLayout(1, 1));

        label.setBackground(Color.white);
        label.setOpaque(true);

        scrollPane.setViewportView(label);
        this.add(scrollPane);
    }

    @Override
    protected boolean isRecentFileEnabled()
    {
        return true;
    }

    /**
     * Removes the icon first so the image disappears at once, then clears the open and assigned
     * file through the base class, and calls updateTitle last so the title reflects the cleared
     * state.
     */
    public void close()
    {
        label.setIcon(null);
        openFile(null);
        assignFile(null);
        updateTitle();
    }

    public ManagedEditor getTarget()
    {
        return this;
    }

    public String getTabTitle()
    {
        return "Image Viewer";
    }

    public void newFile()
    {

    }

    /**
     * A null file only removes the image; otherwise the icon field is replaced by a new ImageIcon
     * built from the absolute path.
     */
    protected void readContent(File file) throws Exception
    {
        if (file == null)
        {
            label.setIcon(null);
            return;
        }

        icon = new ImageIcon(file.getAbsolutePath());
        label.setIcon(icon);
        label.setHorizontalAlignment(SwingConstants.CENTER);
    }

    protected void writeContent(File file) throws IOException
    {

    }

    public String getName()
    {
        return "Image Viewer";
    }

    protected void applyEditable(boolean canEdit)
    {

    }

    public void closeDocument()
    {

    }

    public void openDocument()
    {

    }

    public void saveDocument()
    {

    }

    public Printable createPrintable()
    {
        return null;
    }

    /**
     * This method and the query methods after it all return false, so the viewer reports no
     * modification, selection, read-only state, undo history or clipboard ability.
     */
    public boolean isModified2()
    {
        return false;
    }

    public boolean canUndo()
    {
        return false;
    }

    public boolean canRedo()
    {
        return false;
    }

    public boolean hasSelection()
    {
        return false;
    }

    public boolean isReadOnly2()
    {
        return false;
    }

    public boolean canCut()
    {
        return false;
    }

    public boolean canCopy()
    {
        return false;
    }

    public boolean canPaste()
    {
        return false;
    }

    public void redo()
    {

    }

    public void undo()
    {

    }

    public void selectAll()
    {

    }

    public void revert()
    {

    }

    /**
     * Relative path built with File.separator, for example editors/imageVE16x16.png on Unix-like
     * systems.
     */
    public String getIconPath()
    {
        return "editors" + File.separator + "imageVE16x16.png";
    }
}
