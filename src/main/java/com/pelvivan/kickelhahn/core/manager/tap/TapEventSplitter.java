/*
 * Breaks a clocked TapEvent into segments so that each TAP state change is reported on its own.
 * Starting from the given state, it walks the TMS bits and gathers bits that leave the state
 * unchanged into one clocked segment. The bit that changes the state is emitted as a rising edge
 * and then a falling edge. Pending fields carry those edges across calls, and state and position
 * advance each time a new run of bits is scanned. An event with no state change is returned whole.
 */
package com.pelvivan.kickelhahn.core.manager.tap;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <code>TapEventSplitter</code> provides features to enumerate TAP state
 * change with processing them sequentially step-by-step.
 */
final class TapEventSplitter implements Enumeration {

    // Original event
    private final TapEvent event;

    // Clocked value bits
    private final boolean[] tmsValues;
    private final boolean[] tdiValues;

    // Scanning position
    private int position = 0;

    // Pending events
    private TapEvent pendingEvent;
    private TapEvent pendingSplit;

    // Current state
    private TapState state;

    /**
     * The arrays are read from the event without copying, so the event must stay unchanged while
     * it is being split.
     */
    public TapEventSplitter(final TapState state, final TapEvent event) {
        if (!event.isClocked()) {
            throw new IllegalArgumentException("Can't split non clocked-type event:" + event);
        }

        this.event = event;
        this.state = state;

        tmsValues = event.getTms();
        tdiValues = event.getTdi();
    }

    public final boolean hasMoreElements() {
        // Only pendingSplit is checked because pendingEvent is never set without it and is always
        // handed out before it.
        return position < tmsValues.length || pendingSplit != null;
    }

    private TapEvent nextSegment() {
        // Return pending
        if (pendingEvent != null) {
            final TapEvent ret = pendingEvent;
            pendingEvent = null;
            return ret;
        }

        // Shift pending
        if (pendingSplit != null) {
            final TapEvent ret = pendingSplit;
            pendingSplit = null;
            return ret;
        }

        if (position >= tmsValues.length) {
            throw new NoSuchElementException();
        }

        TapState next = state;

        // Find the first bit that changes the TAP state
        int pos = -1;
        // next keeps advancing, so bits whose transitions loop back to the same state are skipped
        // until one moves away from state.
        for (int i = position; i < tmsValues.length; i++) {
            next = tmsValues[i] ? next.getNextOnOne() : next.getNextOnZero();
            if (state != next) {
                pos = i;
                break;
            }
        }

        if (pos < 0) {
            // No state change left: the rest of the bits form one segment
            pos = tmsValues.length;

            if (position == 0) {
                position = tmsValues.length;
                // Returning whole event
                return event;
            }

        } else {
            // For example, if bits 0 and 1 keep the state and bit 2 changes it, successive calls
            // return a clocked event of bits 0-1, then this rising edge for bit 2, then the
            // falling edge.
            pendingEvent = new TapEvent(true, tmsValues[pos], tdiValues[pos]);
            pendingSplit = new TapEvent(false, tmsValues[pos], tdiValues[pos]);
        }

        // Send clocked event
        TapEvent ret;

        int count = pos - position;
        if (count > 0) {
            boolean tms[] = new boolean[count];
            boolean tdi[] = new boolean[count];

            System.arraycopy(tmsValues, position, tms, 0, count);
            System.arraycopy(tdiValues, position, tdi, 0, count);

            ret = new TapEvent(tms, tdi);

        } else {
            // The changing bit is the first one scanned, so the rising edge is returned at once
            // and only the falling edge stays pending.
            ret = pendingEvent;
            pendingEvent = null;
        }

        state = next;

        position = pos + 1;

        return ret;
    }

    public final Object nextElement() {
        return nextSegment();
    }
}
