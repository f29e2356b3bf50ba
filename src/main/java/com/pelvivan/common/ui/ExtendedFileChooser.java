package com.pelvivan.common.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * The class extends standard JFileChooser with allowing to add file
 * extensions without dot simbols.
 */
public final class ExtendedFileChooser extends JFileChooser {

    private boolean plainExtensions = false;

    /**
     * Constructs the chooser object.
     *
     * @param currentDirectory Initial current directory with opened file chooser.
     */
    public ExtendedFileChooser(final String currentDirectory) {
        super();
        // This constructor sets the directory even when it does not exist; the FileSystemView
        // constructor only sets it when it exists.
        setCurrentDirectory(new File(currentDirectory));
        setMultiSelectionEnabled(true);
    }

    /**
     * Constructs the chooser object with the given file filter.
     *
     * @param extensions List of acceptable extensions for the filter.
     * @param description Filter discription.
     * @param currentDirectory Initial current directory with opened file chooser.
     */
    public ExtendedFileChooser(final String[] extensions,
                                 final String description,
                                 final String currentDirectory) {
        this(currentDirectory);
        addExtensionFilter(extensions, description);
    }

    /**
     * Constructs the chooser object with the given file filter and file system view.
     *
     * @param extensions List of acceptable extensions for the filter.
     * @param description Filter discription.
     * @param currentDirectory Initial current directory with opened file chooser.
     * @param ui The file system view of the file chooser.
     */
    public ExtendedFileChooser(final FileSystemView ui,
                                 final String[] extensions,
                                 final String description,
                                 final String currentDirectory) {
        super(ui);
        File f = new File(currentDirectory);
        if (f.exists()) {
            setCurrentDirectory(f);
        }
        setMultiSelectionEnabled(true);
        addExtensionFilter(extensions, description);
    }

    /**
     * Add extension filter to the file chooser.
     *
     * @param extensions List of acceptable extensions for the filter.
     * @param description Filter discription.
     */
    public final void addExtensionFilter(final String[] extensions,
                                   final String description) {
        // The extensions go into the filter as given, and the dot handling affects only the
        // description. Example: {"txt", "log"} gives " (*.txt; *.log)".
        ExtensionFileFilter filter = new ExtensionFileFilter();
        String exts = " (";
        int i;

        // An empty array adds no filter and leaves the "All files" filter on.
        if (extensions.length > 0) {
            for (i = 0; i < extensions.length; i++) {
                filter.addExtension(extensions[i]);
                // plainExtensions is never changed here and stays false, so "*." is added to every
                // extension that has no dot.
                if (!plainExtensions & extensions[i].indexOf('.') < 0) {
                    exts += "*.";

                }
                exts += extensions[i] + "; ";
            }
            if (exts.length() > 2) {
                exts = exts.substring(0, exts.length() - 2) + ")";
            }

            // Each call with extensions removes the "All files" choice.
            setAcceptAllFileFilterUsed(false);
            filter.setDescription(description + exts);
            addChoosableFileFilter(filter);
        }
    }

    /**
     * Returns the JOptionPane result: YES_OPTION, NO_OPTION or CLOSED_OPTION.
     */
    public final static int confirmOverwrite(final Component parentComponent) {
        return JOptionPane.showConfirmDialog(parentComponent, "File exist. Overwrite?",
            "Confrimation", JOptionPane.YES_NO_OPTION);
    }
}
