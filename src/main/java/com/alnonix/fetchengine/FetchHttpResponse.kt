/*
 * Holds the final URL, status, headers and unread body stream; header() matches names
 * case-insensitively and returns the first match or null.
 */
package com.alnonix.fetchengine

import java.io.InputStream
import java.net.URI

class FetchHttpResponse(
    val url: URI,
    val status: Int,
    val headers: Map<String, String>,
    val body: InputStream,
) {
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

    override fun toString(): String = "FetchHttpResponse(status=$status)"
}
