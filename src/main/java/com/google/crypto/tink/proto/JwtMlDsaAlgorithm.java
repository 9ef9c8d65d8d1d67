/*
 * Maps the numeric wire values 0 to 3 to enum constants and back for the protobuf lite runtime.
 * forNumber is the one lookup: the deprecated valueOf, the value map and the verifier all delegate
 * to it. A number outside 0 to 3 therefore yields null there and false from the verifier.
 */
package com.google.crypto.tink.proto;

/**
 * Protobuf enum {@code com.google.crypto.tink.proto.JwtMlDsaAlgorithm}
 */
public enum JwtMlDsaAlgorithm
    implements com.google.crypto.tink.shaded.protobuf.Internal.EnumLite {
  /** <code>ML_DSA_UNKNOWN = 0;</code> */
  ML_DSA_UNKNOWN(0),
  /**
   * <code>ML_DSA44 = 1;</code>
   */
  ML_DSA44(1),
  /**
   * <code>ML_DSA65 = 2;</code>
   */
  ML_DSA65(2),
  /**
   * <code>ML_DSA87 = 3;</code>
   */
  ML_DSA87(3),
  /**
   * Holds -1 as a placeholder; forNumber never returns it, and getNumber refuses it.
   */
  UNRECOGNIZED(-1),
  ;

  /** <code>ML_DSA_UNKNOWN = 0;</code> */
  public static final int ML_DSA_UNKNOWN_VALUE = 0;

  /**
   * <code>ML_DSA44 = 1;</code>
   */
  public static final int ML_DSA44_VALUE = 1;

  /**
   * <code>ML_DSA65 = 2;</code>
   */
  public static final int ML_DSA65_VALUE = 2;

  /**
   * <code>ML_DSA87 = 3;</code>
   */
  public static final int ML_DSA87_VALUE = 3;

  @java.lang.Override
  public final int getNumber() {
    // Without this guard UNRECOGNIZED.getNumber() would return -1 as if it were a real wire value;
    // instead it raises IllegalArgumentException.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static JwtMlDsaAlgorithm valueOf(int value) {
    return forNumber(value);
  }

  /**
   * Any number without a case, such as 4 or -1, returns null rather than UNRECOGNIZED, so callers
   * must check for null.
   */
  public static JwtMlDsaAlgorithm forNumber(int value) {
    switch (value) {
      case 0:
        return ML_DSA_UNKNOWN;
      case 1:
        return ML_DSA44;
      case 2:
        return ML_DSA65;
      case 3:
        return ML_DSA87;
      default:
        return null;
    }
  }

  public static com.google.crypto.tink.shaded.protobuf.Internal.EnumLiteMap<JwtMlDsaAlgorithm>
      internalGetValueMap() {
    return internalValueMap;
  }

  /**
   * One shared map whose findValueByNumber just calls forNumber, so a new constant needs only a
   * new case there.
   */
  private static final com.google.crypto.tink.shaded.protobuf.Internal.EnumLiteMap<
          JwtMlDsaAlgorithm>
      internalValueMap =
          new com.google.crypto.tink.shaded.protobuf.Internal.EnumLiteMap<JwtMlDsaAlgorithm>() {
            @java.lang.Override
            public JwtMlDsaAlgorithm findValueByNumber(int number) {
              return JwtMlDsaAlgorithm.forNumber(number);
            }
          };

  public static com.google.crypto.tink.shaded.protobuf.Internal.EnumVerifier
      internalGetVerifier() {
    return JwtMlDsaAlgorithmVerifier.INSTANCE;
  }

  private static final class JwtMlDsaAlgorithmVerifier
      implements com.google.crypto.tink.shaded.protobuf.Internal.EnumVerifier {
    static final com.google.crypto.tink.shaded.protobuf.Internal.EnumVerifier INSTANCE =
        new JwtMlDsaAlgorithmVerifier();

    @java.lang.Override
    public boolean isInRange(int number) {
      // A number is in range exactly when forNumber finds a constant: 0 through 3 pass, -1 fails.
      return JwtMlDsaAlgorithm.forNumber(number) != null;
    }
  }

  private final int value;

  private JwtMlDsaAlgorithm(int value) {
    this.value = value;
  }

}
