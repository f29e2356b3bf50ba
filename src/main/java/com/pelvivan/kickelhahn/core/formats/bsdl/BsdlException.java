/*
 * A checked exception that only carries a message text.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

public final class BsdlException extends Exception
{
    public BsdlException(String s)
    {
        super(s);
    }
}
