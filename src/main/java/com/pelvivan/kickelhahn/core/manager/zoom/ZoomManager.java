/*
 * Keeps the current zoom factor and broadcasts zoom changes to registered listeners. The
 * constructor registers the manager itself first, so setZoom updates the stored factor before any
 * other listener runs. Later listeners that call getZoom therefore see the new value.
 */
package com.pelvivan.kickelhahn.core.manager.zoom;

import java.util.ArrayList;
import java.util.List;

public final class ZoomManager implements ZoomListener {

    public static final double[] zoomLevels = {0.1, 0.15, 0.25, 0.33, 0.5, 0.75, 1.0, 1.5, 2.0};

    public static final String[] zoomLabels = {"10%", "25%", "50%", "75%", "100%", "150%", "200%", "Fit Width", "Fit Height", "Fit Page"};

    private static ZoomManager instance;

    private double zoom = 1.0;
    private List listeners = new ArrayList();

    private ZoomManager() {
        addListener(this);
    }

    public static void init() {
        instance = new ZoomManager();
    }

    public static ZoomManager getInstance() {
        return instance;
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    public final void setZoom(final ZoomEvent zoomEvent) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ZoomListener) listeners.get(i)).onZoomChanged(zoomEvent);
        }
    }

    public final double getZoom() {
        return zoom;
    }

    public final void addListener(final ZoomListener listener) {
        listeners.add(listener);
    }

    public final void onZoomChanged(final ZoomEvent zoomEvent) {
        this.zoom = zoomEvent.getZoom();
    }
}
