package com.google.crypto.tink.proto;

import java.nio.ByteBuffer;

/**
 * <pre>
 **
 * A ML-DSA public key.
 * </pre>
 *
 * Protobuf type {@code com.google.crypto.tink.proto.JwtMlDsaPublicKey}
 */
public final class JwtMlDsaPublicKey extends
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
        JwtMlDsaPublicKey, JwtMlDsaPublicKey.Builder> implements
    // @@protoc_insertion_point(message_implements:com.google.crypto.tink.proto.JwtMlDsaPublicKey)
    JwtMlDsaPublicKeyOrBuilder {
  private JwtMlDsaPublicKey() {
    keyValue_ = com.google.crypto.tink.shaded.protobuf.ByteString.EMPTY;
  }
  private int bitField0_;
  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * <code>uint32 version = 1;</code>
   * @return The version.
   */
  @Override
  public int getVersion() {
    return version_;
  }
  /**
   * <code>uint32 version = 1;</code>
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

  public static final int ALGORITHM_FIELD_NUMBER = 2;
  private int algorithm_;
  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   * @return The enum numeric value on the wire for algorithm.
   */
  @Override
  public int getAlgorithmValue() {
    return algorithm_;
  }
  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   * @return The algorithm.
   */
  @Override
  public com.google.crypto.tink.proto.JwtMlDsaAlgorithm getAlgorithm() {
    com.google.crypto.tink.proto.JwtMlDsaAlgorithm result = com.google.crypto.tink.proto.JwtMlDsaAlgorithm.forNumber(algorithm_);
    return result == null ? com.google.crypto.tink.proto.JwtMlDsaAlgorithm.UNRECOGNIZED : result;
  }
  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   * @param value The enum numeric value on the wire for algorithm to set.
   */
  private void setAlgorithmValue(int value) {
    algorithm_ = value;
  }
  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   * @param value The algorithm to set.
   */
  private void setAlgorithm(com.google.crypto.tink.proto.JwtMlDsaAlgorithm value) {
    algorithm_ = value.getNumber();
    
  }
  /**
   * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
   */
  private void clearAlgorithm() {
    
    algorithm_ = 0;
  }

  public static final int KEY_VALUE_FIELD_NUMBER = 3;
  private com.google.crypto.tink.shaded.protobuf.ByteString keyValue_;
  /**
   * <pre>
   ** The encoded public key.
   * </pre>
   *
   * <code>bytes key_value = 3;</code>
   * @return The keyValue.
   */
  @Override
  public com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue() {
    return keyValue_;
  }
  /**
   * <pre>
   ** The encoded public key.
   * </pre>
   *
   * <code>bytes key_value = 3;</code>
   * @param value The keyValue to set.
   */
  private void setKeyValue(com.google.crypto.tink.shaded.protobuf.ByteString value) {
    java.lang.Class<?> valueClass = value.getClass();
    
    keyValue_ = value;
  }
  /**
   * <pre>
   ** The encoded public key.
   * </pre>
   *
   * <code>bytes key_value = 3;</code>
   */
  private void clearKeyValue() {
    
    keyValue_ = getDefaultInstance().getKeyValue();
  }

  public interface CustomKidOrBuilder extends
      com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string value = 1;</code>
     * @return The value.
     */
    java.lang.String getValue();
    /**
     * <code>string value = 1;</code>
     * @return The bytes for value.
     */
    com.google.crypto.tink.shaded.protobuf.ByteString getValueBytes();
  }

  /**
   * Protobuf type {@code com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid}
   */
  public static final class CustomKid extends
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
          CustomKid, CustomKid.Builder> implements
      // @@protoc_insertion_point(message_implements:com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid)
      CustomKidOrBuilder {
    private CustomKid() {
      value_ = "";
    }
    public static final int VALUE_FIELD_NUMBER = 1;
    private java.lang.String value_;
    /**
     * <code>string value = 1;</code>
     * @return The value.
     */
    @Override
    public java.lang.String getValue() {
      return value_;
    }
    /**
     * <code>string value = 1;</code>
     * @return The bytes for value.
     */
    @Override
    public com.google.crypto.tink.shaded.protobuf.ByteString
        getValueBytes() {
      return com.google.crypto.tink.shaded.protobuf.ByteString.copyFromUtf8(value_);
    }
    /**
     * <code>string value = 1;</code>
     * @param value The value to set.
     */
    private void setValue(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      value_ = value;
    }
    /**
     * <code>string value = 1;</code>
     */
    private void clearValue() {
      
      value_ = getDefaultInstance().getValue();
    }
    /**
     * <code>string value = 1;</code>
     * @param value The bytes for value to set.
     */
    private void setValueBytes(
        com.google.crypto.tink.shaded.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      value_ = value.toStringUtf8();
      
    }

    public static CustomKid parseFrom(
        ByteBuffer data)
        throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static CustomKid parseFrom(
        ByteBuffer data,
        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CustomKid parseFrom(
        com.google.crypto.tink.shaded.protobuf.ByteString data)
        throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static CustomKid parseFrom(
        com.google.crypto.tink.shaded.protobuf.ByteString data,
        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CustomKid parseFrom(byte[] data)
        throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static CustomKid parseFrom(
        byte[] data,
        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CustomKid parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static CustomKid parseFrom(
        java.io.InputStream input,
        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CustomKid parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static CustomKid parseDelimitedFrom(
        java.io.InputStream input,
        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CustomKid parseFrom(
        com.google.crypto.tink.shaded.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static CustomKid parseFrom(
        com.google.crypto.tink.shaded.protobuf.CodedInputStream input,
        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(CustomKid prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid}
     */
    public static final class Builder extends
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<
          CustomKid, Builder> implements
        // @@protoc_insertion_point(builder_implements:com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid)
        CustomKidOrBuilder {
      // Construct using com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string value = 1;</code>
       * @return The value.
       */
      @Override
      public java.lang.String getValue() {
        return instance.getValue();
      }
      /**
       * <code>string value = 1;</code>
       * @return The bytes for value.
       */
      @Override
      public com.google.crypto.tink.shaded.protobuf.ByteString
          getValueBytes() {
        return instance.getValueBytes();
      }
      /**
       * <code>string value = 1;</code>
       * @param value The value to set.
       * @return This builder for chaining.
       */
      public Builder setValue(
          java.lang.String value) {
        copyOnWrite();
        instance.setValue(value);
        return this;
      }
      /**
       * <code>string value = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearValue() {
        copyOnWrite();
        instance.clearValue();
        return this;
      }
      /**
       * <code>string value = 1;</code>
       * @param value The bytes for value to set.
       * @return This builder for chaining.
       */
      public Builder setValueBytes(
          com.google.crypto.tink.shaded.protobuf.ByteString value) {
        copyOnWrite();
        instance.setValueBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new CustomKid();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "value_",
            };
            java.lang.String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.crypto.tink.shaded.protobuf.Parser<CustomKid> parser = PARSER;
          if (parser == null) {
            synchronized (CustomKid.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<CustomKid>(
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


    // @@protoc_insertion_point(class_scope:com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid)
    private static final CustomKid DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new CustomKid();
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(
          CustomKid.class, DEFAULT_INSTANCE);
    }

    public static CustomKid getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.crypto.tink.shaded.protobuf.Parser<CustomKid> PARSER;

    public static com.google.crypto.tink.shaded.protobuf.Parser<CustomKid> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public static final int CUSTOM_KID_FIELD_NUMBER = 4;
  private CustomKid customKid_;
  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   * @return Whether the customKid field is set.
   */
  @Override
  public boolean hasCustomKid() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   * @return The customKid.
   */
  @Override
  public com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid getCustomKid() {
    return customKid_ == null ? com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid.getDefaultInstance() : customKid_;
  }
  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   */
  private void setCustomKid(com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid value) {
    value.getClass();
    customKid_ = value;
    bitField0_ |= 0x00000001;
    }
  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   */
  private void mergeCustomKid(com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid value) {
    value.getClass();
    if (customKid_ != null &&
        customKid_ != com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid.getDefaultInstance()) {
      customKid_ =
          com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid.newBuilder(customKid_).mergeFrom(value).buildPartial();
    } else {
      customKid_ = value;
    }
    bitField0_ |= 0x00000001;
  }
  /**
   * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
   */
  private void clearCustomKid() {  customKid_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      ByteBuffer data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      ByteBuffer data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(byte[] data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      byte[] data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      java.io.InputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseDelimitedFrom(
      java.io.InputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey parseFrom(
      com.google.crypto.tink.shaded.protobuf.CodedInputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.crypto.tink.proto.JwtMlDsaPublicKey prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   **
   * A ML-DSA public key.
   * </pre>
   *
   * Protobuf type {@code com.google.crypto.tink.proto.JwtMlDsaPublicKey}
   */
  public static final class Builder extends
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<
        com.google.crypto.tink.proto.JwtMlDsaPublicKey, Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.crypto.tink.proto.JwtMlDsaPublicKey)
      com.google.crypto.tink.proto.JwtMlDsaPublicKeyOrBuilder {
    // Construct using com.google.crypto.tink.proto.JwtMlDsaPublicKey.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>uint32 version = 1;</code>
     * @return The version.
     */
    @Override
    public int getVersion() {
      return instance.getVersion();
    }
    /**
     * <code>uint32 version = 1;</code>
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
     * @return This builder for chaining.
     */
    public Builder clearVersion() {
      copyOnWrite();
      instance.clearVersion();
      return this;
    }

    /**
     * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
     * @return The enum numeric value on the wire for algorithm.
     */
    @Override
    public int getAlgorithmValue() {
      return instance.getAlgorithmValue();
    }
    /**
     * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
     * @param value The enum numeric value on the wire for algorithm to set.
     * @return This builder for chaining.
     */
    public Builder setAlgorithmValue(int value) {
      copyOnWrite();
      instance.setAlgorithmValue(value);
      return this;
    }
    /**
     * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
     * @return The algorithm.
     */
    @Override
    public com.google.crypto.tink.proto.JwtMlDsaAlgorithm getAlgorithm() {
      return instance.getAlgorithm();
    }
    /**
     * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
     * @param value The algorithm to set.
     * @return This builder for chaining.
     */
    public Builder setAlgorithm(com.google.crypto.tink.proto.JwtMlDsaAlgorithm value) {
      copyOnWrite();
      instance.setAlgorithm(value);
      return this;
    }
    /**
     * <code>.google.crypto.tink.JwtMlDsaAlgorithm algorithm = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearAlgorithm() {
      copyOnWrite();
      instance.clearAlgorithm();
      return this;
    }

    /**
     * <pre>
     ** The encoded public key.
     * </pre>
     *
     * <code>bytes key_value = 3;</code>
     * @return The keyValue.
     */
    @Override
    public com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue() {
      return instance.getKeyValue();
    }
    /**
     * <pre>
     ** The encoded public key.
     * </pre>
     *
     * <code>bytes key_value = 3;</code>
     * @param value The keyValue to set.
     * @return This builder for chaining.
     */
    public Builder setKeyValue(com.google.crypto.tink.shaded.protobuf.ByteString value) {
      copyOnWrite();
      instance.setKeyValue(value);
      return this;
    }
    /**
     * <pre>
     ** The encoded public key.
     * </pre>
     *
     * <code>bytes key_value = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearKeyValue() {
      copyOnWrite();
      instance.clearKeyValue();
      return this;
    }

    /**
     * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
     * @return Whether the customKid field is set.
     */
    @Override
    public boolean hasCustomKid() {
      return instance.hasCustomKid();
    }
    /**
     * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
     * @return The customKid.
     */
    @Override
    public com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid getCustomKid() {
      return instance.getCustomKid();
    }
    /**
     * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
     */
    public Builder setCustomKid(com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid value) {
      copyOnWrite();
      instance.setCustomKid(value);
      return this;
      }
    /**
     * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
     */
    public Builder setCustomKid(
        com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid.Builder builderForValue) {
      copyOnWrite();
      instance.setCustomKid(builderForValue.build());
      return this;
    }
    /**
     * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
     */
    public Builder mergeCustomKid(com.google.crypto.tink.proto.JwtMlDsaPublicKey.CustomKid value) {
      copyOnWrite();
      instance.mergeCustomKid(value);
      return this;
    }
    /**
     * <code>optional .google.crypto.tink.JwtMlDsaPublicKey.CustomKid custom_kid = 4;</code>
     */
    public Builder clearCustomKid() {  copyOnWrite();
      instance.clearCustomKid();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.google.crypto.tink.proto.JwtMlDsaPublicKey)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.crypto.tink.proto.JwtMlDsaPublicKey();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "bitField0_",
            "version_",
            "algorithm_",
            "keyValue_",
            "customKid_",
          };
          java.lang.String info =
              "\u0000\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u000b\u0002" +
              "\f\u0003\n\u0004\u1009\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.crypto.tink.shaded.protobuf.Parser<com.google.crypto.tink.proto.JwtMlDsaPublicKey> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.crypto.tink.proto.JwtMlDsaPublicKey.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.google.crypto.tink.proto.JwtMlDsaPublicKey>(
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


  // @@protoc_insertion_point(class_scope:com.google.crypto.tink.proto.JwtMlDsaPublicKey)
  private static final com.google.crypto.tink.proto.JwtMlDsaPublicKey DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new JwtMlDsaPublicKey();
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(
        JwtMlDsaPublicKey.class, DEFAULT_INSTANCE);
  }

  public static com.google.crypto.tink.proto.JwtMlDsaPublicKey getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<JwtMlDsaPublicKey> PARSER;

  public static com.google.crypto.tink.shaded.protobuf.Parser<JwtMlDsaPublicKey> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
