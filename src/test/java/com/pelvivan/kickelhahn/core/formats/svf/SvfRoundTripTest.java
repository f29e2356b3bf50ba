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

    @Test
    public void writtenFileParsesToTheSameCommands() throws Exception {
        File in = new File(getClass().getResource("/minimal.svf").toURI());
        CommandList first = new SvfParser(in).parseCommands();
        assertEquals(9, first.getCount());

        File out = tmp.newFile("out.svf");
        try (SvfWriter writer = new SvfWriter(out)) {
            writer.writeCommands(first);
        }
        CommandList second = new SvfParser(out).parseCommands();
        assertEquals(commands(first), commands(second));
    }
}
