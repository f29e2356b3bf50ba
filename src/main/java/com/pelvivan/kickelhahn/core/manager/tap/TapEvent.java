/*
 * Holds one batch of TAP pin values: either a clocked run of TMS/TDI bit pairs or a single edge
 * carrying one TMS and one TDI value. The kind depends on whether edges is null. The array
 * constructor leaves it null, the edge constructor stores one element, and every isX query derives
 * from that. getTms and getTdi return the internal arrays rather than copies.
 */
package com.pelvivan.kickelhahn.core.manager.tap;

/**
 * <code>TAPEvent</code> is devices interface in terms of TAP event.
 * Implementation allows to bypass results toward a controller.
 */
public final class TapEvent {

    /**
     * Null marks a clocked event; otherwise element 0 is true for a rising edge and false for a
     * falling one.
     */
    private final boolean[] edges;
    
    private final boolean[] tms;
    private final boolean[] tdi;

    /**
     * Constructs a clocked-type event
     */
    public TapEvent(boolean[] tms, boolean[] tdi) {
        // Equal lengths let both arrays share one index, so tmsAt(i) and tdiAt(i) describe the
        // same clock.
        if (tms.length != tdi.length) {
            throw new IllegalArgumentException("TMS/TDI signals have different lengths");
        }

        this.edges = null;

        this.tms = new boolean[tdi.length];
        this.tdi = new boolean[tms.length];

        if (tms != null) {
            System.arraycopy(tms, 0, this.tms, 0, tms.length);
        }
        if (tdi != null) {
            System.arraycopy(tdi, 0, this.tdi, 0, tdi.length);
        }
    }

    public TapEvent(boolean edge, boolean tms, boolean tdi) {
        this.edges = new boolean[] {edge};

        this.tms = new boolean[] {tms};
        this.tdi = new boolean[] {tdi};
    }

    public final boolean isClocked() {
        return edges == null;
    }

    public final boolean isRising() {
        return edges != null && edges[0];
    }

    public final boolean isFalling() {
        return edges != null && !edges[0];
    }

    public final boolean isRisingOrClocked() {
        return edges == null || edges[0];
    }

    public final boolean isFallingOrClocked() {
        return edges == null || !edges[0];
    }

    public final boolean firstTms() {
        return tmsAt(0);
    }

    public final boolean firstTdi() {
        return tdiAt(0);
    }

    public final boolean tmsAt(int i) {
        return tms[i];
    }

    public final boolean tdiAt(int i) {
        return tdi[i];
    }

    public final boolean[] getTms() {
        return tms;
    }

    public final boolean[] getTdi() {
        return tdi;
    }

    public final int getClockCount() {
        // An edge event reports zero clocks even though size() is 1: new TapEvent(true, x, y)
        // gives 0 here.
        return isClocked() ? tms.length : 0;
    }

    public final int size() {
        return tms.length;
    }

    public final String toString() {
        String ret = "TAPEvent [";
        if (isClocked()) {
            ret += "Clocked, " + getClockCount() + " CLK]";
        } else {
            ret += isRising() ? "Raising" : "Falling";
            ret += ", TMS: " + firstTms();
            ret += ", TDI: " + firstTdi();
            ret += "]";
        }
        return ret;
    }
}
