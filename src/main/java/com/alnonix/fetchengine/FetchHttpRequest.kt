/*
 * Describes one GET or HEAD download of a media resource, with a redirect policy and optional
 * timeouts; construction fails for any other method.
 */
package com.alnonix.fetchengine

import java.net.URI

class FetchHttpRequest(
    val resource: MediaResource,
    val method: String = "GET",
    val followRedirects: Boolean = true,
    val admitRedirect: (URI) -> Boolean = { true },
    val inactivityTimeoutMillis: Long? = null,
    val resourceTimeoutMillis: Long? = null,
) {
    init {
        require(method in setOf("GET", "HEAD"))
    }

    override fun toString(): String = "FetchHttpRequest($method)"
}
