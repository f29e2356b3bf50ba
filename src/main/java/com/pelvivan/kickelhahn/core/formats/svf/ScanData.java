package com.pelvivan.kickelhahn.core.formats.svf;

import java.util.StringTokenizer;

/**
 * Data for SCAN.
 */
public final class ScanData {
    /**
     * A null vector means that parameter was not given.
     */
    protected int length = 0;
    protected BitVector tdi = null;
    protected BitVector tdo = null;
    protected BitVector mask = null;
    protected BitVector smask = null;

    /**
     * Creates empty ScanData.
     */
    public ScanData() {
    }

    /**
     * Creates a copy of the ScanData object.
     *
     * @param sourceOp Source ScanData object.
     */
    public ScanData(ScanData sourceOp) {
        this.length = sourceOp.length;
        this.tdi = (sourceOp.tdi == null) ? null : new BitVector(sourceOp.tdi);
        this.tdo = (sourceOp.tdo == null) ? null : new BitVector(sourceOp.tdo);
        this.mask = (sourceOp.mask == null) ? null : new BitVector(sourceOp.mask);
        this.smask = (sourceOp.smask == null) ? null : new BitVector(sourceOp.smask);
    }

    /**
     * Creates a ScanData joined from three parts.
     *
     * @param left  Left part of ScanData
     * @param data  Middle part of ScanData
     * @param right Right part of ScanData
     */
    protected ScanData(ScanData left, ScanData data, ScanData right) {
        // The parts are concatenated, so the length is their sum. For example, 2 + 8 + 3 gives 13.
        length = data.length + left.length + right.length;
        tdi = new BitVector(left.tdi, data.tdi, right.tdi);
        tdo = new BitVector(left.tdo, data.tdo, right.tdo);
        mask = new BitVector(left.mask, data.mask, right.mask);
        smask = new BitVector(left.smask, data.smask, right.smask);
    }

    /**
     * Parses scan length and parameters.
     *
     * @param tokens  String tokenizer starting just after the command keyword.
     * @param handler Error handler
     */
    protected ScanData(StringTokenizer tokens, ErrorHandler handler) throws SvfException {
        if (!tokens.hasMoreTokens())
            handler.onError("length of scan is not specified");
        try {
            // Length is parsed first because every parameter vector below is sized by it.
            this.length = parseLength(tokens.nextToken());
        } catch (SvfException ex) {
            handler.onError("specified length is invalid");
        }

        // Parse parameters
        while (tokens.hasMoreTokens()) {
            // Get param name
            String token = tokens.nextToken().trim();
            String value = null;
            // The value may be attached, as in "TDI(0F)", or a separate token, as in "TDI (0F)".
            int bracketPos = token.indexOf('(');
            if (bracketPos >= 0) {
                value = token.substring(bracketPos, token.length()).trim();
                token = token.substring(0, bracketPos).trim();
            } else {
                if (!tokens.hasMoreElements())
                    handler.onError("token without value:" + token);
                value = tokens.nextToken().trim();
            }

            // Check brackets
            if (!value.startsWith("("))
                handler.onError("( bracket expected");
            if (!value.endsWith(")"))
                handler.onError(") bracket expected");

            // Get value
            value = value.substring(1, value.length() - 1).trim();
            if (value.length() == 0)
                handler.onError("parameter has no value: " + token);

            // Apply parameter
            BitVector pv = null;
            try {
                // Each vector is built with the declared scan length.
                pv = new BitVector(this.length, value);
            } catch (SvfException ex) {
                handler.onError(ex.getMessage());
            }

            // Keywords match case-insensitively. A repeated keyword is reported through
            // onUnsupported.
            if (matchParameter(tdi, "TDI", token, handler)) this.tdi = pv;
            else if (matchParameter(tdo, "TDO", token, handler)) this.tdo = pv;
            else if (matchParameter(mask, "MASK", token, handler)) this.mask = pv;
            else if (matchParameter(smask, "SMASK", token, handler)) this.smask = pv;
            else
                handler.onError("Unknown parameter: " + token);
        }
    }

    /**
     * Returns length of scan.
     */
    public final int getLength() {
        return this.length;
    }

    /**
     * Sets length of scan.
     */
    public final void setLength(int length) {
        this.length = length;
    }

    /**
     * Returns mask.
     *
     * @return Mask bits.
     */
    public final BitVector getMask() {
        if (this.mask == null) return null;
        // Getters and setters copy vectors, so callers never share this object's vectors.
        return new BitVector(this.mask);
    }

    /**
     * Sets mask.
     *
     * @param mask Mask bits.
     */
    public final void setMask(BitVector mask) {
        this.mask = mask == null ? null : new BitVector(mask);
    }

    /**
     * Returns smask.
     *
     * @return Smask bits.
     */
    public final BitVector getSmask() {
        if (this.smask == null) return null;
        return new BitVector(this.smask);
    }

    /**
     * Sets smask.
     *
     * @param smask Smask bits.
     */
    public final void setSmask(BitVector smask) {
        this.smask = smask == null ? null : new BitVector(smask);
    }

    /**
     * Returns TDI.
     *
     * @return TDI bits.
     */
    public final BitVector getTdi() {
        if (this.tdi == null) return null;
        return new BitVector(this.tdi);
    }

    /**
     * Sets TDI.
     *
     * @param tdi TDI bits.
     */
    public final void setTdi(BitVector tdi) {
        this.tdi = tdi == null ? null : new BitVector(tdi);
    }

    /**
     * Returns TDO.
     *
     * @return TDO bits.
     */
    public final BitVector getTdo() {
        if (this.tdo == null) return null;
        return new BitVector(this.tdo);
    }

    /**
     * Sets TDO.
     *
     * @param tdo TDO bits.
     */
    public final void setTdo(BitVector tdo) {
        this.tdo = tdo == null ? null : new BitVector(tdo);
    }

    /**
     * Takes data scanned out and applies MASK on it.
     *
     * @param scannedData Data to apply MASK.
     * @return Comparing result.
     */
    protected final BitVector applyMask(BitVector scannedData) {
        // tdo is dereferenced here, so it must be set before this is called.
        return this.tdo.xorMasked(scannedData, this.mask);
    }

    /**
     * Outputs itself as SVF string.
     */
    public final String toString() {
        String answer = String.valueOf(this.length);
        if (this.tdi != null)
            answer += " TDI (" + this.tdi.toHex() + ')';
        if (this.tdo != null)
            answer += " TDO (" + this.tdo.toHex() + ')';
        if (this.mask != null)
            answer += " MASK (" + this.mask.toHex() + ')';
        if (this.smask != null)
            answer += " SMASK (" + this.smask.toHex() + ')';
        return answer;
    }

    /**
     * Parse length of scan.
     */
    private static int parseLength(String s) throws SvfException {
        try {
            // Zero is a permitted length; only negative values are rejected.
            int answer = Integer.parseInt(s.trim());
            if (answer < 0)
                throw new NumberFormatException();
            return answer;
        } catch (NumberFormatException ex) {
            throw new SvfException("invalid number");
        }
    }

    /**
     * Checks whether token matches expected keyword.
     * If yes, reports a duplicate when the target bitvector is already assigned.
     */
    private static boolean matchParameter(BitVector target, String expected, String token, ErrorHandler handler) throws SvfException {
        // On a match this returns true even after reporting a duplicate.
        if (token.equalsIgnoreCase(expected)) {
            if (target != null)
                handler.onUnsupported("duplicate parameter: " + token);
            return true;
        }
        return false;
    }
}
