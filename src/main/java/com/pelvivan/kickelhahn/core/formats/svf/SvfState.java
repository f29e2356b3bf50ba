package com.pelvivan.kickelhahn.core.formats.svf;

import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import java.util.Vector;

/**
 * Persistent state of an SVF stream: end states, frequency, header and trailer scans.
 */
public final class SvfState {
    // Instantiated once when the class is initialized
    static {
        // Runs once, when the class is first loaded.
        new ThrowingErrorHandler();
    }

    // End state after completing DR scans.
    protected TapState endDr = null;

    // End state after completing IR scans.
    protected TapState endIr = null;

    // Default TCK frequency
    protected double frequency = 0.;

    // Header for data register scans
    protected ScanData hdr = null;

    // Header for instruction register scans
    protected ScanData hir = null;

    // Trailer for data register scans
    protected ScanData tdr = null;

    // Trailer for instruction register scans
    protected ScanData tir = null;

    // Last SIR bitstream.
    protected BitVector sirData = null;

    // Last SDR bitstream.
    protected BitVector sdrData = null;

    /**
     * Creates empty state.
     */
    public SvfState() {
    }

    /**
     * Creates a copy of the state.
     *
     * @param o  Source state object to copy from.
     */
    public SvfState(SvfState o) {
        if (o.hdr != null)
            this.hdr = new ScanData(o.hdr);
        if (o.hir != null)
            this.hir = new ScanData(o.hir);
        if (o.tdr != null)
            this.tdr = new ScanData(o.tdr);
        if (o.tir != null)
            this.tir = new ScanData(o.tir);
        if (o.sirData != null)
            this.sirData = new BitVector(o.sirData);
        if (o.sdrData != null)
            this.sdrData = new BitVector(o.sdrData);
        this.endDr = o.endDr;
        this.endIr = o.endIr;
        this.frequency = o.frequency;
    }

    /**
     * Modify state with respect to the SVF command.
     *
     * @param command  Analyzed command.
     */
    public final void apply(SvfCommand command) {
        // Dispatch by command type
        if (command instanceof EndStateCommand)
            applyEndState((EndStateCommand) command);
        else if (command instanceof FrequencyCommand)
            applyFrequency((FrequencyCommand) command);
        else if (command instanceof ScanDataCommand)
            applyScan((ScanDataCommand) command);
        else if (command instanceof ScanCommand)
            applyCapture((ScanCommand) command);
    }

    private void applyEndState(EndStateCommand command) {
        if (command.isIr)
            this.endIr = command.getState();
        else
            this.endDr = command.getState();
    }

    private void applyFrequency(FrequencyCommand command) {
        this.frequency = command.getFrequency();
    }

    private void applyScan(ScanDataCommand command) {
        PaddingKind reg = command.getRegister();
        ScanData scanData = command.getScanData();

        // Modify scan state
        if (reg == PaddingKind.headerDr)
            hdr = mergeScan(hdr, scanData);
        else if (reg == PaddingKind.headerIr)
            hir = mergeScan(hir, scanData);
        else if (reg == PaddingKind.trailerDr)
            tdr = mergeScan(tdr, scanData);
        else if (reg == PaddingKind.trailerIr)
            tir = mergeScan(tir, scanData);
    }

    private void applyCapture(ScanCommand command) {
        // Only commands carrying data are remembered
        BitVector capturedVector = command.vector.tdi;
        // Captures without a data vector leave the previous SIR or SDR data unchanged.
        if (capturedVector == null)
            return;

        // Store as last SIR or SDR data
        if (command.instruction)
            sirData = capturedVector;
        else
            sdrData = capturedVector;
    }

    /**
     * Merge stored scan data with new scan command data.
     */
    private static ScanData mergeScan(ScanData domain, ScanData scanData) {
        // A different length replaces the stored data entirely.
        if ((domain == null) || (domain.length != scanData.length))
            return new ScanData(scanData);

        // At the same length, omitted TDI, MASK and SMASK keep their previous values. TDO is
        // cleared when omitted.
        if (scanData.tdi != null)
            domain.tdi = new BitVector(scanData.tdi);
        domain.tdo = (scanData.tdo == null ? null : new BitVector(scanData.tdo));
        if (scanData.mask != null)
            domain.mask = new BitVector(scanData.mask);
        if (scanData.smask != null)
            domain.smask = new BitVector(scanData.smask);
        return domain;
    }

