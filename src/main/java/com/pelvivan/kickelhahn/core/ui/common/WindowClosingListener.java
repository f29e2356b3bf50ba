package com.pelvivan.kickelhahn.core.ui.common;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window listener that reacts only to the window being closed by its frame; the other window
 * events are ignored.
 */
public abstract class WindowClosingListener extends WindowAdapter {

    /**
     * Redeclared abstract, so every subclass must implement windowClosing.
     */
    @Override
    public abstract void windowClosing(WindowEvent e);
}
