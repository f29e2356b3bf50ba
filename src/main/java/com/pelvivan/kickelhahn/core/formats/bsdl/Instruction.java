/*
 * Holds an instruction name, an optional alias and a growing list of value strings, the first of
 * which is given to the constructor. A non-empty alias replaces the name in getEffectiveName.
 * isStandard matches that effective name exactly, case-sensitively, against STANDARD_INSTRUCTIONS.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import java.util.Vector;

public final class Instruction
{
    private String name = "";

    /**
     * Starts with capacity 20 and grows by one element at a time.
     */
    private Vector values = new Vector(20, 1);

    private String alias = "";

    public Instruction(String name_, String value, String alias_)
    {
        name = name_;
        getValues().addElement(value);
    }

    public final String getName()
    {
        return name;
    }

    public final Vector getValues()
    {
        return values;
    }

    @Override
    public final String toString()
    {
        return name;
    }

    public final void setAlias(String value)
    {
        alias = value;
    }

    public final String getEffectiveName()
    {
        if (alias.equals(""))
        {
            return name;
        }
        else
        {
            return alias;
        }
    }

    public final boolean isStandard()
    {
        for (int i = 0; i < STANDARD_INSTRUCTIONS.length; i++)
        {
            if (getEffectiveName().equals(STANDARD_INSTRUCTIONS[i]))
            {
                return true;
            }
        }
        return false;
    }

    public static final String STANDARD_INSTRUCTIONS[] = { "EXTEST", "IDCODE", "INTEST", "BYPASS", "CLAMP", "HIGHZ",
            "SAMPLE", "SAMPLE/PRELOAD", "USERCODE", "PRELOAD" };

}
