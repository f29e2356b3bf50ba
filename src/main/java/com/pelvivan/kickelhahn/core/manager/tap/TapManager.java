package com.pelvivan.kickelhahn.core.manager.tap;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.ui.device.ConnectionController;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * TapManager - global (singleton) center which provides access to devices, board and TAP logic.
 * TAPManager actually runs all TAP-related processing.
 * <p/>
 * TAPManager follows main Kickelhahn concept:
 * - devices are handled transparently
 * - regular scan events are accepted the same way
 * - virtual board and devices can be mixed-in during regular scanning
 * - several provided scan methods to fit widest possible scenarios
 */
public final class TapManager {

    /**
     * Null until init() is called. Calling init() again replaces the instance and drops its
     * listeners, device and board.
     */
    private static TapManager instance;

    private BoardPanel board;
    private ConnectionController device;

    private ArrayList eventListeners = new ArrayList();
    private ArrayList resultListeners = new ArrayList();

    // TAP controller state
    private TapState state = TapState.RESET;

    /**
     * Intializes instance
     */
    public static void init() {
        instance = new TapManager();
    }

    /**
     * Returns instance
     */
    public static TapManager getInstance() {
        return instance;
    }

    /**
     * Sets active device
     * - provides scan operations
     * - forwards TAP events
     */
    public final void setDevice(final ConnectionController device) {
        this.device = device;
    }

    /**
     * Sets active virtual board
     * - checks active pins and provides results
     */
    public final void setBoard(final BoardPanel board) {
        this.board = board;
    }

    /**
     * Adds TAP event listener
     * - listener will receive all regular TAP data events
     */
    public final void addEventListener(final TapStateListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Adds TAP result listener
     * - listener will receive all regular TAP data events and respective results
     */
    public final void addResultListener(final TapSampleListener listener) {
        resultListeners.add(listener);
    }

    /**
     * Scans TMS only
     */
    public final TapResult scanTms(final boolean[] tms) {
        // TDI stays all false, which is Java's default for a new array.
        final boolean[] tdi = new boolean[tms.length];
        return scan(tms, tdi);
    }

    /**
     * Scans single pins values
     */
    public final TapResult scanBit(final boolean edge, final boolean tms, final boolean tdi) {
        return process(new TapEvent(edge, tms, tdi));
    }

    /**
     * Scans TMS and TDI data
     */
    public final TapResult scan(final boolean[] tms, final boolean[] tdi) {
        return process(new TapEvent(tms, tdi));
    }

    /**
     * Returns TAP state
     */
    public final TapState getState() {
        return state;
    }

    /**
     * @inheritDoc
     */
    public final String toString() {
        return "TAPManager [state: " + state + ']';
    }

    private void advanceState(final boolean tms) {
        // Moves one step through the TAP state graph for one TMS bit.
        state = (tms ? state.getNextOnOne() : state.getNextOnZero());
    }

    // ---------------------------------------------------------------
    // All processing is here
    // ---------------------------------------------------------------

    /**
     * Processes TAPEvent
     */
    private TapResult process(final TapEvent event) {

        // Sample allocation
        final boolean[] values = new boolean[event.size()];

        // Notify device
        if (device != null) {
            // The device receives the whole event before it is split. The board and the event
            // listeners below see the split segments.
            device.onTapChanged(event);
        }

        if (event.isClocked()) {
            // The splitter starts from the current state, so it must be created before state is
            // advanced below.
            Enumeration e = new TapEventSplitter(state, event);

            int cursor = 0;
            while (e.hasMoreElements()) {
                final TapEvent current = (TapEvent) e.nextElement();

                // Check TDO bits on applied event
                if (board != null) {
                    boolean[] checked = board.applyTapEvent(current);
                    // Falling-edge segments add no samples, so cursor ends at exactly
                    // event.size(). Each bit yields one sample, either inside a clocked run or as
                    // its rising edge. Example: for 3 bits where only bit 2 changes the state, the
                    // samples are 2 + 1 + 0. Without a board, the samples stay false unless the
                    // device supplies TDO.
                    if (current.isRisingOrClocked()) {
                        System.arraycopy(checked, 0, values, cursor, current.size());
                        cursor += current.size();
                    }
                }

                // Notify listeners
                for (int i = 0; i < eventListeners.size(); i++) {
                    ((TapStateListener) eventListeners.get(i)).onEvent(current);
                }

                // Update state if needed
                if (current.isRisingOrClocked()) {
                    // A clocked segment never changes the state, so one step on its first TMS bit
                    // leaves state where it was. Only a rising edge moves it. This keeps state in
                    // step with the splitter's own.
                    advanceState(current.firstTms());
                }
            }

        } else {

            // An edge event holds one sample, so only the board's first value is taken.
            if (board != null) {
                boolean[] checked = board.applyTapEvent(event);
                values[0] = checked[0];
            }

            // Notify listeners
            for (int i = 0; i < eventListeners.size(); i++) {
                ((TapStateListener) eventListeners.get(i)).onEvent(event);
            }

            // TMS is sampled only on the rising TCK edge, so a falling edge leaves the state as it
            // is.
            if (event.isRising()) {
                advanceState(event.firstTms());
            }
        }

        // Read TDO from device if available
        boolean[] tdo = null;
        // TDO from the device, when present, overwrites every board sample. It must hold at least
        // values.length bits.
        if (device != null && (tdo = device.getTdoBits()) != null) {
            System.arraycopy(tdo, 0, values, 0, values.length);
        }

        // Compose result
        TapResult ret = new TapResult(values);

        // Notify listeners
        for (int i = 0; i < resultListeners.size(); i++) {
            ((TapSampleListener) resultListeners.get(i)).onEventResult(event, ret);
        }

        // Result listeners above received the original event, not the split segments.
        return ret;
    }
}
