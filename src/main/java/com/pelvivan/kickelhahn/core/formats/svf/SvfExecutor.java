/*
 * Runs a CommandList on its own daemon thread, sending TAP commands to a TapManager one position
 * at a time. run() blocks in waitForTarget until a caller raises pauseTarget through stepBy or
 * runUntil. executeCommand then dispatches each TAP command to a handler that turns it into TMS
 * and TDI bit sequences for the manager. Callers read position, pauseTarget and error through
 * synchronized methods, and halt sets haltRequested and interrupts the thread. After each command
 * the listener gets the scan info and the index just run; a TdiException resets the TAP, records
 * the error and ends the thread.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.tap.TapResult;
import com.pelvivan.kickelhahn.core.ui.svf.SvfEditorPanel;

public final class SvfExecutor extends Thread {
    private CommandList program = null;

    private int commandCount = 0; // commandCount = program.getCount()

    /**
     * Index of the next command to run; only advance changes it, after a command completes, so it
     * equals commandCount once every command has run.
     */
    private int position = 0;

    /**
     * Last index the thread may run before blocking; it starts at -1, so nothing runs until stepBy
     * or runUntil sets a target.
     */
    private int pauseTarget = -1;

    /**
     * Volatile because run reads it outside synchronized blocks, between and after commands.
     */
    private volatile boolean haltRequested = false;

    private TapManager tapManager;

    private boolean trstAvailable = false;

    private long elapsedMillis = 0;

    private TdiException error = null;

    private SvfEditorPanel listener = null;

    /**
     * In the IEEE 1149.1 TAP state machine, five clocks with TMS high reach Test-Logic-Reset from
     * any state.
     */
    private static final boolean[] resetVector = { true, true, true, true,
            true };

    public SvfExecutor(CommandList commands, TapManager tapManager,
            SvfEditorPanel listener) {
        super("SVF Executor");

        setDaemon(true);
        // Runs one priority step below the creating thread, clamped at MIN_PRIORITY.
        setPriority(Math.max(Thread.MIN_PRIORITY, getPriority() - 1));

        this.program = commands;
        this.tapManager = tapManager;
        this.listener = listener;

        // Cached once, so commands added to the list after construction are never run.
        commandCount = commands.getCount();
    }

    public final void setTrstAvailable(boolean value) {
        trstAvailable = value;
    }

    /**
     * Also true before start(), since the thread is not yet alive, and after halt clears the
     * manager.
     */
    public final synchronized boolean isIdle() {
        return tapManager == null || !isAlive() || position >= commandCount
                || hasError();
    }

    public final synchronized boolean hasError() {
        return error != null;
    }

    public final synchronized boolean isPaused() {
        // True while the next command lies past the target, meaning run is blocked or about to
        // block; a requested halt counts as not paused.
        return position > pauseTarget && !haltRequested;
    }

    /**
     * Requests the executor to halt its execution.
     */
    public final synchronized void halt() {
        haltRequested = true;

        interrupt();

        try {
            join();
        } catch (InterruptedException e) {
            // Ignore
        }

        // With the manager cleared, isIdle reports true from here on.
        tapManager = null;
    }

    public final synchronized TdiException getError() {
        return error;
    }

    public final void run() {
        long startTime = System.currentTimeMillis();

        while (position < commandCount) {
            // Returns once the target reaches position or a halt is requested.
            waitForTarget();

            // Checked right after waking, so a halt that ended the wait runs no further command.
            if (haltRequested) {
                break;
            }

            ScanInfo info = null;

            try {
                // Non-TAP entries run nothing and leave info null, but they still advance position
                // and notify the listener.
                if (program.isTapCommand(position)) {
                    TapCommand command = (TapCommand) program.getCommand(position);

                    info = executeCommand(command);
                }
            } catch (TdiException e) {
                try {
                    requireTrst();
                } catch (TdiException ignored) {
                    // Ignore
                }

                // Five TMS-high clocks return the TAP to reset before the thread stops on the
                // failed command.
                resetTap();

                error = e;

                if (listener != null) {
                    // position was not advanced, so the highlighted row is the failing command.
                    listener.setExecutingRow(position);
                }

                break;
            }

            // A halt that arrives during a command stops before advance, so position stays on that
            // command.
            if (haltRequested) {
                break;
            }

            advance();

            if (listener != null) {
                // position - 1 is the index just run. The flag says whether execution goes on:
                // with target 5, after command 5 position is 6, isPaused is true and the listener
                // gets false.
                listener.onCommandExecuted(info, position - 1, !isPaused()
                        && !isIdle());
            }
        }

        // The measured time includes every wait spent paused between steps.
        elapsedMillis = System.currentTimeMillis() - startTime;

        System.err.println("SVF execution time: " + elapsedMillis + "ms");
    }

    /**
     * A negative count runs to the end and zero throws. A positive count n sets the target to
     * position + n - 1: at position 3, count 2 targets 4, so commands 3 and 4 run.
     */
    public final void stepBy(int count) {
        if (count < 0) {
            runUntil(-1);

            return;
        }

        if (count > 0) {
            runUntil(position + count - 1);
        } else {
            throw new IllegalArgumentException("Nothing to execute");
        }
    }

    /**
     * end is inclusive and a negative end means the last command; an empty program is ignored, and
     * a target before position or past the end throws.
     */
    public final void runUntil(int end) {
        if (commandCount == 0) {
            return;
        }

        if (end < 0) {
            end = commandCount - 1;
        }

        if (end >= position && end < commandCount) {
            setTarget(end);
        } else {
            throw new IllegalArgumentException("Invalid execution region: "
                    + position + "-" + end);
        }
    }

    public final synchronized int getPosition() {
        return position;
    }

    private synchronized void waitForTarget() {
        // The loop re-checks after every wakeup, and InterruptedException is swallowed, so only a
        // new target or haltRequested ends the wait.
        while (position > pauseTarget && !haltRequested) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    private synchronized void setTarget(int end) {
        pauseTarget = end;

        // Wakes the executor thread blocked in waitForTarget.
        notifyAll();
    }

    private synchronized void advance() {
        position++;
    }

    private ScanInfo executeCommand(TapCommand tapCommand) throws TdiException {
        if (tapCommand instanceof RunTestCommand) {
            return executeRunTest((RunTestCommand) tapCommand);
        } else if (tapCommand instanceof StateCommand) {
            return executeStateChange((StateCommand) tapCommand);
        } else if (tapCommand instanceof TrstCommand) {
            return executeReset((TrstCommand) tapCommand);
        } else if (tapCommand instanceof ScanCommand) {
            return executeScan((ScanCommand) tapCommand);
        } else {
            // Any other TapCommand type fails here, which run turns into a recorded error and a
            // stopped execution.
            throw new TdiException("Unsupported command: " + tapCommand);
        }
    }

    private ScanInfo executeRunTest(RunTestCommand runTestCommand)
            throws TdiException {
        if (runTestCommand.useScanClock) {
            throw new TdiException("SCK in RUNTEST is not supported");
        }

        // Negative values mean the field was not given.
        if ((runTestCommand.minSeconds < 0) && (runTestCommand.runCount < 0)) {
            throw new TdiException(
                    "Either MINTIME or RUNCOUNT should be specified");
        }

        // With no RUNCOUNT the count is zero and time alone ends the loop.
        final int minCount = runTestCommand.runCount >= 0 ? runTestCommand.runCount
                : 0;
        final double maxMinTime = runTestCommand.minSeconds > 0 ? runTestCommand.minSeconds * 1000
                : 0;
        final double minMaxTime = runTestCommand.maxSeconds > 0 ? runTestCommand.maxSeconds * 1000
                : Double.MAX_VALUE;
        // Clocks go out in chunks of a hundredth of the count, capped at 32768. Example: RUNCOUNT
        // 1055 gives blockCount 10 and residue 5, so 105 chunks of 10 go out, then the 5-clock
        // extra chunk; RUNCOUNT 50 gives chunks of one clock.
        final int maxChunkSize = Math.min(minCount / 100, 32768);

        int blockCount = Math.max(maxChunkSize, 1);
        int residue = minCount % blockCount;

        // Both arrays are all false, so every entry is one TCK with TMS low.
        boolean[] increment = new boolean[blockCount];
        boolean[] extra = new boolean[residue];

        int count = minCount;

        // Moves only when needed, so no extra clocks are spent when the TAP already sits in the
        // run state.
        if (tapManager.getState() != runTestCommand.runState) {
            gotoState(runTestCommand.runState);
        }

        TapResult result = null;

        long startTime = System.currentTimeMillis();

        while (true) {
            long principleTime = System.currentTimeMillis() - startTime;

            // Before MINTIME has passed, an exhausted count is refilled, so clocking goes on until
            // the minimum time. After that, the loop stops when the count is spent or MAXIMUM is
            // exceeded, even with clocks left.
            if (principleTime >= maxMinTime) {
                if (count <= 0 || principleTime > minMaxTime) {
                    break;
                }
            } else {
                if (count <= 0) {
                    count = blockCount;
                }
            }

            // count drops below blockCount only when exactly residue clocks remain, so the extra
            // array matches it.
            boolean[] data = count < blockCount ? extra : increment;

            buildRequest(data);

            count -= data.length;
        }

        if (tapManager.getState() != runTestCommand.endState) {
            gotoState(runTestCommand.endState);
        }

        return null;
    }

    private ScanInfo executeScan(ScanCommand scanCommand) throws TdiException {
        SvfState state = scanCommand.getData();

        TapState entryState;
        TapState exitState;

        // Instruction scans shift in IRSHIFT and data scans in DRSHIFT, and end in the ENDIR or
        // ENDDR state, or IDLE when none is set.
        if (scanCommand.isInstruction()) {
            entryState = TapState.IRSHIFT;

            exitState = state.getEndIr();
        } else {
            entryState = TapState.DRSHIFT;

            exitState = state.getEndDr();
        }

        if (exitState == null) {
            exitState = TapState.IDLE;
        }

        ScanData scanData = scanCommand.buildFullVector();

        boolean[] tdi = scanData.tdi.toReversedArray();
        boolean[] tms = new boolean[scanData.getLength()];

        // Only the last bit has TMS high, which leaves the Shift state for Exit1 as that bit is
        // shifted.
        tms[tms.length - 1] = true;

        gotoState(entryState);

        TapResult result = buildShiftRequest(tms, tdi);

        boolean[] resultData = result.getValues();

        gotoState(exitState);

        // Without expected TDO no ScanInfo is built, so the listener receives null for this
        // command.
        if (scanData.tdo == null) {
            return null;
        }

        BitVector tdoReference = new BitVector(resultData);

        // The captured bits are reversed back, matching the reversal applied to TDI before
        // shifting.
        tdoReference = tdoReference.reversed();

        ScanInfo scanInfo = new ScanInfo(scanCommand, scanData, tdoReference);

        return scanInfo;
    }

    private ScanInfo executeReset(TrstCommand trstCommand) throws TdiException {
        if (trstCommand.mode == TrstMode.ABSENT) {
            return null;
        }

        // With TRST available, only OFF acts, and it resets through TMS rather than a TRST line;
        // other modes do nothing. Without TRST, any mode except ABSENT fails.
        if (trstAvailable) {
            if (trstCommand.mode == TrstMode.OFF) {
                resetTap();
            }
        } else {
            requireTrst();
        }

        return null;
    }

    private ScanInfo executeStateChange(StateCommand stateCommand)
            throws TdiException {
        // With no explicit path, pathBetween picks the TMS sequence. Otherwise each listed state
        // must be a direct neighbour of the previous one, one clock per step, ending in the stable
        // state.
        if (stateCommand.getStateCount() == 0) {
            gotoState(stateCommand.getStableState());
        } else {
            TapState previous = tapManager.getState();

            for (int i = 0; i < stateCommand.getStateCount(); i++) {
                TapState state = stateCommand.getState(i);

                transition(previous, state);

                previous = state;
            }

            transition(previous, stateCommand.getStableState());
        }

        return null;
    }

    private void gotoState(TapState state) {
        buildRequest(TapState.pathBetween(tapManager.getState(), state));
    }

    private void resetTap() {
        buildRequest(resetVector);
    }

    private void transition(TapState currentState, TapState nextState)
            throws TdiException {
        // A transition to the same state sends no clock.
        if (currentState == nextState) {
            return;
        } else if (currentState.getNextOnZero() == nextState) {
            buildStateRequest(false);
        } else if (currentState.getNextOnOne() == nextState) {
            buildStateRequest(true);
        } else {
            throw new TdiException("Can't make transition from state: "
                    + currentState + " to: " + nextState);
        }
    }

    private TapResult buildShiftRequest(boolean[] tms, boolean[] tdi) {
        return tapManager.scan(tms, tdi);
    }

    private TapResult buildStateRequest(boolean tms) {
        return tapManager.scanTms(new boolean[] { tms });
    }

    private TapResult buildRequest(boolean[] tms) {
        return tapManager.scanTms(tms);
    }

    /**
     * Always throws; it marks every place where a TRST line would be needed.
     */
    private static void requireTrst() throws TdiException {
        throw new TdiException("Can't perform test reset: no TRST present");
    }
}
