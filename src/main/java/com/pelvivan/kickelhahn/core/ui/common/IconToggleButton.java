package com.pelvivan.kickelhahn.core.ui.common;

import com.pelvivan.kickelhahn.core.CoreConstants;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A tool bar toggle button of a fixed size, {@link CoreConstants#DEFAULT_ICON_SIZE} unless given.
 * The item listener, if any, is added after construction, so building the button fires nothing.
 */
public class IconToggleButton extends JToggleButton {

    public IconToggleButton(ImageIcon icon) {
        this(icon, null);
    }

    /**
     * A null listener is allowed and simply adds none.
     */
    public IconToggleButton(ImageIcon icon, ItemListener listener) {
        this(icon, listener, CoreConstants.DEFAULT_ICON_SIZE);
    }

    public IconToggleButton(ImageIcon icon, ItemListener listener, Dimension size) {
        super(icon);
        init(listener, size);
    }

    public IconToggleButton(String text, ItemListener listener, Dimension size) {
        super(text);
        init(listener, size);
    }

    /**
     * Same sizing as IconButton: no margin and copies of the size, so changing the caller's
     * Dimension later has no effect.
     */
    private void init(ItemListener listener, Dimension size) {
        setMargin(new Insets(0, 0, 0, 0));
        setPreferredSize(new Dimension(size));
        setMinimumSize(new Dimension(size));
        setMaximumSize(new Dimension(size));
        // Added last, after the icon or text is already set.
        if (listener != null) {
            addItemListener(listener);
        }
    }
}
