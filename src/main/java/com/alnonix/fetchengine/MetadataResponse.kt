/*
 * Holds a metadata request's URL, status, headers and body, and toString reports only status and
 * body size.
 */
package com.alnonix.fetchengine

import java.net.URI

/** Response to a metadata request. */
class MetadataResponse(
    val url: URI,
    val status: Int,
    val headers: Map<String, String>,
    val bytes: ByteArray
) {
    /**
     * Ignores case and returns the first match in the map's iteration order, or null.
     */
    fun header(name: String): String? = headers.entries.firstOrNull {
        it.key.equals(name, ignoreCase = true)
    }?.value
    override fun toString() = "MetadataResponse(status=$status, bytes=${bytes.size})"
}
