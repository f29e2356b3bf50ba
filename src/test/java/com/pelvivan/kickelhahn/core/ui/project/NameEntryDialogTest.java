/*
 * Checks that the name entry dialog for a new BSDL file enables OK only for a non-empty name whose
 * file, with the extension added, is not already in the folder.
 */
package com.pelvivan.kickelhahn.core.ui.project;

import static com.pelvivan.kickelhahn.edu.ProgramFixture.all;
import static com.pelvivan.kickelhahn.edu.ProgramFixture.button;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NameEntryDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** File > New > BSDL: a name whose file (with the added extension) exists, or no name, is refused. */
    @Test
    public void takenOrEmptyNameIsRefused() throws Exception {
        // The existing file that makes the name "chip" taken.
        tmp.newFile("chip.bsd");
        NameEntryDialog dialog = new NameEntryDialog(tmp.getRoot().getAbsolutePath(), "BSDL", "bsd", (JFrame) null);
        JTextField name = all(dialog, JTextField.class).get(0);
        AbstractButton ok = button(dialog, "OK");

        name.setText("chip");
        // "chip" with the extension "bsd" names the file created above, so OK is off.
        assertFalse(ok.isEnabled());
        name.setText("other");
        // No file "other.bsd" exists, so OK is on.
        assertTrue(ok.isEnabled());
        name.setText("");
        assertFalse(ok.isEnabled());
        dialog.dispose();
    }
}
