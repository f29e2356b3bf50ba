/*
 * Holds the sampled values of one scan in an array copied at construction; getValues returns that
 * internal array, so writes through it change the result.
 */
package com.pelvivan.kickelhahn.core.manager.tap;

/**
 * <code>TapResult</code> is TAP scan sample list
 */
public final class TapResult {

    private final boolean[] values;

    protected TapResult() {
        values = new boolean[0];
    }

    protected TapResult(boolean[] values) {
        this.values = new boolean[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    public final int size() {
        return values.length;
    }

    public final boolean[] getValues() {
        return values;
    }

    public final boolean valueAt(int index) {
        return values[index];
    }

}
