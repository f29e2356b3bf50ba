package com.pelvivan.common.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implementation of a document that allows to enter only some charactesrs.
 * Other characters are ignored and a beep sound is played.
 */
public final class CharFilterDocument extends PlainDocument {

    /**
     * When null, any characters are accepted and maxLength is not enforced either, since that
     * check only runs inside the filter.
     */
    private char[] allowedChars = null;

    private boolean ignoreCase = false;

    private int maxLength = -1;

    /**
     * Constructs a default document.
     */
    public CharFilterDocument() {
        this(null);
    }

    /**
     * Constructs a document object which allows to enter only specified characters.
     * Insensitive of entered character's case.
     *
     * @param AllowedChars An array of acceptable characters
     */
    private CharFilterDocument(final char[] AllowedChars) {
        // Case is ignored by default in both chaining constructors.
        this(AllowedChars, true, -1);
    }

    /**
     * Constructs a document object which allows to enter only specified characters.
     * Insensitive of entered character's case.
     *
     * @param AllowedChars An array of acceptable characters
     * @param MaxLength Maximal length of text. Limitation disabled if less than 0.
     */
    public CharFilterDocument(final char[] AllowedChars, final int MaxLength) {
        this(AllowedChars, true, MaxLength);
    }

    /**
     * Constructs a document object which allows to enter only specified characters.
     *
     * @param AllowedChars An array of acceptable characters
     * @param IgnoreCase Whether character's case will insensitive while entering.
     * @param MaxLength Maximal length of text. Limitation disabled if less than 0.
     */
    private CharFilterDocument(final char[] AllowedChars, final boolean IgnoreCase, final int MaxLength) {
        super();
        setAllowedChars(AllowedChars);
        ignoreCase = IgnoreCase;
        maxLength = MaxLength;
    }

    /**
     * The array is copied, so later changes to the caller's array do not affect the filter.
     */
    private void setAllowedChars(final char[] AllowedChars) {
        if (AllowedChars == null) {
            allowedChars = null;
        } else {
            allowedChars = new char[AllowedChars.length];
            System.arraycopy(AllowedChars, 0,
                    allowedChars, 0, AllowedChars.length);
        }
    }

    /**
     * Set maximal length of text.
     *
     * @param MaxLength Maximal text length. Limitation disabled if less than 0.
     */
    public final void setMaxLength(final int MaxLength) {
        maxLength = MaxLength;
    }

    /**
     * Characters that are not allowed, or that would go past maxLength, are dropped one by one
     * while the rest are inserted. Example: with maxLength 3, length 2 and input "ab", only "a" is
     * kept and a beep sounds.
     */
    public final void insertString(final int offset, String str,
                             final AttributeSet attr) throws BadLocationException {
        if (allowedChars != null) {
            final StringBuffer sb = new StringBuffer(str.length());
            for (int i = 0; i < str.length(); i++) {
                final char c = str.charAt(i);
                for (int j = 0; j < allowedChars.length; j++) {
                    if (c == allowedChars[j] ||
                        (ignoreCase &&
                         Character.toLowerCase(c) == Character.toLowerCase(allowedChars[j]))) {
                        // If no limitation specified or text length is less than
                        // allowed set next character;
                        // else ignore character and do set beep.
                        if (maxLength < 0 || getLength() + sb.length() < maxLength) {
                            sb.append(str.charAt(i));
                        }
                        break;
                    }
                }
            }
            if (sb.length() < str.length()) {
                Toolkit.getDefaultToolkit().beep();
            }
            str = sb.toString();
        }
        // When the filter removes everything, an empty string is still passed on to the
        // superclass.
        super.insertString(offset, str, attr);
    }
}
