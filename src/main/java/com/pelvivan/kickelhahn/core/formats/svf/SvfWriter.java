/*
 * Opens a PrintWriter on the given file. writeCommands first writes "!" comment lines with a
 * creation time. For each command it writes that command's text as "// " lines, then its toString
 * form followed by ';'.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Serializes command-lists to a file
 */
public final class SvfWriter extends PrintWriter {
	
    public SvfWriter(File file) throws IOException {
    	super(file);
    }

    /**
     * Writes all commands.
     *
     * @param lst list of the SVF commands to write
     */
    public final void writeCommands(CommandList lst) {
        println("! This file was created by Example Corp software");
        println("! Created: " + new Date().toString());
        println();
        println("! Start of commands");

        SvfCommand cmd;
        String text;
        for (int i = 0; i < lst.getCount(); i++) {
            // getCommand refreshes the list first, so linked state is current before writing.
            cmd = lst.getCommand(i);
            text = cmd.getText();
            if (text != null && text.length() > 0) {
                // Splits on CR and LF; StringTokenizer skips empty tokens, so blank comment lines
                // are not written.
                StringTokenizer stxt = new StringTokenizer(text, "\n\r");
                while (stxt.hasMoreTokens()) {
                    print("// ");
                    println(stxt.nextToken());
                }
            }
            print(cmd);
            println(';');
        }
    }
}
