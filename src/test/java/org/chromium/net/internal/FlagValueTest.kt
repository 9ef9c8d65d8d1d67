/*
 * Checks that FlagValue's type code follows the argument's kind (boolean 0, long 1, float 2,
 * string 3), that a ByteString comes back as proto, and that reading another kind throws
 * IllegalStateException.
 */
package org.chromium.net.internal

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class FlagValueTest {

    @Test
    fun valueKindDecidesTheType() {
        assertEquals(0, FlagValue(true).type)
        assertEquals(1, FlagValue(5L).type)
        assertEquals(2, FlagValue(0.5f).type)
        assertEquals(3, FlagValue("on").type)
        val bytes = ByteString.copyFromUtf8("raw")
        assertEquals(bytes, FlagValue(bytes as Any).proto)
    }

    @Test(expected = IllegalStateException::class)
    fun readingAsAnotherTypeFails() {
        FlagValue(5L).string
    }
}
