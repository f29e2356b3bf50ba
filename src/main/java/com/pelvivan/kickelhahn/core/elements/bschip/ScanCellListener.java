package com.pelvivan.kickelhahn.core.elements.bschip;

/**
 * Receives the bit shifted out of a cell, plus its reset and commit calls.
 */
public interface ScanCellListener {

    public char typeChar(char value);
    public void reset();
    public void commit();

    public int getMaxLength();

}
