/*
 * Netlist parser subclass that changes only net creation: each createNet call returns a
 * ResolvedNet built from the given name.
 */
package com.pelvivan.kickelhahn.edu.formats.nl;

import com.pelvivan.kickelhahn.core.elements.net.Net;
import com.pelvivan.kickelhahn.core.elements.net.edu.ResolvedNet;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistParser;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

public final class EduFormat extends NetlistParser {

    public EduFormat(MainFrame r) {
        super(r);
    }

    @Override
    protected final Net createNet(String name) {
        ResolvedNet n = new ResolvedNet(name);
        return n;
    }

}
