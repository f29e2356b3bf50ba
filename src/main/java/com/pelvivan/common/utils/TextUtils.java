/*
 * String helpers for Swing text: pixel-width truncation with an ellipsis and caret line and column
 * lookup. It also has plain conversions that keep only digits, turn binary into hex and decode
 * percent escapes.
 */
package com.pelvivan.common.utils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.text.JTextComponent;

public final class TextUtils {

	/**
	 * Lines are counted and split only on this one character.
	 */
	public static String LINE_SEPARATOR = "\n";

	public static String truncateText(Graphics graphics, String text,
			int width, boolean truncateBeginning) {
		if (text == null || text.equals(""))
			return "";
		FontMetrics fontMetrics = graphics.getFontMetrics();
		int extractedWidth = fontMetrics.stringWidth(text);
		// A fixed 30-pixel margin is kept; characters are dropped one at a time from the chosen
		// end until the text plus "..." fits or the text is empty.
		if (extractedWidth > width - 30) {
			do {
				if (truncateBeginning)
					text = text.substring(1, text.length());
				else
					text = text.substring(0, text.length() - 1);
			} while (fontMetrics.stringWidth(text + "...") >= width - 30
					&& text.length() > 0);
			text = truncateBeginning ? "..." + text : text + "...";
		}
		return text;

	}

	public static String truncateText(Graphics graphics, String text,
			int width) {
		return TextUtils.truncateText(graphics, text, width, false);
	}

	public static Point getCaretLineColumn(JTextComponent textComponent) {
		int line = 1;
		int col = 1;
		int caretPosition = textComponent.getCaretPosition();
		if (!textComponent.getText().equals("")) {
			String tempString = textComponent.getText().substring(0,
					caretPosition);
			int lines = countLines(tempString);
			line = lines + 1;
			int firstColumnPassed = tempString.lastIndexOf(LINE_SEPARATOR);
			if (firstColumnPassed == -1) {
				col = caretPosition + 1;
			} else {
				col = caretPosition
						- tempString.substring(0,
								tempString.lastIndexOf(LINE_SEPARATOR))
								.length();
			}
		}
		Point p = new Point(line, col);
		return p;
	}

	private static int countLines(String st) {
		int count = 0;
		for (int i = 0; i < st.length(); i++) {
			char c = st.charAt(i);
			if (c == LINE_SEPARATOR.charAt(0))
				count += 1;
		}
		return count;
	}

	public static String extractDigits(String s) {
		String result = "";
		for (int i = 0; i < s.length(); i++) {
			// Character.isDigit also accepts digits from other Unicode scripts.
			if (Character.isDigit(s.charAt(i))) {
				result = result + s.charAt(i);
			}
		}
		return result;
	}

	private static String binaryNibbleToHexDigit(String s) {
		if (s.equals("0000"))
			return "0";
		if (s.equals("0001"))
			return "1";
		if (s.equals("0010"))
			return "2";
		if (s.equals("0011"))
			return "3";
		if (s.equals("0100"))
			return "4";
		if (s.equals("0101"))
			return "5";
		if (s.equals("0110"))
			return "6";
		if (s.equals("0111"))
			return "7";
		if (s.equals("1000"))
			return "8";
		if (s.equals("1001"))
			return "9";
		if (s.equals("1010"))
			return "A";
		if (s.equals("1011"))
			return "B";
		if (s.equals("1100"))
			return "C";
		if (s.equals("1101"))
			return "D";
		if (s.equals("1110"))
			return "E";
		if (s.equals("1111"))
			return "F";
		return null;
	}

	public static String binaryToHex(String sIn) {
		String s = "";
		// Consumes four characters per step, so the input length must be a multiple of four;
		// "10100011" gives "A3".
		for (int x = 0; x < sIn.length();) {
			s = s + binaryNibbleToHexDigit(sIn.substring(x, x + 4));
			x += 4;
		}
		return s;
	}

	public static String urlDecode(String sIn) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sIn.length(); i++) {
			char c = sIn.charAt(i);
			if (c == '%') {
				// Takes the two characters after '%' and leaves i on the second of them, so
				// "a%41b" decodes 0x41 to 'A'; a short or non-hex escape throws.
				String sCode = sIn.substring(++i, i++ + 2);
				int iCode = Integer.parseInt(sCode, 16);
				sb.append((char) iCode);
			} else {
				sb.append(sIn.charAt(i));
			}
		}
		return sb.toString();
	}
}
