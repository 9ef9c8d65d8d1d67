/*
 * Wraps one flag value of boolean, long, float, string or ByteString type in a single Object
 * field. Each typed getter first compares its type code with the one getType derives from the
 * value's runtime class, and throws IllegalStateException on a mismatch.
 */
package org.chromium.net.internal;

import com.google.protobuf.ByteString;

/**
 * Represents the value of a typed flag.
 */
public final class FlagValue {

  private final Object value;

  @Override
  public final String toString() {
    return value.toString();
  }

  public FlagValue(boolean value) {
    this.value = value;
  }

  public FlagValue(long value) {
    this.value = value;
  }

  public FlagValue(float value) {
    this.value = value;
  }

  /**
   * Any object is accepted here. An unsupported type makes getType and every getter throw
   * IllegalStateException later. A null makes toString and getType throw NullPointerException.
   */
  public FlagValue(Object value) {
    this.value = value;
  }

  /**
   * For example, getLong on a value built from true requests 1 while getType returns 0, so the
   * message reads "as 1, but actual type is 0".
   */
  private final void checkType(int requestedType) {
    int type = getType();
    if (requestedType != type) {
      throw new IllegalStateException(
          "Attempted to access flag value as " + requestedType + ", but actual type is " + type);
    }
  }

  /** Returns 0 for boolean, 1 for long, 2 for float, 3 for string and 4 for {@link ByteString} values. */
  public final int getType() {
    if (value instanceof Boolean) {
      return 0;
    } else if (value instanceof Long) {
      return 1;
    } else if (value instanceof Float) {
      return 2;
    } else if (value instanceof String) {
      return 3;
    } else if (value instanceof ByteString) {
      return 4;
    } else {
      throw new IllegalStateException("Unexpected flag value type: "
          + String.valueOf(value.getClass().getName()));
    }
  }

  public final boolean getBoolean() {
    checkType(0);
    return (boolean) value;
  }

  /** Returns the long flag value. */
  public final long getLong() {
    checkType(1);
    return ((Long) value).longValue();
  }

  public final float getFloat() {
    checkType(2);
    return ((Float) value).floatValue();
  }

  public final String getString() {
    checkType(3);
    return (String) value;
  }

  public final ByteString getProto() {
    checkType(4);
    return (ByteString) value;
  }
}
