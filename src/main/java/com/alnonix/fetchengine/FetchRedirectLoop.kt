/*
 * Runs one HTTP fetch through OkHttp, following redirects by hand and passing the first
 * non-redirect response to the caller's consume function. Before each hop runs, the URL is
 * admitted, checked against those already visited, built with validated headers, and refused if
 * its host is a literal private IP address. Per-request timeouts are capped by the transport's
 * configured values. Between hops the headers are narrowed: a cross-origin hop keeps only three
 * headers, and the Referer survives only while the referer permits both ends of each hop.
 */
package com.alnonix.fetchengine

import java.net.InetAddress
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun <T> CoroutineScope.fetchRedirectLoop(
    transport: OkHttpFetchTransport,
    fetchRequest: FetchHttpRequest,
    consume: suspend (FetchHttpResponse) -> T,
): T {
    var currentURL = fetchRequest.resource.url
    var currentHeaders = fetchRequest.resource.headers.toMutableMap()
    var referer: RedirectReferer? = fetchRequest.resource.redirectReferer
    val visited = mutableSetOf<URI>()
    // This runs maximumRedirects + 1 times. With a limit of 3, redirect goes 0..3, which covers
    // the first request plus three followed hops.
    for (redirect in 0..transport.configuration.maximumRedirects) {
        ensureActive()
        transport.configuration.admit(currentURL)
        // A URL already seen in this chain means a loop, so it is reported as the redirect limit
        // instead of being fetched again.
        if (!visited.add(currentURL)) fail(FetchErrorCode.REDIRECT_LIMIT)
        val builder = try {
            Request.Builder()
                .url(currentURL.toASCIIString())
                .method(fetchRequest.method, null)
        } catch (_: IllegalArgumentException) {
            fail(FetchErrorCode.INVALID_URL)
        }
        validateHeaders(currentHeaders)
        currentHeaders.forEach {
            try {
                builder.header(it.key, it.value)
            } catch (_: IllegalArgumentException) {
                fail(FetchErrorCode.INVALID_HEADERS)
            }
        }
        // These headers are set after the caller's headers, so they replace any caller value for
        // Accept-Encoding or Range.
        builder.header("Accept-Encoding", "identity")
        if (fetchRequest.resource.fullRange) builder.header("Range", "bytes=0-")
        val request = builder.build()
        val host = request.url.host
        // Only hosts written as IP literals (any ':' or only digits and dots) are checked here,
        // and getByName parses such a literal without a DNS lookup.
        if (!transport.configuration.allowPrivateAddresses && !transport.configuration.isLocalServer(currentURL) &&
            (host.contains(':') || host.matches(Regex("""[0-9.]+""")))
        ) {
            val address = InetAddress.getByName(host)
            if (with(transport) { address.privateAddress() }) fail(FetchErrorCode.DISALLOWED_URL)
        }
        // With no per-request timeouts, the shared client is reused. Otherwise the derived client
        // uses the smaller value: a request inactivity of 5000 against a configured 30000 sets
        // connect and read to 5000.
        val client: OkHttpClient =
            if (fetchRequest.inactivityTimeoutMillis == null && fetchRequest.resourceTimeoutMillis == null) {
                transport.client
            } else {
                val clientBuilder = transport.client.newBuilder()
                fetchRequest.inactivityTimeoutMillis?.let { inactivity ->
                    clientBuilder.connectTimeout(
                        minOf(inactivity, transport.configuration.inactivityTimeoutMillis),
                        TimeUnit.MILLISECONDS,
                    )
                    clientBuilder.readTimeout(
                        minOf(inactivity, transport.configuration.inactivityTimeoutMillis),
                        TimeUnit.MILLISECONDS,
                    )
                }
                fetchRequest.resourceTimeoutMillis?.let { resource ->
                    clientBuilder.callTimeout(
                        minOf(resource, transport.configuration.resourceTimeoutMillis),
                        TimeUnit.MILLISECONDS,
                    )
                }
                clientBuilder.build()
            }
        val call = client.newCall(request)
        // Cancels the blocking call when the surrounding coroutine is cancelled.
        val watchdog = async(start = CoroutineStart.UNDISPATCHED) { watchCancellation(call) }
        try {
            call.execute().use { response ->
                ensureActive()
                if (!fetchRequest.followRedirects || response.code !in OkHttpFetchTransport.redirectCodes) {
                    // use closes the response as soon as consume returns, so consume has to finish
                    // reading the body stream before it returns.
                    return consume(
                        FetchHttpResponse(
                            currentURL,
                            response.code,
                            response.headers.names().associateWith { response.header(it).orEmpty() },
                            response.body.byteStream(),
                        ),
                    )
                }
                // A redirect on the last iteration would be one hop past the allowed count.
                if (redirect == transport.configuration.maximumRedirects) fail(FetchErrorCode.REDIRECT_LIMIT)
                val target = try {
                    currentURL.resolve(response.header("Location") ?: fail(FetchErrorCode.INVALID_METADATA))
                } catch (_: IllegalArgumentException) {
                    fail(FetchErrorCode.INVALID_URL)
                }
                transport.configuration.admit(target)
                // A hop from https to any other scheme is refused.
                if (currentURL.scheme.equals("https", true) && !target.scheme.equals("https", true)) {
                    fail(FetchErrorCode.INSECURE_URL)
                }
                if (!fetchRequest.admitRedirect(target)) fail(FetchErrorCode.DISALLOWED_URL)
                // A cross-origin hop drops every header except user-agent, accept and
                // accept-language, so custom headers do not carry over to another origin.
                if (!OkHttpFetchTransport.sameOrigin(currentURL, target)) {
                    currentHeaders = currentHeaders.filterKeys {
                        it.lowercase() in setOf("user-agent", "accept", "accept-language")
                    }.toMutableMap()
                }
                val redirectReferer = referer
                // Once any hop fails this check, referer becomes null, and it stays null for every
                // later hop.
                if (redirectReferer != null && redirectReferer.permits(currentURL) && redirectReferer.permits(target)) {
                    currentHeaders = currentHeaders.filterKeys {
                        !it.equals("Referer", ignoreCase = true)
                    }.toMutableMap().also { it["Referer"] = redirectReferer.origin.toASCIIString() }
                } else {
                    referer = null
                }
                currentURL = target
            }
        } finally {
            watchdog.cancel()
        }
    }
    fail(FetchErrorCode.REDIRECT_LIMIT)
}
