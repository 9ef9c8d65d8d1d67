/*
 * Checks that AppEvent's data property asks its provider on each read until it gets a non-null
 * value, and then keeps that value.
 */
package com.bytedance.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppEventTest {

    /**
     * A minimal subclass that serializes its data as bytes, so that AppEvent can be built in the
     * test.
     */
    private class TestEvent(provider: AppEvent.DataProvider<String>) : AppEvent<String>("id", provider) {
        override fun serialize(): ByteArray = data.toByteArray()
        override fun getCypherType(): Int = 0
    }

    @Test
    fun providerIsAskedUntilItGivesData() {
        // The provider answers null first and "payload" second, and counts its calls.
        val answers = ArrayDeque(listOf(null, "payload"))
        var calls = 0
        val event = TestEvent { calls++; answers.removeFirst() }

        assertNull(event.data)
        assertEquals("payload", event.data)
        assertEquals("payload", event.data)
        // Three reads but only two calls: once a value has come back, later reads do not ask
        // again.
        assertEquals(2, calls)
    }
}
