package com.pelvivan.kickelhahn.core.ui.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NameEntryDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** File > New > BSDL: a name whose file (with the added extension) exists, or no name, is refused. */
    @Test
    public void takenOrEmptyNameIsRefused() throws Exception {
        tmp.newFile("chip.bsd");
        NameEntryDialog dialog = new NameEntryDialog(tmp.getRoot().getAbsolutePath(), "BSDL", "bsd", (JFrame) null);
        JTextField name = find(dialog.getContentPane(), JTextField.class, null);
        JButton ok = find(dialog.getContentPane(), JButton.class, "OK");

        name.setText("chip");
        assertFalse(ok.isEnabled());
        name.setText("other");
        assertTrue(ok.isEnabled());
        name.setText("");
        assertFalse(ok.isEnabled());
        dialog.dispose();
    }
}
