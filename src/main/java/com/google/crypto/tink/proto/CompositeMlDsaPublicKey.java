package com.google.crypto.tink.proto;

/**
 * Protobuf type {@code com.google.crypto.tink.proto.CompositeMlDsaPublicKey}
 */
public final class CompositeMlDsaPublicKey
    extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
        CompositeMlDsaPublicKey, CompositeMlDsaPublicKey.Builder>
    implements
    CompositeMlDsaPublicKeyOrBuilder {
  private CompositeMlDsaPublicKey() {}

  private int bitField0_;
  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * <code>uint32 version = 1;</code>
   *
   * @return The version.
   */
  @java.lang.Override
  public int getVersion() {
    return version_;
  }

  /**
   * <code>uint32 version = 1;</code>
   *
   * @param value The version to set.
   */
  private void setVersion(int value) {

    version_ = value;
  }

  /**
   * <code>uint32 version = 1;</code>
   */
  private void clearVersion() {

    version_ = 0;
  }

  public static final int ML_DSA_PUBLIC_KEY_FIELD_NUMBER = 2;
  private com.google.crypto.tink.proto.KeyData mlDsaPublicKey_;
  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  @java.lang.Override
  public boolean hasMlDsaPublicKey() {
    return ((bitField0_ & 0x00000001) != 0);
  }

  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  @java.lang.Override
  public com.google.crypto.tink.proto.KeyData getMlDsaPublicKey() {
    return mlDsaPublicKey_ == null ? com.google.crypto.tink.proto.KeyData.getDefaultInstance() : mlDsaPublicKey_;
  }

  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  private void setMlDsaPublicKey(com.google.crypto.tink.proto.KeyData value) {
    value.getClass();
    mlDsaPublicKey_ = value;
    bitField0_ |= 0x00000001;
  }

  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  private void mergeMlDsaPublicKey(com.google.crypto.tink.proto.KeyData value) {
    value.getClass();
  if (mlDsaPublicKey_ != null &&
        mlDsaPublicKey_ != com.google.crypto.tink.proto.KeyData.getDefaultInstance()) {
      mlDsaPublicKey_ =
        com.google.crypto.tink.proto.KeyData.newBuilder(mlDsaPublicKey_).mergeFrom(value).buildPartial();
    } else {
      mlDsaPublicKey_ = value;
    }
    bitField0_ |= 0x00000001;
  }

  /**
   * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
   */
  private void clearMlDsaPublicKey() {
    mlDsaPublicKey_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static final int CLASSICAL_PUBLIC_KEY_FIELD_NUMBER = 3;
  private com.google.crypto.tink.proto.KeyData classicalPublicKey_;
  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  @java.lang.Override
  public boolean hasClassicalPublicKey() {
    return ((bitField0_ & 0x00000002) != 0);
  }

  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  @java.lang.Override
  public com.google.crypto.tink.proto.KeyData getClassicalPublicKey() {
    return classicalPublicKey_ == null ? com.google.crypto.tink.proto.KeyData.getDefaultInstance() : classicalPublicKey_;
  }

  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  private void setClassicalPublicKey(com.google.crypto.tink.proto.KeyData value) {
    value.getClass();
    classicalPublicKey_ = value;
    bitField0_ |= 0x00000002;
  }

  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeClassicalPublicKey(com.google.crypto.tink.proto.KeyData value) {
    value.getClass();
  if (classicalPublicKey_ != null &&
        classicalPublicKey_ != com.google.crypto.tink.proto.KeyData.getDefaultInstance()) {
      classicalPublicKey_ =
        com.google.crypto.tink.proto.KeyData.newBuilder(classicalPublicKey_).mergeFrom(value).buildPartial();
    } else {
      classicalPublicKey_ = value;
    }
    bitField0_ |= 0x00000002;
  }

  /**
   * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
   */
  private void clearClassicalPublicKey() {
    classicalPublicKey_ = null;
    bitField0_ = (bitField0_ & ~0x00000002);
  }

  public static final int PARAMS_FIELD_NUMBER = 4;
  private com.google.crypto.tink.proto.CompositeMlDsaParams params_;
  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  @java.lang.Override
  public boolean hasParams() {
    return ((bitField0_ & 0x00000004) != 0);
  }

  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  @java.lang.Override
  public com.google.crypto.tink.proto.CompositeMlDsaParams getParams() {
    return params_ == null ? com.google.crypto.tink.proto.CompositeMlDsaParams.getDefaultInstance() : params_;
  }

  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  private void setParams(com.google.crypto.tink.proto.CompositeMlDsaParams value) {
    value.getClass();
    params_ = value;
    bitField0_ |= 0x00000004;
  }

  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  private void mergeParams(com.google.crypto.tink.proto.CompositeMlDsaParams value) {
    value.getClass();
  if (params_ != null &&
        params_ != com.google.crypto.tink.proto.CompositeMlDsaParams.getDefaultInstance()) {
      params_ =
        com.google.crypto.tink.proto.CompositeMlDsaParams.newBuilder(params_).mergeFrom(value).buildPartial();
    } else {
      params_ = value;
    }
    bitField0_ |= 0x00000004;
  }

  /**
   * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
   */
  private void clearParams() {
    params_ = null;
    bitField0_ = (bitField0_ & ~0x00000004);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      java.nio.ByteBuffer data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(byte[] data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      byte[] data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      java.io.InputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseDelimitedFrom(
      java.io.InputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.CodedInputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.crypto.tink.proto.CompositeMlDsaPublicKey prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code com.google.crypto.tink.proto.CompositeMlDsaPublicKey}
   */
  public static final class Builder extends
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<
        com.google.crypto.tink.proto.CompositeMlDsaPublicKey, Builder>
      implements
      com.google.crypto.tink.proto.CompositeMlDsaPublicKeyOrBuilder {
    // Construct using com.google.crypto.tink.proto.CompositeMlDsaPublicKey.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>uint32 version = 1;</code>
     *
     * @return The version.
     */
    @java.lang.Override
    public int getVersion() {
      return instance.getVersion();
    }

    /**
     * <code>uint32 version = 1;</code>
     *
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public Builder setVersion(int value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }

    /**
     * <code>uint32 version = 1;</code>
     *
     * @return This builder for chaining.
     */
    public Builder clearVersion() {
      copyOnWrite();
      instance.clearVersion();
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
     */
    @java.lang.Override
    public boolean hasMlDsaPublicKey() {
      return instance.hasMlDsaPublicKey();
    }

    /**
     * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
     */
    @java.lang.Override
    public com.google.crypto.tink.proto.KeyData getMlDsaPublicKey() {
      return instance.getMlDsaPublicKey();
    }

    /**
     * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
     */
    public Builder setMlDsaPublicKey(com.google.crypto.tink.proto.KeyData value) {
      copyOnWrite();
      instance.setMlDsaPublicKey(value);
      return this;
      }

    /**
     * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
     */
    public Builder setMlDsaPublicKey(
        com.google.crypto.tink.proto.KeyData.Builder builderForValue) {
      copyOnWrite();
      instance.setMlDsaPublicKey(builderForValue.build());
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
     */
    public Builder mergeMlDsaPublicKey(com.google.crypto.tink.proto.KeyData value) {
      copyOnWrite();
      instance.mergeMlDsaPublicKey(value);
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData ml_dsa_public_key = 2;</code>
     */
    public Builder clearMlDsaPublicKey() {  copyOnWrite();
      instance.clearMlDsaPublicKey();
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
     */
    @java.lang.Override
    public boolean hasClassicalPublicKey() {
      return instance.hasClassicalPublicKey();
    }

    /**
     * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
     */
    @java.lang.Override
    public com.google.crypto.tink.proto.KeyData getClassicalPublicKey() {
      return instance.getClassicalPublicKey();
    }

    /**
     * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
     */
    public Builder setClassicalPublicKey(com.google.crypto.tink.proto.KeyData value) {
      copyOnWrite();
      instance.setClassicalPublicKey(value);
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
     */
    public Builder setClassicalPublicKey(
        com.google.crypto.tink.proto.KeyData.Builder builderForValue) {
      copyOnWrite();
      instance.setClassicalPublicKey(builderForValue.build());
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
     */
    public Builder mergeClassicalPublicKey(com.google.crypto.tink.proto.KeyData value) {
      copyOnWrite();
      instance.mergeClassicalPublicKey(value);
      return this;
    }

    /**
     * <code>.google.crypto.tink.KeyData classical_public_key = 3;</code>
     */
    public Builder clearClassicalPublicKey() {  copyOnWrite();
      instance.clearClassicalPublicKey();
      return this;
    }

    /**
     * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
     */
    @java.lang.Override
    public boolean hasParams() {
      return instance.hasParams();
    }

    /**
     * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
     */
    @java.lang.Override
    public com.google.crypto.tink.proto.CompositeMlDsaParams getParams() {
      return instance.getParams();
    }

    /**
     * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
     */
    public Builder setParams(com.google.crypto.tink.proto.CompositeMlDsaParams value) {
      copyOnWrite();
      instance.setParams(value);
      return this;
      }

    /**
     * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
     */
    public Builder setParams(
        com.google.crypto.tink.proto.CompositeMlDsaParams.Builder builderForValue) {
      copyOnWrite();
      instance.setParams(builderForValue.build());
      return this;
    }

    /**
     * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
     */
    public Builder mergeParams(com.google.crypto.tink.proto.CompositeMlDsaParams value) {
      copyOnWrite();
      instance.mergeParams(value);
      return this;
    }

    /**
     * <code>.google.crypto.tink.CompositeMlDsaParams params = 4;</code>
     */
    public Builder clearParams() {  copyOnWrite();
      instance.clearParams();
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.crypto.tink.proto.CompositeMlDsaPublicKey();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "bitField0_",
            "version_",
            "mlDsaPublicKey_",
            "classicalPublicKey_",
            "params_",
          };
          java.lang.String info =
              "\u0000\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u000b\u0002\u1009" +
              "\u0000\u0003\u1009\u0001\u0004\u1009\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.crypto.tink.shaded.protobuf.Parser<com.google.crypto.tink.proto.CompositeMlDsaPublicKey> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.crypto.tink.proto.CompositeMlDsaPublicKey.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.google.crypto.tink.proto.CompositeMlDsaPublicKey>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    }
    throw null;
  }


  private static final com.google.crypto.tink.proto.CompositeMlDsaPublicKey DEFAULT_INSTANCE;
  static {
    CompositeMlDsaPublicKey defaultInstance = new CompositeMlDsaPublicKey();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(
      CompositeMlDsaPublicKey.class, defaultInstance);
  }

  public static com.google.crypto.tink.proto.CompositeMlDsaPublicKey getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<CompositeMlDsaPublicKey> PARSER;

  public static com.google.crypto.tink.shaded.protobuf.Parser<CompositeMlDsaPublicKey> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
