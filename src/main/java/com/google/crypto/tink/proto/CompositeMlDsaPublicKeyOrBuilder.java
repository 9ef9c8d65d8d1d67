package com.google.crypto.tink.proto;

public interface CompositeMlDsaPublicKeyOrBuilder extends
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {

  /**
   * <code>uint32 version = 1;</code>
   *
   * @return The version.
   */
  int getVersion();

  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  boolean hasMlDsaPublicKey();
  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  com.google.crypto.tink.proto.KeyData getMlDsaPublicKey();

  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  boolean hasClassicalPublicKey();
  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  com.google.crypto.tink.proto.KeyData getClassicalPublicKey();

  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  boolean hasParams();
  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  com.google.crypto.tink.proto.CompositeMlDsaParams getParams();
}
