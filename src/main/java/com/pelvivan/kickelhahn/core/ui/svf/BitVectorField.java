/*
 * Binds a text field to a hex-only document whose digit limit follows the bit width, and turns its
 * text into a BitVector whenever focus leaves or a value is requested. A grey fallback value fills
 * the field while it is empty, and the placeholder flag tells that fallback apart from typed text.
 * Every document change clears the flag and restores the normal colour. Parsing rewrites the text
 * either as canonical hex or, when it cannot be parsed, as the all-ones value of the current
 * width.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.kickelhahn.core.formats.svf.BitVector;
import com.pelvivan.kickelhahn.core.formats.svf.SvfException;

import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigInteger;
import java.util.Random;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Single-line editable bit vector field.
 *
 */
final class BitVectorField extends JTextField implements FocusListener, DocumentListener
{
    /**
     * Starts at Integer.MAX_VALUE, so the field has no useful limit until setBitWidth is called; a
     * width of 0 means the field holds no value at all.
     */
    private int bitWidth = Integer.MAX_VALUE;
    private BitVector fallback = null;
    private boolean placeholder = false;

    public BitVectorField()
    {
        super(6);
        // The document must be installed before updateLimits, which casts it to HexInputDocument.
        setDocument(new HexInputDocument());
        updateLimits();
        addFocusListener(this);
        getDocument().addDocumentListener(this);
    }

    public final void setBitWidth(int bitWidth)
    {
        this.bitWidth = bitWidth;
        updateLimits();
    }

    public final void focusGained(FocusEvent e)
    {
    }

    public final void focusLost(FocusEvent e)
    {
        parseValue();
    }

    public final void changedUpdate(DocumentEvent e)
    {
        showEdited();
    }

    public final void insertUpdate(DocumentEvent e)
    {
        showEdited();
    }

    public final void removeUpdate(DocumentEvent e)
    {
        showEdited();
    }

    public final void setFallback(BitVector value)
    {
        this.fallback = value;
        // The fallback is shown only while the field is empty or shows a fallback, so text the user
        // has typed is never overwritten.
        if (getText().length() == 0 || placeholder)
        {
            showFallback();
        }
    }

    public final BitVector getValue()
    {
        return parseValue();
    }

    public final boolean isPlaceholder()
    {
        return placeholder;
    }

    /**
     * Non-empty text set here always counts as edited, while empty text lets the fallback, if
     * there is one, take its place; t must not be null because its length is read.
     */
    public final void setText(String t)
    {
        super.setText(t);
        if (t.length() > 0)
        {
            showEdited();
        }
        else
        {
            showFallback();
        }
    }

    private void showFallback()
    {
        if (fallback == null)
            return;
        // super.setText fires document events whose handlers clear placeholder, so the flag is set
        // only after the text is in place.
        super.setText(fallback.toHex());
        setForeground(SystemColor.lightGray);
        placeholder = true;
    }

    private void showEdited()
    {
        placeholder = false;
        setForeground(SystemColor.controlText);
    }

    /**
     * One hex digit is allowed per four bits, rounded up: a width of 10 gives ceil(2.5) = 3
     * digits.
     */
    private void updateLimits()
    {
        ((HexInputDocument) getDocument()).maxLength = (int) Math.ceil(bitWidth / 4.0);
        // Re-parses so that text entered under the old width is checked against the new one.
        parseValue();
    }

    private BitVector parseValue()
    {
        if (bitWidth == 0)
        {
            super.setText("");
            return null;
        }
        if (getText().length() == 0)
        {
            showFallback();
            return null;
        }
        // create the maximal value
        BigInteger maximal = new BigInteger(bitWidth, new Random());
        for (int i = 0; i < bitWidth; i++)
        {
            maximal = maximal.setBit(i);
        }
        try
        {
            BitVector vector = new BitVector(bitWidth, getText());
            // Unless a fallback is shown, the text is rewritten in canonical hex, which also marks
            // the field as edited.
            if (!placeholder)
                setText(vector.toHex());
            return vector;
        }
        catch (SvfException e)
        {
            // Text that BitVector rejects is replaced by the all-ones value, and this setText
            // marks the field as edited.
            setText(maximal.toString(16));
            try
            {
                return new BitVector(bitWidth, getText());
            }
            catch (SvfException f)
            {
                // Reached only if even the all-ones text is rejected.
                throw new IllegalStateException(f.toString());
            }
        }
    }
}
