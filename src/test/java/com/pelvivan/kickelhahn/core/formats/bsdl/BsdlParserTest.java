/*
 * Parses the MINI.bsd test resource and checks the register lengths, the instruction list with the
 * first opcode of each instruction, and the boundary cells of its two ports.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class BsdlParserTest {

    static File sample(String name) throws Exception {
        return new File(BsdlParserTest.class.getResource("/" + name).toURI());
    }

    @Test
    public void parsesMiniChip() throws Exception {
        BsdlModel model = BsdlParser.parse(sample("MINI.bsd"));
        assertEquals(2, model.getIrLength());
        assertEquals(2, model.getBoundaryLength());

        List<String> names = new ArrayList<>();
        // The groups come back untyped and are cast to Instruction; the expected list fixes both
        // the names and their order.
        for (Object o : model.getGroups()) {
            names.add(((Instruction) o).getName() + "=" + ((Instruction) o).getValues().get(0));
        }
        assertEquals(List.of("BYPASS=11", "EXTEST=00", "SAMPLE=01", "IDCODE=10"), names);

        // Cells are looked up by boundary position first; position 0 holds port A and position 1
        // port Y.
        BoundaryCell a = model.getCells()[0][0];
        BoundaryCell y = model.getCells()[1][0];
        assertNotNull(a);
        // The parser keeps the cell kind in pinName and the port in signalName
        assertEquals("BC_1", a.pinName);
        assertEquals("A", a.signalName);
        assertEquals("INPUT", a.cellType);
        assertEquals("Y", y.signalName);
        assertEquals("OUTPUT2", y.cellType);
    }
}
