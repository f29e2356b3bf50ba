/*
 * A board component backed by a list of chip loaders, whose first entry supplies the boundary-scan
 * chip used for net lookups. getChip returns the chip the first loader already holds, or builds a
 * new one through createChip and names it after this component. findNet forwards to that chip and
 * reports load failures as a NetLabel. At least one loader must be added with addCell before
 * calling getChip or findNet, since both read the first entry.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.board.BoardComponent;
import com.pelvivan.kickelhahn.core.elements.net.NetLabel;
import com.pelvivan.kickelhahn.core.elements.net.NetNode;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public final class BsdlChip extends BoardComponent
{
    private List cells = new ArrayList();

    private String name;

    public BsdlChip(String name)
    {
        super();
        this.name = name;
    }

    private BsdlChipLoader getCell(final int number)
    {
        // An out-of-range number gives null rather than an exception.
        if (number < 0 || number >= cells.size())
        {
            return null;
        }

        return (BsdlChipLoader)cells.get(number);
    }

    public final void addCell(BsdlChipLoader cell)
    {
        cells.add(cell);
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final boolean equals(Object value)
    {
        if (!(value instanceof BsdlChip))
        {
            return false;
        }
        // Names compare case-insensitively, so abc and ABC are equal.
        return name.toUpperCase().equals(((BsdlChip)value).getName().toUpperCase());
    }

    private BsdlChipLoader getFirstCell()
    {
        return getCell(0);
    }

    /**
     * Draws nothing for this component.
     */
    @Override
    public final void paint(Graphics g)
    {
    }

    @Override
    public final NetNode findNet(String netName) throws NetLabel
    {
        try
        {
            // getChip already builds a chip when the cell has none, so the null branch
            // runs only if that also returns null.
            if (getChip() == null)
            {
                return createChip().findNet(netName);
            }
            else
            {
                return getChip().findNet(netName);
            }
        }
        catch (BsdlChipException bsdlEx)
        {
            // The cause is dropped; only the NetLabel type reaches the caller.
            throw new NetLabel();
        }
    }

    public final BoundaryScanChip getChip() throws BsdlChipException
    {
        BoundaryScanChip result = getFirstCell().getChip();
        if (result == null)
        {
            return createChip();
        }
        else
        {
            return result;
        }
    }

    private BoundaryScanChip createChip() throws BsdlChipException
    {
        BoundaryScanChip bsc = getFirstCell().createChip();
        bsc.setName(getName());
        return bsc;
    }

}
