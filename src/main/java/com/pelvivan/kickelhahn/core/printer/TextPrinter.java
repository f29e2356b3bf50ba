/*
 * Prints plain text as pages through the AWT printing API. The constructor splits the text on
 * newlines. The first print call fixes the lines per page and the page count from the printable
 * height and the font's line height, and later calls reuse those values. Each call draws the lines
 * that belong to the requested page index, from the top down.
 */
package com.pelvivan.kickelhahn.core.printer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public final class TextPrinter implements Printable {
	private Font font;
	private String[] lines = new String[0];
	private int linesPerPage;
	
	PageFormat pageFormat = null;
	int pageCount;

	public TextPrinter(String text, Font font) {
		this(text);
		this.font = font;
	}

	private TextPrinter(String text) {
		if (text != null && text.length() > 0) {
			lines = text.split("\n");
		}
	}

	public final int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		if (pageFormat == null) {
			pageFormat = pf;
			// Uses the metrics of the font that is applied below, so the count matches the drawn
			// line height.
			linesPerPage = (int) Math.floor(pf.getImageableHeight() / (font != null ? g.getFontMetrics(font) : g.getFontMetrics()).getHeight());
			// Integer division truncates toward zero: 25 lines at 10 per page gives 24 / 10 + 1 =
			// 3 pages, and no lines at all gives -1 / 10 + 1 = 1 page.
			pageCount = (lines.length - 1) / linesPerPage + 1;
		}

		int result = Printable.PAGE_EXISTS;
		if (pi >= pageCount) {
			result = Printable.NO_SUCH_PAGE;
		}

		Graphics2D g2d = (Graphics2D) g;
		double x = pf.getImageableX();
		double y = pf.getImageableY();
		if (font != null) {
			g2d.setFont(font);
		}
		y += g2d.getFontMetrics().getAscent();

		// Page pi covers lines pi*linesPerPage up to linesPerPage - 1 further, clamped to the last
		// line; for a page past the end, top exceeds the clamped bottom, so nothing is drawn.
		int top = pi * linesPerPage;
		int bottom = top + linesPerPage - 1;
		if (bottom >= lines.length) {
			bottom = lines.length - 1;
		}
		for (int index = top; index <= bottom; index++) {
			g2d.drawString(lines[index], (float) x, (float) y);
			y += g2d.getFontMetrics().getHeight();
		}

		return result;
	}
}
