package com.pelvivan.kickelhahn.core.manager.zoom;

/**
 * Zoom event listener
 */
public interface ZoomListener {
    /**
     * Processes zoom event
     */
    public void onZoomChanged(final ZoomEvent e);
}
