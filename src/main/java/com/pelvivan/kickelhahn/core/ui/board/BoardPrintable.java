/*
 * Prints a JPanel as a single page, shifted below a two-line top margin and scaled down so that it
 * fits the printable area.
 */
package com.pelvivan.kickelhahn.core.ui.board;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

public final class BoardPrintable
	implements Printable
{
	private final JPanel panel;

	public BoardPrintable(JPanel panel)
	{
		this.panel = panel;
	}

	public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException
	{
		// Only page 0 exists: 1 is Printable.NO_SUCH_PAGE and 0 is PAGE_EXISTS.
		if (pageIndex > 0)
		{
			return 1;
		} else
		{
			Graphics2D graphics2d = (Graphics2D)graphics;
			graphics2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			int lineHeight = graphics2d.getFontMetrics().getHeight();
			// Leaves two font-line heights empty at the top; the height scale below subtracts the
			// same margin.
			graphics2d.translate(0, 2 * lineHeight);
			double scale = pageFormat.getImageableWidth() / (double)panel.getSize().width;
			double heightScale = (pageFormat.getImageableHeight() - 2D * (double)lineHeight) / (double)panel.getSize().height;
			scale = Math.min(scale, heightScale);
			// The smaller scale wins and the panel is never enlarged; e.g. a 468x700 area, line
			// height 15 and a 936x600 panel give min(0.5, 670/600, 1) = 0.5.
			scale = Math.min(scale, 1.0D);
			graphics2d.scale(scale, scale);
			panel.printAll(graphics2d);
			return 0;
		}
	}
}
