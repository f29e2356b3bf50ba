/*
 * Paints each of six two-pin parts at (20, 20) on its own white 80x60 image and checks the pixels:
 * a black lead pixel where pin1 ends, and at least one non-white pixel in the symbol box. Each box
 * is recorded as a string of '.' and '#', and the set of these strings must hold one entry per
 * part.
 */
package com.pelvivan.kickelhahn.core.elements.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SimplePartsPaintTest {

    @Test
    public void eachPartDrawsItsOwnSymbolBetweenItsPins() {
        TapManager.init();
        // A board is visible only inside a shown viewer; here it is taken as shown once built.
        final boolean[] shown = {false};
        BoardPanel board = new BoardPanel() {
            @Override
            public boolean isVisible() {
                return shown[0];
            }
        };
        shown[0] = true;
        TwoPinComponent[] parts = {new Resistor("R1"), new Capacitor("C1"), new Diode("D1"),
                new Inductor("L1"), new Switch("S1"), new Buffer("B1")};
        Set<String> symbols = new HashSet<String>();
        for (TwoPinComponent part : parts) {
            part.setBoard(board);
            part.setLocation(20, 20);
            // A fresh image for each part keeps earlier drawings out of this part's box.
            BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 80, 60);
            part.paint(g);
            // the lead reaches the pin1 end (Pin.getPoint: x - 10, y + 10)
            assertEquals(part.getName(), Color.black.getRGB(), image.getRGB(10, 30));
            // the symbol itself lies in the 20x20 box at x + 10
            StringBuilder box = new StringBuilder();
            for (int y = 20; y < 40; y++)
                for (int x = 30; x < 50; x++)
                    box.append(image.getRGB(x, y) == Color.white.getRGB() ? '.' : '#');
            assertTrue(part.getName(), box.indexOf("#") >= 0);
            symbols.add(box.toString());
        }
        // Two parts that draw the same box would collapse into one set entry, and the count would
        // then fall short of six.
        assertEquals(parts.length, symbols.size());
    }
}
