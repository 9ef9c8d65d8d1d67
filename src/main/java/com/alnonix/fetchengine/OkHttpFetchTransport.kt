/*
 * Builds an OkHttp client that sends each request as given and runs it on the IO dispatcher. Host
 * lookups go through a DNS hook. Unless the configuration allows private addresses, that hook
 * fails the whole lookup when any resolved address is local, private or multicast. The companion
 * offers redirect status codes and a same-origin test comparing scheme, host and port.
 * watchCancellation ties a blocking call to coroutine cancellation.
 */
package com.alnonix.fetchengine

import java.io.IOException
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.awaitCancellation
import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.OkHttpClient

class OkHttpFetchTransport(
    internal val configuration: FetchConfiguration = FetchConfiguration(),
) : FetchTransport {
    /**
     * Redirects, retries, cookies, cache and authentication challenges are turned off, so 3xx and
     * 401 responses come back to the caller as they are.
     */
    internal val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .cookieJar(CookieJar.NO_COOKIES)
        .cache(null)
        .authenticator(Authenticator.NONE)
        .proxyAuthenticator(Authenticator.NONE)
        .connectTimeout(configuration.inactivityTimeoutMillis, TimeUnit.MILLISECONDS)
        .readTimeout(configuration.inactivityTimeoutMillis, TimeUnit.MILLISECONDS)
        .callTimeout(configuration.resourceTimeoutMillis, TimeUnit.MILLISECONDS)
        .dns { host ->
            val addresses = Dns.SYSTEM.lookup(host)
            // One private address among several rejects the whole host, and throwing an
            // IOException subclass here makes OkHttp fail the call.
            if (!configuration.allowPrivateAddresses && addresses.any { it.privateAddress() }) {
                throw AddressRejected()
            }
            addresses
        }
        .build()

    override suspend fun <T> execute(
        request: FetchHttpRequest,
        body: suspend (FetchHttpResponse) -> T,
    ): T = withContext(Dispatchers.IO) { fetchWithErrorMapping(request, body) }

    // Besides the InetAddress checks, rejects IPv6 unique-local (fc00::/7),
    // IPv4 0.0.0.0/8 and carrier-grade NAT (100.64.0.0/10).
    internal fun InetAddress.privateAddress(): Boolean =
        isAnyLocalAddress ||
            isLoopbackAddress ||
            isSiteLocalAddress ||
            isLinkLocalAddress ||
            isMulticastAddress ||
            address.let { bytes ->
                if (bytes.size == 16) bytes[0].toInt() and 0xfe == 0xfc
                else (bytes[0].toInt() and 0xff).let { first ->
                    first == 0 || (first == 100 && (bytes[1].toInt() and 0xff) in 64..127)
                }
            }

    internal class AddressRejected : IOException()

    companion object {
        val redirectCodes = setOf(301, 302, 303, 307, 308)

        fun sameOrigin(origin: URI, other: URI): Boolean =
            origin.scheme.equals(other.scheme, ignoreCase = true) &&
                origin.host.equals(other.host, ignoreCase = true) &&
                effectivePort(origin) == effectivePort(other)

        private fun effectivePort(uri: URI): Int = when {
            uri.port != -1 -> uri.port
            uri.scheme.equals("https", ignoreCase = true) -> 443
            else -> 80
        }
    }
}

/** Waits until the coroutine is cancelled, then cancels the blocking [call]. */
internal suspend fun watchCancellation(call: Call): Nothing {
    // awaitCancellation ends only by throwing, so the finally block cancels the call whenever the
    // coroutine is cancelled.
    try {
        awaitCancellation()
    } finally {
        call.cancel()
    }
}
