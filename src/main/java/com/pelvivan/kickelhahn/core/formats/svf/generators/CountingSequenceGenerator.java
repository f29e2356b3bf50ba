package com.pelvivan.kickelhahn.core.formats.svf.generators;

import com.pelvivan.kickelhahn.core.formats.svf.BitVector;
import com.pelvivan.kickelhahn.core.formats.svf.SvfSequenceBuilder;

/**
 * Counting sequence: the vectors are the binary numbers 0, 1, 2 ... up to all ones, each WIDTH
 * bits long with the most significant bit first.
 */
public final class CountingSequenceGenerator extends SvfSequenceBuilder {
  /**
   * No caller gives a width, so the sequence counts through every value of one byte.
   */
  private static final int WIDTH = 8;

  @Override
  public final BitVector[] getVectors() {
    // 1 << 8 gives 256 vectors, and each vector's array index equals the value it encodes.
    BitVector[] vectors = new BitVector [1 << WIDTH];
    for (int value = 0; value < vectors.length; value++) {
      boolean[] bits = new boolean [WIDTH];
      for (int i = 0; i < WIDTH; i++) {
        // Bit 0 is the most significant, so value 5 gives 00000101 with bits 5 and 7 set.
        bits [i] = ((value >> (WIDTH - 1 - i)) & 1) != 0;
      }
      vectors [value] = new BitVector(bits);
    }
    return vectors;
  }
}
