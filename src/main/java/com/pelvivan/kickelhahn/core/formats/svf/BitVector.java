/*
 * Holds a fixed-length sequence of bits in which index 0 is the most significant, leftmost bit, as
 * the hex constructor and toString show. Every constructor allocates its own array, and reversed
 * and xorMasked return new vectors instead of changing this one. Text output goes through
 * toString, which gives one binary digit per bit, and toHex builds its result from that string.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

import java.math.BigInteger;

/**
 * This class represents a bit vector and its related operations.
 */

public final class BitVector {
    /**
     * Length is fixed at construction; bits[0] matches the first character of toString.
     */
    private boolean[] bits;

    private BitVector(int length) {
        bits = new boolean[length];
    }

    public BitVector(boolean[] bits) {
        this.bits = new boolean[bits.length];
        // Copies the array, so later writes to the caller's array leave this vector unchanged.
        System.arraycopy(bits, 0, this.bits, 0, this.bits.length);
    }

    /**
     * Sets every bit to b; for false the freshly allocated array is already all false.
     */
    public BitVector(int length, boolean b) {
        this(length);
        if (!b) {
            return;
        }

        for (int i = 0; i < length; i++) {
            bits[i] = true;
        }
    }

    public BitVector(BitVector data) {
        this(data.bits);
    }

    /**
     * Reads hexData as an unsigned hex number right-aligned in length bits. Example: length 8 with
     * "5" gives 00000101; length 6 with "A5" throws, since "A5" needs 8 bits.
     */
    public BitVector(int length, String hexData) throws SvfException {
        this(length);
        BigInteger bi;
        try {
            bi = new BigInteger(hexData, 16);
        } catch (NumberFormatException ex) {
            throw new SvfException("illegal vector");
        }
        if (bi.bitLength() > length) {
            throw new SvfException("specified length (" + length
                    + ") is less than required for storing vector: " + hexData + " " + bi.bitLength());
        }
        for (int i = 0; i < bits.length; i++) {
            // Bit i reads BigInteger bit length-1-i, which puts the number's highest bit at index
            // 0.
            bits[i] = bi.testBit(bits.length - i - 1);
        }
    }

    /**
     * Concatenates the non-null vectors in the order str0, str1, str2; a null argument adds
     * nothing.
     */
    protected BitVector(BitVector str0, BitVector str1, BitVector str2) {
        int length = 0;
        if (str0 != null) {
            length += str0.length();
        }
        if (str1 != null) {
            length += str1.length();
        }
        if (str2 != null) {
            length += str2.length();
        }
        this.bits = new boolean[length];

        int pos = 0;
        if (str0 != null) {
            System.arraycopy(str0.bits, 0, bits, pos, str0.length());
            pos += str0.length();
        }
        if (str1 != null) {
            System.arraycopy(str1.bits, 0, bits, pos, str1.length());
            pos += str1.length();
        }
        if (str2 != null) {
            System.arraycopy(str2.bits, 0, bits, pos, str2.length());
        }
    }

    public final int length() {
        return bits.length;
    }

    public final boolean isZero() {
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                return false;
            }
        }
        return true;
    }

    public final String toString() {
        StringBuffer result = new StringBuffer(bits.length);
        result.setLength(bits.length);
        for (int i = 0; i < bits.length; i++) {
            result.setCharAt(i, bits[i] ? '1' : '0');
        }
        return result.toString();
    }

    /**
     * Parses the binary string as a number, prints it in lowercase hex, then left-pads with zeros
     * up to length/4 digits. Example: 8 bits 00000101 give "5", and the count 8/4-1=1 yields "05".
     */
    public final String toHex() {
        BigInteger bi = new BigInteger(toString(), 2);
        String hexStr = bi.toString(16);

        StringBuffer result = new StringBuffer();

        // Padding counts only whole 4-bit digits, and a longer hex string is never cut, so the
        // count is clamped at zero.
        int count = this.length() / 4 - hexStr.length();
        if (count < 0) {
        	count = 0;
        }
        result.setLength(count);
        for (int i = 0; i < result.length(); i++) {
            result.setCharAt(i, '0');
        }
        return result + hexStr;

    }

    public final boolean getBit(int pos) {
        return bits[pos];
    }

    /**
     * Returns a plain array with the last bit first, unlike reversed, which wraps it in a new
     * vector.
     */
    public final boolean[] toReversedArray() {
        boolean[] result;
        result = new boolean[bits.length];
        for (int p1 = 0, p2 = bits.length - 1; p1 < result.length; p1++, p2--) {
            result[p1] = bits[p2];
        }
        return result;
    }

    public final BitVector reversed() {
        BitVector result = new BitVector(bits.length);
        for (int p1 = 0, p2 = bits.length - 1; p2 >= 0; p1++, p2--) {
            result.bits[p1] = this.bits[p2];
        }
        return result;
    }

    /**
     * Each result bit is (this XOR data) AND mask, so 1 marks a differing bit that the mask
     * covers. Example: 1100, 1010, mask 1110 give 0110.
     */
    protected final BitVector xorMasked(BitVector data, BitVector mask) {
        if (data.length() != length() && mask.length() != length()) {
            throw new IllegalArgumentException("Lengths of vectors should be:" + length());
        }
        BitVector result = new BitVector(data.length());
        for (int i = 0; i < bits.length; i++) {
            result.bits[i] = bits[i] ^ data.bits[i];
            result.bits[i] &= mask.bits[i];
        }
        return result;
    }
}
