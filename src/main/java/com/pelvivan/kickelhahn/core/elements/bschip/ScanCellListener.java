package com.pelvivan.kickelhahn.core.elements.bschip;

/**
 * Receives the bit shifted out of a cell, plus its capture (update) and latch (advance) calls.
 */
public interface ScanCellListener {

    public char translate(char value);
    public void update();
    public void advance();

    public int getLength();

}
