/*
 * Holds one test: the shifted-in input, the captured response, optional expected data and a chain
 * model that maps each bit to a chip. The constructor requires all strings and the model to have
 * the same length, so per-bit lookups can index any of them with one position. Expected 'X' bits
 * match any response; passed is computed once from that rule, and a test with no expected data
 * counts as passed.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

public final class TestResult {

    protected final String input;

    protected final String response;

    protected final String expected;

    protected final boolean passed;

    protected final ScanChainModel info;

    /**
     * Throws IllegalArgumentException when the input and response lengths differ, when expected is
     * present with another length, or when the model's bit count differs from the input length.
     */
    protected TestResult(ScanChainModel bitinfo, String movidata,
        String channelData, String instanceData) {
    	
    	if (movidata.length() != channelData.length()) {
    		throw new IllegalArgumentException(
    			"Lengths of input/response are not equal");
    	}
    	
    	if (instanceData != null 
    			&& movidata.length() != instanceData.length()) {
    		throw new IllegalArgumentException(
    			"Lengths of input/expected are not equal");
    	}
    	
    	if (bitinfo.getBitCount() != movidata.length()) {
    		throw new IllegalArgumentException("Length of test info is invalid " +
    			bitinfo.getBitCount() + " " + movidata.length());
    	}

    	input = movidata;
    	response = channelData;
    	expected = instanceData;
    	// Computed once here, so isPassed and the green/red status mark never recompare the
    	// strings.
    	passed = hasExpected() ? matches(response, expected) : true;
    	info = bitinfo;
    }

    public final boolean isPassed() {
        return passed;
    }

    public final int getLength() {
        return input.length();
    }

    public final String getResponse() {
        return response;
    }

    public final String getInputAt(int pos) {
        return info.getBitName(pos);
    }

    /**
     * Walks back from pos to the first bit of the same chip and returns the distance to it. With
     * bitChipIndex [0,0,1,1,1] and pos 4, the walk stops at j=1, so the run starts at 2 and the
     * result is 2. When no earlier chip differs, the run starts at 0.
     */
    public final int getRunOffset(int pos) {
        int index = info.bitChipIndex[pos];
        int offset = 0;
        for (int j = pos; j >= 0; j--) {
            if (index != info.bitChipIndex[j]) {
                offset = j + 1;
                break;
            }
        }
        return pos - offset;
    }

    public final String getHintAt(int bit) {
        return info.getChipName(bit);
    }

    public final String getNoteAt(int bit) {
        return info.getChipInstruction(bit);
    }

    public final int getGroupId(int run) {
        return info.bitChipIndex[run];
    }

    public final boolean isComplete() {
        return info.simple;
    }

    public final boolean isMarked(int i) {
        return info.isLastBitOfChip(i);
    }

    public final boolean hasExpected() {
        return expected != null;
    }

    /**
     * An 'X' in expected is a don't-care: a response '0' against expected 'X' matches. Without
     * expected data every bit matches.
     */
    public final boolean matchesAt(int i) {
        if (hasExpected()) {
            if (response.charAt(i) != expected.charAt(i)) {
                if (expected.charAt(i) != 'X') {
                    return false;
                }
            }
        }
        return true;
    }

    public final String getLabelAt(int group) {
        return info.getInstructionKind(group);
    }

    public final boolean isFlagAt(int i) {
        return info.isBoundaryAt(i);
    }

    /**
     * Applies the matchesAt rule to every position and stops at the first real mismatch. Indexing
     * expected by the response length is valid only because the constructor checked that the
     * lengths are equal.
     */
    private static boolean matches(String getResponse, String expected) {
        for (int i = 0; i < getResponse.length(); i++) {
            if (getResponse.charAt(i) != expected.charAt(i)) {
                if (expected.charAt(i) != 'X') {
                    return false;
                }
            }
        }
        return true;
    }
}
