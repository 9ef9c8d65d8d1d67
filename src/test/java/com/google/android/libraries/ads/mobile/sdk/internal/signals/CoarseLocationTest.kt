/*
 * Checks that Gson writes CoarseLocation with short JSON keys, and that reading the JSON back
 * gives an equal object.
 */
package com.google.android.libraries.ads.mobile.sdk.internal.signals

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class CoarseLocationTest {

    @Test
    fun serializesUnderItsShortSignalNames() {
        val gson = Gson()
        // All four fields are set, so each key appears in the output.
        val location = CoarseLocation(latitude = 48.1, longitude = 11.5, timestamp = 1000L, radius = 2.5f)

        val json = gson.toJson(location)

        // The keys follow the field order: latitude, longitude, timestamp, radius.
        assertEquals("""{"cllt":48.1,"cllg":11.5,"clts":1000,"clrd":2.5}""", json)
        assertEquals(location, gson.fromJson(json, CoarseLocation::class.java))
    }
}
