/*
 * Adds a new project group to the Project Folders settings list. A click opens a name dialog that
 * checks the name against the panel's list. The name goes into that shared model only if the
 * dialog reports confirmation.
 */
package com.pelvivan.kickelhahn.core.ui.project.settings;

import com.pelvivan.common.ui.ValidatedInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddGroupAction implements ActionListener {

    final ProjectFoldersPanel panel;

    AddGroupAction(final ProjectFoldersPanel panel) throws Exception{
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        try {
            // The dialog is given this action so that its validation can reach the panel's folder
            // model and reject a duplicate name.
            ValidatedInputDialog dialog = new GroupNameDialog(this, panel.getAppContext().getOwnerFrame());
            dialog.setTitle("Add Project Group");
            dialog.setPrompt("Name:");
            dialog.setVisible(true);
            if (dialog.isConfirmed()) {
                // This only changes the panel's model; nothing is stored until the settings page
                // is applied.
                this.panel.folderModel.addElement(dialog.getInput());
            }
        } catch (Exception ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception goes out unwrapped and
        // undeclared; the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
