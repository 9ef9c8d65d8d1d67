package org.chromium.net.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * An extensible list of integers that holds at most 256 entries.
 */
final class BoundedIntList {
  private final List values = new ArrayList(1);

  BoundedIntList(
      int initialValue,
      String flag,
      int capacity,
      int flagRollSeed,
      int flagControlProbability) {}

  /**
   * Adds the given integer to the list unless the list already holds 256 entries.
   */
  synchronized boolean tryAdd(
      int code,
      String flag,
      int value,
      int flagRollSeed,
      int flagControlProbability,
      int extra) {
    if (values.size() >= 256) {
      return false;
    }

    values.add(value);

    return true;
  }
}
