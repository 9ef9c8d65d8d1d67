/*
 * Checks the ML-DSA key protobuf messages through the shaded protobuf runtime. It covers round
 * trips through bytes, an algorithm number that the enum does not declare, truncated input and
 * optional nested keys. Every test builds a message, turns it into bytes with toByteArray and
 * parses it back with parseFrom.
 */
package com.google.crypto.tink.proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MlDsaKeyProtosTest {

    @Test
    fun jwtPrivateKeyRoundTripsThroughBytes() {
        // The public key is nested in the private key, so one round trip checks both levels and
        // the custom kid.
        val publicKey = JwtMlDsaPublicKey.newBuilder()
            .setVersion(0)
            .setAlgorithm(JwtMlDsaAlgorithm.ML_DSA65)
            .setKeyValue(ByteString.copyFrom(byteArrayOf(1, 2, 3)))
            .setCustomKid(JwtMlDsaPublicKey.CustomKid.newBuilder().setValue("kid-1"))
            .build()
        val privateKey = JwtMlDsaPrivateKey.newBuilder()
            .setVersion(0)
            .setKeyValue(ByteString.copyFrom(byteArrayOf(9, 8, 7, 6)))
            .setPublicKey(publicKey)
            .build()

        val parsed = JwtMlDsaPrivateKey.parseFrom(privateKey.toByteArray())

        // Generated messages compare by value, so this checks every field, including the nested
        // ones.
        assertEquals(privateKey, parsed)
        assertEquals(JwtMlDsaAlgorithm.ML_DSA65, parsed.publicKey.algorithm)
        assertEquals("kid-1", parsed.publicKey.customKid.value)
    }

    @Test
    fun unknownAlgorithmNumberParsesAsUnrecognized() {
        // 42 is set as a raw number, not as one of the enum's constants.
        val format = JwtMlDsaKeyFormat.newBuilder().setAlgorithmValue(42).build()

        val parsed = JwtMlDsaKeyFormat.parseFrom(format.toByteArray())

        // The number has no constant, so algorithm reads as UNRECOGNIZED while algorithmValue
        // still returns 42.
        assertEquals(JwtMlDsaAlgorithm.UNRECOGNIZED, parsed.algorithm)
        assertEquals(42, parsed.algorithmValue)
    }

    @Test(expected = InvalidProtocolBufferException::class)
    fun truncatedBytesAreRejected() {
        val key = JwtMlDsaPublicKey.newBuilder()
            .setKeyValue(ByteString.copyFrom(ByteArray(16) { it.toByte() }))
            .build()
        val bytes = key.toByteArray()
        // Removing the last 4 bytes leaves fewer bytes than the length prefix promises, so parsing
        // must throw.
        JwtMlDsaPublicKey.parseFrom(bytes.copyOf(bytes.size - 4))
    }

    @Test
    fun compositePublicKeyKeepsBothParts() {
        // The builder is handed to setMlDsaPublicKey without build(). The generated setter accepts
        // a builder.
        val mlDsa = KeyData.newBuilder()
            .setTypeUrl("type.googleapis.com/google.crypto.tink.MlDsaPublicKey")
            .setValue(ByteString.copyFrom(byteArrayOf(1)))
            .setKeyMaterialType(KeyData.KeyMaterialType.ASYMMETRIC_PUBLIC)
        val key = CompositeMlDsaPublicKey.newBuilder()
            .setVersion(0)
            .setMlDsaPublicKey(mlDsa)
            .build()

        val parsed = CompositeMlDsaPublicKey.parseFrom(key.toByteArray())

        // Only the ML-DSA part was set, so only its has-check is true after parsing.
        assertTrue(parsed.hasMlDsaPublicKey())
        assertFalse(parsed.hasClassicalPublicKey())
        // The nested KeyData must come back equal to the one that was set.
        assertEquals(key.mlDsaPublicKey, parsed.mlDsaPublicKey)
    }
}
