/*
 * Supplies an SVF sequence with no vectors: getVectors returns a new zero-length array on each
 * call.
 */
package com.pelvivan.kickelhahn.core.formats.svf.generators;

import com.pelvivan.kickelhahn.core.formats.svf.BitVector;
import com.pelvivan.kickelhahn.core.formats.svf.SvfSequenceBuilder;

public final class EmptySvfGenerator extends SvfSequenceBuilder {
  @Override
  public final BitVector[] getVectors() {
    return new BitVector [0];
  }
}
