package com.pelvivan.kickelhahn.core.ui.project;

import com.pelvivan.common.settings.ui.SettingsDialog;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.io.File;

/**
 * Property dialog class.
 */

public final class FilePropertiesDialog extends SettingsDialog {
    /**
     * Sets dialog properties and initializes fields.
     *
     * @param selectedFile the file whose properties are shown
     */
    public FilePropertiesDialog(MainFrame ui, File selectedFile) {
        super(ui.getOwnerFrame());
        // Title uses only the file name, not its path.
        this.setTitle("Properties for " + selectedFile.getName());
        // The project manager decides which pages are shown for this file.
        this.setPages(ui.getProjectManager().getFormatSettings(selectedFile));
    }
}
