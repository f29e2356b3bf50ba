/*
 * Parses text typed into a positional cell editor as an SVF command. On a parse error, it shows
 * the message in an error dialog over the editor's window and returns null instead of a command.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.formats.svf.SvfCommand;
import com.pelvivan.kickelhahn.core.formats.svf.SvfException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class defines utility component for entering SVF commands.
 */
final class CommandInputPanel extends PositionalCellEditor {

    /**
     * Tries to parse input as {@link com.pelvivan.kickelhahn.core.formats.svf.SvfCommand}.
     */
    @Override
    protected final Object parseValue(final String input) {
        SvfCommand command;
        try {
            command = SvfCommand.parse(input);
        } catch (final SvfException e) {
            JOptionPane.showMessageDialog(SwingUtilities
                    .getWindowAncestor(editorField), e.getMessage(),
                    "Invalid command entered", JOptionPane.ERROR_MESSAGE);
            // Null is returned after the error dialog closes, in place of a command.
            command = null;
        }
        return command;
    }
}
