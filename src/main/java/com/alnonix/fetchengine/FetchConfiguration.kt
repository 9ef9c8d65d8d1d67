package com.alnonix.fetchengine

import java.net.URI

/**
 * Limits and network rules of one engine.
 *
 * [allowLocalServer] (off by default) admits plain http to a server on 127.0.0.1, for runs
 * without internet; it can also be turned on with the system property
 * `fetchengine.allowLocalServer=true`.
 */
class FetchConfiguration(
    val maximumItems: Int = 500,
    val maximumConcurrentDownloads: Int = 2,
    val maximumRedirects: Int = 10,
    val maximumFileBytes: Long = 2L * 1024 * 1024 * 1024,
    val maximumMetadataBytes: Long = 8L * 1024 * 1024,
    val inactivityTimeoutMillis: Long = 30_000L,
    val resourceTimeoutMillis: Long = 30 * 60_000L,
    val allowPrivateAddresses: Boolean = false,
    val allowLocalServer: Boolean = java.lang.Boolean.getBoolean("fetchengine.allowLocalServer"),
) {
    init {
        if (maximumItems !in 1..500 || maximumConcurrentDownloads < 1 || maximumRedirects < 0 ||
            maximumFileBytes <= 0 || maximumMetadataBytes <= 0 || inactivityTimeoutMillis <= 0 || resourceTimeoutMillis <= 0
        ) {
            fail(FetchErrorCode.INVALID_CONFIGURATION)
        }
    }

    /** Fails unless [url] is an absolute https URL without user info (or the local server, when allowed). */
    fun admit(url: URI) {
        val scheme = url.scheme?.lowercase()
        if (url.host.isNullOrEmpty() || url.rawUserInfo != null || scheme !in setOf("http", "https")) {
            fail(FetchErrorCode.INVALID_URL)
        }
        if (scheme == "http" && !isLocalServer(url)) fail(FetchErrorCode.INSECURE_URL)
    }

    /** True for http://127.0.0.1 URLs while [allowLocalServer] is on. */
    fun isLocalServer(url: URI): Boolean =
        allowLocalServer && url.scheme.equals("http", ignoreCase = true) && url.host == "127.0.0.1"
}
