/*
 * An SDR or SIR scan that holds its own scan data and a flag choosing the instruction or data
 * register. buildFullVector combines that data with the header, trailer and previous TDI pattern
 * taken from the inherited SvfState, which the command list assigns.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

/**
 * Describes scanning for a register data (SDR/SIR).
 */
public final class ScanCommand extends TapCommand {
	
    protected ScanData vector;
    protected boolean instruction;

    public ScanCommand(ScanData vector, boolean instruction) {
        this.vector = vector;
        this.instruction = instruction;
    }

    /**
     * Whether this is instruction (SIR) or data register (SDR) based scanning.
     */
    public final boolean isInstruction() {
        return this.instruction;
    }

    /**
     * A modifiable copy of the command's scan data.
     */
    public final ScanData getVector() {
        return vector == null ? null : new ScanData(vector);
    }

    /**
     * Picks HIR/TIR and the SIR pattern for instructions, HDR/TDR and the SDR pattern otherwise.
     * It throws before building anything when a header or trailer lacks TDI, or when the body has
     * neither its own TDI nor a previous pattern.
     */
    protected final ScanData buildFullVector() throws TdiException {

    	ScanData hdr;
    	ScanData tlr;
    	BitVector pattern;
        hdr = instruction ? data.hir : data.hdr;
        tlr = instruction ? data.tir : data.tdr;
        pattern = instruction ? data.sirData : data.sdrData;

        if (hdr != null && hdr.tdi == null) {
            throw new TdiException("No TDI in header vector");
        }

        if (tlr != null && tlr.tdi == null) {
            throw new TdiException("No TDI in trailer vector");
        }

        if (vector.tdi == null && pattern == null) {
            throw new TdiException("No TDI in pattern vector");
        }
        ScanData body, hdrCopy, tlrCopy;
        
        body = new ScanData(vector);
        // A header or trailer that is not set is replaced by a new ScanData, so the concatenation
        // below always gets three parts.
        hdrCopy = hdr == null ? new ScanData() : new ScanData(hdr);
        tlrCopy = tlr == null ? new ScanData() : new ScanData(tlr);
        if (hdrCopy.smask == null) {
        	hdrCopy.smask = new BitVector(hdrCopy.length, true);
        }
        
        if (hdrCopy.mask == null) {
        	// The compare mask is all ones only when that part has TDO; a part with no expected
        	// output compares none of its bits.
        	hdrCopy.mask = new BitVector(hdrCopy.length, hdrCopy.tdo != null);
        }
        if (tlrCopy.smask == null) {
        	tlrCopy.smask = new BitVector(tlrCopy.length, true);
        }
        
        if (tlrCopy.mask == null) {
        	tlrCopy.mask = new BitVector(tlrCopy.length, tlrCopy.tdo != null);
        }
        if (body.smask == null) {
        	body.smask = new BitVector(body.length, true);
        }
        
        if (body.mask == null) {
        	body.mask = new BitVector(body.length, body.tdo != null);
        }
        if (body.tdi == null) {
        	// The body falls back to the previous scan's TDI pattern; the check above makes sure
        	// one of the two exists.
        	body.tdi = pattern;
        }
        
        ScanData result = new ScanData(hdrCopy, body, tlrCopy);

        // When no part expects output, the combined vector carries neither TDO nor mask, which
        // marks a scan with nothing to compare.
        if (hdrCopy.tdo == null && body.tdo == null && tlrCopy.tdo == null) {
        	result.tdo = null;
        	result.mask = null;
        }
        return result;
    }

    public final String toString() {
        return (instruction ? "SIR" : "SDR") + ' ' + vector;
    }
}
