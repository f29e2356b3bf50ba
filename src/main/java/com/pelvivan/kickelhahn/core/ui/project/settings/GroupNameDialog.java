/*
 * Name-entry dialog for a new project group: validation accepts only letter, digit, underscore,
 * dot and hash characters and refuses names already in the owning panel's folder list.
 */
package com.pelvivan.kickelhahn.core.ui.project.settings;

import com.pelvivan.common.ui.ValidatedInputDialog;

import javax.swing.JFrame;

final class GroupNameDialog extends ValidatedInputDialog {

    final AddGroupAction owner;

    GroupNameDialog(final AddGroupAction owner, JFrame owningFrame) throws Exception{
        super(owningFrame);
        this.owner = owner;
    }

    @Override
    public final boolean validate(String text) throws Exception {
        // only letters, digits, underscore, dot and hash
        if(!text.matches("[a-zA-Z_0-9.#]*")) {
            // matches needs the whole text to fit, so "my group" fails on its space, while the
            // empty string passes the star pattern.
            throw new Exception("[a-zA-Z_0-9.#]");
        }
        // only unique names
        if (owner.panel.folderModel.contains(text)) {
            // contains compares with equals, so the check is case-sensitive: "Src" is allowed next
            // to "src".
            throw new Exception("Group already exists");
        }
        return true;
    }
}
