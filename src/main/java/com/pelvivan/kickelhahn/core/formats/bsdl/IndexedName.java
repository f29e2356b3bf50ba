/*
 * Pairs a text label with an integer index, both freely writable.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

public final class IndexedName
{
    public int index;

    public String label;

    public IndexedName(String l, int i)
    {
        index = i;
        label = l;
    }

}
