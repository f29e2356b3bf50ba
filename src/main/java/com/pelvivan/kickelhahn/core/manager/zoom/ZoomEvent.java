package com.pelvivan.kickelhahn.core.manager.zoom;

/**
 * <code>ZoomEvent</code> describes actual zoom level.
 *
 */
public final class ZoomEvent {

    /**
     * <code>factor</code> describes actual zoom factor
     */
    private double factor = 1.0d;

    /**
     * Constructs a zoom event using specified factor
     */
    public ZoomEvent(double factor) {
        // The factor is stored as given. Zero and negative values are not rejected.
        this.factor = factor;
    }

    /**
     * Returns factor
     */
    public final double getZoom() {
        return factor;
    }
}
