package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;

public interface CompositeMlDsaPrivateKeyOrBuilder
        extends
        MessageLiteOrBuilder {

    /**
     * <code>uint32 version = 1;</code>
     * @return The version.
     */
    int getVersion();

    /**
     * @return Whether the mlDsaPrivateKey field is set.
     */
    boolean hasMlDsaPrivateKey();
    /**
     * @return The mlDsaPrivateKey.
     */
    com.google.crypto.tink.proto.KeyData getMlDsaPrivateKey();

    /**
     * <code>.google.crypto.tink.KeyData classical_private_key = 3;</code>
     * @return Whether the classicalPrivateKey field is set.
     */
    boolean hasClassicalPrivateKey();
    /**
     * <code>.google.crypto.tink.KeyData classical_private_key = 3;</code>
     * @return The classicalPrivateKey.
     */
    com.google.crypto.tink.proto.KeyData getClassicalPrivateKey();

    /**
     * @return Whether the params field is set.
     */
    boolean hasParams();
    /**
     * @return The params.
     */
    com.google.crypto.tink.proto.CompositeMlDsaParams getParams();
}
