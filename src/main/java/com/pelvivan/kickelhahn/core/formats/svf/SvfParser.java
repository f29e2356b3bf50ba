package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.formats.common.TokenReader;
import java.io.File;
import java.io.IOException;

/**
 * SVF parser.
 */
public final class SvfParser extends TokenReader implements ErrorHandler {

    /**
     * Create parser.
     *
     * @param file File to load from.
     */
    public SvfParser(File file) throws IOException {
        super(file);
        // ';' ends each statement, so one command may span several lines.
        setDelimiters(";");
        // Text after "!" or "//" is comment and is attached to the following command.
        setCommentMarkers(new String[]{"!", "//"});
    }

    /**
     * Parse commands.
     *
     * @return Parsed commands.
     */
    public final CommandList parseCommands() throws IOException {
        CommandList list = new CommandList();
        SvfCommand command = null;
        TrstCommand trstCommand = null;

        // Read all commands
        for (String line; (line = nextToken()) != null; ) {
            command = SvfCommand.parseWith(line, this);
            if (command instanceof TrstCommand) {
                trstCommand = (TrstCommand) command;
                // Each TRST is passed to the list for checking as soon as it is parsed.
                list.checkTrst(trstCommand, this);
            }

            command.setText(getComment());
            list.addCommand(command);
        }
        // Text left after the last ';' is an error.
        if (!atStatementBoundary())
            onError("Unterminated command: " + getPending());

        // If the first comment carries the generator header, keep only the part after it
        if (list.getCount() > 0)
            attachHeaderComment(list.getCommand(0));

        list.refresh();
        return list;
    }

    private static void attachHeaderComment(SvfCommand command) {
        String text = command.text;
        if (text == null)
            return;

        // The generator header is recognised only at the very start of the first command's
        // comment.
        final String HEAD = "This file was created by Example Corp software";
        if (!text.startsWith(HEAD))
            return;

        final String START = "Start of commands";
        int start = text.indexOf(START);
        if (start < 0)
            return;

        // Only the text following the marker is kept.
        command.setText(text.substring(start + START.length()));
    }

    /**
     * Handle unsupported commands/parameters.
     *
     * @param message Warning message.
     */
    public final void onUnsupported(String message) throws SvfException {
        // Warnings are thrown too, so an unsupported construct also stops parsing.
        throw new SvfException("Warning (line #" + getLineCount() + "): " + message + '\n');
    }

    /**
     * Handle parsing errors.
     *
     * @param message Error message.
     */
    public final void onError(String message) throws SvfException {
        throw new SvfException("Error (line #" + getLineCount() + "): " + message);
    }
}
