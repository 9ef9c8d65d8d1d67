/*
 * Checks the Wire-generated app-open metrics messages. A fully filled open event must survive
 * encode and decode, including its nested base event and its toString form. A hand-written message
 * carrying a source-type number the enum does not declare must decode to a null field. Re-encoding
 * it must give back the same bytes.
 */
package com.belrorix.corekit.metrics.models

import com.squareup.wire.ProtoWriter
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class KitAppMetricsTest {

    /**
     * A shared base event is nested inside the open event.
     */
    private val event = KitAppApplicationEvent.Builder()
        .kit_app_id("app")
        .oauth_client_id("client")
        .first_open_since_install(true)
        .build()

    @Test
    fun openEventRoundTripsThroughTheWireAdapter() {
        val open = KitAppApplicationOpen.Builder()
            .kit_application_base_event(event)
            .kit_app_open_ts(1_700_000_000_000L)
            .deep_link_url("https://example.org/link")
            .deep_link_source_type(KitDeepLinkSourceType.KIT_APP_OPEN_INVITE_GAME)
            .build()

        // A round trip through the generated ADAPTER: encode to bytes, then decode them.
        val decoded = KitAppApplicationOpen.ADAPTER.decode(KitAppApplicationOpen.ADAPTER.encode(open))

        // Wire messages compare by value, so equality covers every field, including the nested
        // event.
        assertEquals(open, decoded)
        assertEquals("client", decoded.kit_application_base_event.oauth_client_id)
        // toString lists the nested event first and prints the enum by its name at the end.
        assertTrue(decoded.toString().startsWith("KitAppApplicationOpen{kit_application_base_event=KitAppApplicationEvent{kit_app_id=app"))
        assertTrue(decoded.toString().endsWith("deep_link_source_type=KIT_APP_OPEN_INVITE_GAME}"))
    }

    @Test
    fun unknownDeepLinkSourceIsKeptAsUnknownField() {
        val buffer = Buffer()
        ProtoWriter(buffer).apply {
            // Builds a message by hand that holds only field 4 as a varint of 9. Field 4 is
            // expected to be deep_link_source_type, and 9 a number its enum does not declare.
            writeTag(4, com.squareup.wire.FieldEncoding.VARINT)
            writeVarint32(9)
        }
        val bytes = buffer.readByteArray()

        val decoded = KitAppApplicationOpen.ADAPTER.decode(bytes)

        // The unknown number does not become an enum value, so the typed field stays null.
        assertNull(decoded.deep_link_source_type)
        // The raw field is kept as an unknown field, so re-encoding gives the same bytes.
        assertArrayEquals(bytes, KitAppApplicationOpen.ADAPTER.encode(decoded))
    }
}
