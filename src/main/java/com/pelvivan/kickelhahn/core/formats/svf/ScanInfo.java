package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * Comprises information about a scan command.
 */
public final class ScanInfo {
	
	private final ScanCommand command;
    private final ScanData vector;
    private final BitVector pattern;
    private final BitVector resolved;
    private final boolean isAllZero;

    /**
     * The resolved vector and the all-zero flag are computed once here, so later changes to the
     * pattern are not reflected.
     */
    protected ScanInfo(ScanCommand command, ScanData vector, BitVector pattern) {
        this.command = command;
        this.vector = vector;
        this.pattern = pattern;
        this.resolved = vector.applyMask(pattern);
        this.isAllZero = resolved.isZero();
    }

    public final boolean isAllZero() {
        return isAllZero;
    }

    private BitVector getTdi() {
        return vector.tdi;
    }

    /**
     * Returns the scan data's mask vector.
     */
    public final BitVector getMask() {
        return vector.mask;
    }

    /**
     * Returns the scan data's tdo vector.
     */
    public final BitVector getExpected() {
        return vector.tdo;
    }

    public final String getTdiText() {
        return getTdi().toString();
    }

    public final String getPatternText() {
        return pattern.toString();
    }

    /**
     * The expected TDO as text, with X at each bit the mask leaves out. Example: TDO "1010" with
     * mask bits 1,0,1,1 gives "1X10".
     */
    public final String getExpectedText() {
        StringBuffer buffer = new StringBuffer(vector.tdo.toString());
        for (int i = 0; i < vector.mask.length(); i++) {
            if (!vector.mask.getBit(i)) {
                buffer.setCharAt(i, 'X');
            }
        }
        return buffer.toString();
    }

    public final String getMaskText() {
        return getMask().toString();
    }

    public final int getLength() {
        return pattern.length();
    }

    public final boolean isInstruction() {
        return command.isInstruction();
    }
}
