package com.google.crypto.tink.proto;

public interface JwtMlDsaPrivateKeyOrBuilder extends
    com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {

  /**
   * <code>uint32 version = 1;</code>
   */
  int getVersion();

  /**
   * <code>bytes key_value = 2;</code>
   * @return The keyValue.
   */
  com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue();

  /**
   * <code>JwtMlDsaPublicKey public_key = 3;</code>
   */
  boolean hasPublicKey();
  /**
   * <code>JwtMlDsaPublicKey public_key = 3;</code>
   */
  com.google.crypto.tink.proto.JwtMlDsaPublicKey getPublicKey();
}
