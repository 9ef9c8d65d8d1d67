package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedInputStream;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CompositeMlDsaPrivateKey
        extends GeneratedMessageLite<CompositeMlDsaPrivateKey, CompositeMlDsaPrivateKey.Builder>
        implements com.google.crypto.tink.proto.CompositeMlDsaPrivateKeyOrBuilder {
    private CompositeMlDsaPrivateKey() {}

    private int bitField0_;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    @Override
    public int getVersion() {
        return version_;
    }

    private void setVersion(int value) {

        version_ = value;
    }

    private void clearVersion() {

        version_ = 0;
    }

    public static final int ML_DSA_PRIVATE_KEY_FIELD_NUMBER = 2;
    private KeyData mlDsaPrivateKey_;

    @Override
    public boolean hasMlDsaPrivateKey() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    @Override
    public KeyData getMlDsaPrivateKey() {
        return mlDsaPrivateKey_ == null ? KeyData.getDefaultInstance() : mlDsaPrivateKey_;
    }

    private void setMlDsaPrivateKey(KeyData value) {
        value.getClass();
        mlDsaPrivateKey_ = value;
        bitField0_ |= 0x00000001;
    }

    private void mergeMlDsaPrivateKey(KeyData value) {
        value.getClass();
        if (mlDsaPrivateKey_ != null && mlDsaPrivateKey_ != KeyData.getDefaultInstance()) {
            mlDsaPrivateKey_ =
                    KeyData.newBuilder(mlDsaPrivateKey_).mergeFrom(value).buildPartial();
        } else {
            mlDsaPrivateKey_ = value;
        }
        bitField0_ |= 0x00000001;
    }

    private void clearMlDsaPrivateKey() {
        mlDsaPrivateKey_ = null;
        bitField0_ = (bitField0_ & ~0x00000001);
    }

    public static final int CLASSICAL_PRIVATE_KEY_FIELD_NUMBER = 3;
    private KeyData classicalPrivateKey_;

    @Override
    public boolean hasClassicalPrivateKey() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    @Override
    public KeyData getClassicalPrivateKey() {
        return classicalPrivateKey_ == null
                ? KeyData.getDefaultInstance()
                : classicalPrivateKey_;
    }

    private void setClassicalPrivateKey(KeyData value) {
        value.getClass();
        classicalPrivateKey_ = value;
        bitField0_ |= 0x00000002;
    }

    private void mergeClassicalPrivateKey(KeyData value) {
        value.getClass();
        if (classicalPrivateKey_ != null && classicalPrivateKey_ != KeyData.getDefaultInstance()) {
            classicalPrivateKey_ =
                    KeyData.newBuilder(classicalPrivateKey_).mergeFrom(value).buildPartial();
        } else {
            classicalPrivateKey_ = value;
        }
        bitField0_ |= 0x00000002;
    }

    private void clearClassicalPrivateKey() {
        classicalPrivateKey_ = null;
        bitField0_ = (bitField0_ & ~0x00000002);
    }

    public static final int PARAMS_FIELD_NUMBER = 4;
    private CompositeMlDsaParams params_;

    @Override
    public boolean hasParams() {
        return ((bitField0_ & 0x00000004) != 0);
    }

    @Override
    public CompositeMlDsaParams getParams() {
        return params_ == null ? CompositeMlDsaParams.getDefaultInstance() : params_;
    }

    private void setParams(CompositeMlDsaParams value) {
        value.getClass();
        params_ = value;
        bitField0_ |= 0x00000004;
    }

    private void mergeParams(CompositeMlDsaParams value) {
        value.getClass();
        if (params_ != null && params_ != CompositeMlDsaParams.getDefaultInstance()) {
            params_ = CompositeMlDsaParams.newBuilder(params_).mergeFrom(value).buildPartial();
        } else {
            params_ = value;
        }
        bitField0_ |= 0x00000004;
    }

    private void clearParams() {
        params_ = null;
        bitField0_ = (bitField0_ & ~0x00000004);
    }

    public static CompositeMlDsaPrivateKey parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CompositeMlDsaPrivateKey parseFrom(
            ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CompositeMlDsaPrivateKey parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CompositeMlDsaPrivateKey parseFrom(
            ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CompositeMlDsaPrivateKey parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CompositeMlDsaPrivateKey parseFrom(
            byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CompositeMlDsaPrivateKey parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CompositeMlDsaPrivateKey parseFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CompositeMlDsaPrivateKey parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static CompositeMlDsaPrivateKey parseDelimitedFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CompositeMlDsaPrivateKey parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CompositeMlDsaPrivateKey parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(CompositeMlDsaPrivateKey prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder
            extends GeneratedMessageLite.Builder<
                    CompositeMlDsaPrivateKey, Builder>
            implements com.google.crypto.tink.proto.CompositeMlDsaPrivateKeyOrBuilder {
        // Construct using com.google.crypto.tink.proto.CompositeMlDsaPrivateKey.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public int getVersion() {
            return instance.getVersion();
        }

        public Builder setVersion(int value) {
            copyOnWrite();
            instance.setVersion(value);
            return this;
        }

        public Builder clearVersion() {
            copyOnWrite();
            instance.clearVersion();
            return this;
        }

        @Override
        public boolean hasMlDsaPrivateKey() {
            return instance.hasMlDsaPrivateKey();
        }

        @Override
        public KeyData getMlDsaPrivateKey() {
            return instance.getMlDsaPrivateKey();
        }

        public Builder setMlDsaPrivateKey(KeyData value) {
            copyOnWrite();
            instance.setMlDsaPrivateKey(value);
            return this;
        }

        public Builder setMlDsaPrivateKey(KeyData.Builder builderForValue) {
            copyOnWrite();
            instance.setMlDsaPrivateKey(builderForValue.build());
            return this;
        }

        public Builder mergeMlDsaPrivateKey(KeyData value) {
            copyOnWrite();
            instance.mergeMlDsaPrivateKey(value);
            return this;
        }

        public Builder clearMlDsaPrivateKey() {
            copyOnWrite();
            instance.clearMlDsaPrivateKey();
            return this;
        }

        @Override
        public boolean hasClassicalPrivateKey() {
            return instance.hasClassicalPrivateKey();
        }

        @Override
        public KeyData getClassicalPrivateKey() {
            return instance.getClassicalPrivateKey();
        }

        public Builder setClassicalPrivateKey(KeyData value) {
            copyOnWrite();
            instance.setClassicalPrivateKey(value);
            return this;
        }

        public Builder setClassicalPrivateKey(KeyData.Builder builderForValue) {
            copyOnWrite();
            instance.setClassicalPrivateKey(builderForValue.build());
            return this;
        }

        public Builder mergeClassicalPrivateKey(KeyData value) {
            copyOnWrite();
            instance.mergeClassicalPrivateKey(value);
            return this;
        }

        public Builder clearClassicalPrivateKey() {
            copyOnWrite();
            instance.clearClassicalPrivateKey();
            return this;
        }

        @Override
        public boolean hasParams() {
            return instance.hasParams();
        }

        @Override
        public CompositeMlDsaParams getParams() {
            return instance.getParams();
        }

        public Builder setParams(CompositeMlDsaParams value) {
            copyOnWrite();
            instance.setParams(value);
            return this;
        }

        public Builder setParams(CompositeMlDsaParams.Builder builderForValue) {
            copyOnWrite();
            instance.setParams(builderForValue.build());
            return this;
        }

        public Builder mergeParams(CompositeMlDsaParams value) {
            copyOnWrite();
            instance.mergeParams(value);
            return this;
        }

        public Builder clearParams() {
            copyOnWrite();
            instance.clearParams();
            return this;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
            {
                return new CompositeMlDsaPrivateKey();
            }
            case NEW_BUILDER:
            {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO:
            {
                Object[] objects =
                        new Object[] {
                            "bitField0_",
                            "version_",
                            "mlDsaPrivateKey_",
                            "classicalPrivateKey_",
                            "params_",
                        };
                String info =
                        "\u0000\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u000b"
                                + "\u0002\u1009\u0000\u0003\u1009\u0001\u0004\u1009\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
            {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER:
            {
                Parser<CompositeMlDsaPrivateKey> parser =
                        PARSER;
                if (parser == null) {
                    synchronized (CompositeMlDsaPrivateKey.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<CompositeMlDsaPrivateKey>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
            {
                return (byte) 1;
            }
        }
        throw new NullPointerException();
    }

    private static final CompositeMlDsaPrivateKey DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new CompositeMlDsaPrivateKey();
        GeneratedMessageLite.registerDefaultInstance(
                CompositeMlDsaPrivateKey.class, DEFAULT_INSTANCE);
    }

    public static CompositeMlDsaPrivateKey getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<CompositeMlDsaPrivateKey>
            PARSER;

    public static Parser<CompositeMlDsaPrivateKey> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
