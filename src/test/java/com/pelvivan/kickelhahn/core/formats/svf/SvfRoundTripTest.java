/*
 * Checks that SvfWriter output parses back to the same commands. Lists are compared through
 * commands, which turns each command into its toString text; saveAndReopen writes a list to a
 * temporary file and parses that file again.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SvfRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static List<String> commands(CommandList list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(list.getCommand(i).toString());
        }
        return out;
    }

    static CommandList parse(String resource) throws Exception {
        return new SvfParser(new File(SvfRoundTripTest.class.getResource(resource).toURI())).parseCommands();
    }

    private CommandList saveAndReopen(CommandList list) throws Exception {
        File out = tmp.newFile();
        // The writer is closed by try-with-resources before the file is parsed, so all of its
        // output has been written.
        try (SvfWriter writer = new SvfWriter(out)) {
            writer.writeCommands(list);
        }
        return new SvfParser(out).parseCommands();
    }

    @Test
    public void writtenFileParsesToTheSameCommands() throws Exception {
        CommandList first = parse("/minimal.svf");
        // Checking the count first keeps two empty lists from passing as equal.
        assertEquals(9, first.getCount());
        assertEquals(commands(first), commands(saveAndReopen(first)));
    }

    @Test
    public void frequencyAndCommentsComeBackUnchangedOnEverySave() throws Exception {
        CommandList first = parse("/fail-frequency-roundtrip.svf");
        first.setText(0, "set the clock");

        CommandList second = saveAndReopen(first);
        // Saving twice shows whether anything grows with each save: the third list must equal the
        // first, and its comment must equal the second's.
        CommandList third = saveAndReopen(second);

        assertEquals(commands(first), commands(third));
        assertEquals(1000000.0, ((FrequencyCommand) third.getCommand(0)).getFrequency(), 0);
        // The writer's header must not become part of the first command's comment.
        assertEquals(second.getText(0), third.getText(0));
        assertEquals("set the clock", third.getText(0).trim());
    }
}
