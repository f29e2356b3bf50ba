package com.pelvivan.kickelhahn.core.ui.common;

import com.pelvivan.kickelhahn.core.CoreConstants;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A tool bar button of a fixed size, {@link CoreConstants#DEFAULT_ICON_SIZE} unless given, that
 * shows an icon (or a short text) without margins.
 */
public class IconButton extends JButton {

    public IconButton(ImageIcon icon) {
        this(icon, null, CoreConstants.DEFAULT_ICON_SIZE);
    }

    public IconButton(ImageIcon icon, Action action) {
        this(icon, action, CoreConstants.DEFAULT_ICON_SIZE);
    }

    /**
     * The action is set first, so the given icon replaces any icon the action carries.
     */
    public IconButton(ImageIcon icon, Action action, Dimension size) {
        super(action);
        setIcon(icon);
        setFixedSize(size);
    }

    /**
     * Shows both the text and the icon at the fixed size.
     */
    public IconButton(String text, Icon icon, Dimension size) {
        super(text, icon);
        setFixedSize(size);
    }

    private void setFixedSize(Dimension size) {
        // With no margin, the icon can use the whole fixed size.
        setMargin(new Insets(0, 0, 0, 0));
        // Each size is a copy, so later changes to the caller's Dimension do not resize the
        // button; size must not be null.
        setPreferredSize(new Dimension(size));
        setMinimumSize(new Dimension(size));
        setMaximumSize(new Dimension(size));
    }
}
