package com.google.crypto.tink.proto;

public interface JwtMlDsaKeyFormatOrBuilder extends
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {

  /**
   * <code>uint32 version = 1;</code>
   */
  int getVersion();

  /**
   * <code>JwtMlDsaAlgorithm algorithm = 2;</code>
   *
   * @return The enum numeric value on the wire for algorithm.
   */
  int getAlgorithmValue();
  /**
   * <code>JwtMlDsaAlgorithm algorithm = 2;</code>
   *
   * @return The algorithm.
   */
  com.google.crypto.tink.proto.JwtMlDsaAlgorithm getAlgorithm();
}
