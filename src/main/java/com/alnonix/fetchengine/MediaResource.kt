package com.alnonix.fetchengine

import java.net.URI

/** Secret-bearing resource definition; never display its URL, headers, or query values. */
class MediaResource(
    val url: URI,
    headers: Map<String, String> = emptyMap(),
    val fullRange: Boolean = false,
    val redirectReferer: RedirectReferer? = null
) {
    val headers: Map<String, String> = headers.toMap()
    override fun toString() = "MediaResource(redacted)"
}
