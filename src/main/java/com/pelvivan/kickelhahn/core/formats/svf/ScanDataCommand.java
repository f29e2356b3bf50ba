package com.pelvivan.kickelhahn.core.formats.svf;

import java.util.StringTokenizer;

/**
 * HDR, HIR, TDR and TIR command.
 */
public final class ScanDataCommand extends SvfCommand {

    private ScanData scanData;

    /**
     * This selects which header or trailer (HDR, HIR, TDR or TIR) the data belongs to.
     */
    protected PaddingKind register;

    /**
     * This constructor is to allow create "canonical" SVF file.
     *
     * @param scanData    Description of scan data.
     * @param register    Register.
     */
    public ScanDataCommand(ScanData scanData, PaddingKind register) {
        this.scanData = scanData;
        this.register = register;
    }

    /**
     * Parses common SVF command.
     */
    protected ScanDataCommand(StringTokenizer tokens, PaddingKind register, ErrorHandler handler) throws SvfException {
        this.register = register;
        // The tokenizer is positioned just after the command keyword.
        scanData = new ScanData(tokens, handler);
    }

    /**
     * Returns scan data of this command.
     */
    public final ScanData getScanData() {
        return scanData;
    }

    /**
     * Returns target register.
     *
     * @return PaddingKind object.
     */
    public final PaddingKind getRegister() {
        return this.register;
    }

    /**
     * Returns length of the scan.
     */
    public final int getLength() {
        return scanData.length;
    }

    /**
     * Utility function: convert common scan command to SVF string.
     *
     * @return Command converted to string.
     */
    public final String toString() {
        // Output is the keyword followed by the length and the parameters.
        return this.register.toString() + ' ' + scanData.toString();
    }
}