    /**
     * Converts this state to a list of SVF commands.
     *
     * @return Array of commands that resembles this SvfState.
     */
    protected final SvfCommand[] toCommands() {
        Vector<SvfCommand> instrCommands = new Vector<>();
        if (this.endDr != null)
            instrCommands.addElement(new EndStateCommand(this.endDr, false));
        if (this.endIr != null)
            instrCommands.addElement(new EndStateCommand(this.endIr, true));
        // The frequency is emitted only when it is positive; 0 means unset.
        if (this.frequency > 0)
            instrCommands.addElement(new FrequencyCommand(this.frequency));
        if (this.hdr != null)
            instrCommands.addElement(new ScanDataCommand(this.hdr, PaddingKind.headerDr));
        if (this.hir != null)
            instrCommands.addElement(new ScanDataCommand(this.hir, PaddingKind.headerIr));
        if (this.tdr != null)
            instrCommands.addElement(new ScanDataCommand(this.tdr, PaddingKind.trailerDr));
        if (this.tir != null)
            instrCommands.addElement(new ScanDataCommand(this.tir, PaddingKind.trailerIr));
        SvfCommand[] answer = new SvfCommand[instrCommands.size()];
        instrCommands.toArray(answer);
        return answer;
    }

    /**
     * Returns that persistent tap state as string.
     */
    public final String toString() {
        String answer = "";
        final String DELIM = "; ";
        if (this.frequency != 0)
            answer += "FREQUENCY " + this.frequency + DELIM;
        if (this.endDr != null)
            answer += "ENDDR " + this.endDr + DELIM;
        if (this.endIr != null)
            answer += "ENDIR " + this.endIr + DELIM;
        if (this.hdr != null)
            answer += "HDR " + this.hdr + DELIM;
        if (this.hir != null)
            answer += "HIR " + this.hir + DELIM;
        if (this.tdr != null)
            answer += "TDR " + this.tdr + DELIM;
        if (this.tir != null)
            answer += "TIR " + this.tir + DELIM;
        // Removes the trailing "; " after the last part.
        if (answer.endsWith(DELIM))
            answer = answer.substring(0, answer.length() - DELIM.length());
        return answer;
    }

    /**
     * Return end state after DRSCAN.
     */
    public final TapState getEndDr() {
        return this.endDr;
    }

    /**
     * Sets end state after DRSCAN.
     */
    public final void setEndDr(TapState endDr) {
        this.endDr = endDr;
    }

    /**
     * Return end state after IRSCAN.
     */
    public final TapState getEndIr() {
        return this.endIr;
    }

    /**
     * Sets end state after IRSCAN.
     */
    public final void setEndIr(TapState endIr) {
        this.endIr = endIr;
    }

    /**
     * Returns frequency.
     */
    public final double getFrequency() {
        return this.frequency;
    }

    /**
     * Sets state frequency.
     */
    public final void setFrequency(double frequency) {
        this.frequency = frequency;
    }

    /**
     * Returns last scan data to be associated with HDR.
     */
    public final ScanData getHdr() {
        // The getters return copies, but the setters store the given object itself.
        return this.hdr == null ? null : new ScanData(this.hdr);
    }

    /**
     * Sets HDR equal to data given.
     */
    public final void setHdr(ScanData hdr) {
        this.hdr = hdr;
    }

    /**
     * Returns last scan data to be associated with HIR.
     */
    public final ScanData getHir() {
        return this.hir == null ? null : new ScanData(this.hir);
    }

    /**
     * Sets HIR equal to data given.
     */
    public final void setHir(ScanData hir) {
        this.hir = hir;
    }

    /**
     * Returns last scan data to be associated with TDR.
     */
    public final ScanData getTdr() {
        return this.tdr == null ? null : new ScanData(this.tdr);
    }

    /**
     * Sets TDR equal to data given.
     */
    public final void setTdr(ScanData tdr) {
        this.tdr = tdr;
    }

    /**
     * Returns last scan data to be associated with TIR.
     */
    public final ScanData getTir() {
        return this.tir == null ? null : new ScanData(this.tir);
    }

    /**
     * Sets TIR equal to data given.
     */
    public final void setTir(ScanData tir) {
        this.tir = tir;
    }

}
