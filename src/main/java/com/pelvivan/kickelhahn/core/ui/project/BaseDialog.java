package com.pelvivan.kickelhahn.core.ui.project;

import com.pelvivan.common.ui.OkCancelDialog;

import java.io.File;

import javax.swing.JFrame;

/**
 * OK/Cancel dialog that asks for the name of a new or renamed file, folder or project.
 */
public abstract class BaseDialog extends OkCancelDialog {

    public BaseDialog(JFrame frame) {
        super(frame);
    }

    /**
     * A name is valid when it is not blank and has none of the characters that file systems
     * forbid in names: \ / : * ? " < > |
     */
    protected final boolean isValidName(String name) {
        // "my:file" and "   " are invalid; a null name throws.
        return name.trim().length() > 0 && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * True while nothing of that name exists in the directory.
     */
    protected final boolean isAvailable(String dir, String name) {
        // Any existing entry counts, file or folder.
        return !new File(dir + File.separator + name).exists();
    }
}
