package com.google.crypto.tink.proto;

public interface JwtMlDsaPublicKeyOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.google.crypto.tink.proto.JwtMlDsaPublicKey)
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {

  /**
   * <code>uint32 version = 1;</code>
   * @return The version.
   */
  int getVersion();

  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   * @return The enum numeric value on the wire for algorithm.
   */
  int getAlgorithmValue();
  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   * @return The algorithm.
   */
  com.google.crypto.tink.proto.JwtMlDsaAlgorithm getAlgorithm();

  /**
   * <pre>
   ** The encoded public key.
   * </pre>
   *
   * <code>bytes key_value = 3;</code>
   * @return The keyValue.
   */
  com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue();

  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   * @return Whether the customKid field is set.
   */
  boolean hasCustomKid();
  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   * @return The customKid.
   */
  com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid getCustomKid();
}
