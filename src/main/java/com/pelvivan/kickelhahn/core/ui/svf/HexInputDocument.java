/*
 * A text document that accepts only hexadecimal digits, up to maxLength characters, and beeps when
 * it cuts or rejects input.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class HexInputDocument extends PlainDocument {

    protected int maxLength;

    public HexInputDocument() {
        super();
        maxLength = Integer.MAX_VALUE;
    }

    public final void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
        if (str != null) {
            // j is the number of characters over the limit. For example, with 6 characters
            // present, maxLength 8 and 4 inserted, j = 2 and only the first 2 are kept.
            int j = this.getLength() + str.length() - this.maxLength;
            // Clamping to the insert length keeps the substring end from going below 0.
            if (j > str.length())
                j = str.length();
            if (j > 0) {
                str = str.substring(0, str.length() - j);
                Toolkit.getDefaultToolkit().beep();
            }
            // A single non-hex character rejects the whole insert, already truncated, with a beep.
            for (int i = 0; i < str.length(); i++)
                if (!Character.isDigit(str.charAt(i)) &&
                        (Character.toLowerCase(str.charAt(i)) < 'a' ||
                        Character.toLowerCase(str.charAt(i)) > 'f')) {

                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
        }
        // A null string skips both checks and goes straight to the superclass.
        super.insertString(offset, str, attributes);
    }

}
