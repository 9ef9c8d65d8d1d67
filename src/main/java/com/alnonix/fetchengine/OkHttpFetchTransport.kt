package com.alnonix.fetchengine

import java.io.IOException
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Authenticator
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpFetchTransport(
    private val configuration: FetchConfiguration = FetchConfiguration(),
) : FetchTransport {
    private val client = OkHttpClient.Builder()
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
            if (!configuration.allowPrivateAddresses && addresses.any { it.privateAddress() }) {
                throw AddressRejected()
            }
            addresses
        }
        .build()

    override suspend fun <T> execute(
        request: FetchHttpRequest,
        body: suspend (FetchHttpResponse) -> T,
    ): T = withContext(Dispatchers.IO) {
        val call = client.newCall(
            Request.Builder()
                .url(request.url.toString())
                .get()
                .header("Accept", request.acceptHeader)
                .header("Accept-Encoding", "identity")
                .header("User-Agent", request.userAgent)
                .build(),
        )
        coroutineScope {
            // Cancels the blocking call once the surrounding coroutine is cancelled.
            val cancellation = launch {
                try {
                    awaitCancellation()
                } finally {
                    call.cancel()
                }
            }
            try {
                call.execute().use { response ->
                    body(object : FetchHttpResponse {
                        override val statusCode = response.code
                        override val contentLength = response.body.contentLength()
                        override val contentType = response.body.contentType()?.toString()
                        override val location = response.header("Location")

                        override fun byteStream() = response.body.byteStream()
                    })
                }
            } finally {
                cancellation.cancel()
            }
        }
    }

    // Besides the InetAddress checks, rejects IPv6 unique-local (fc00::/7),
    // IPv4 0.0.0.0/8 and carrier-grade NAT (100.64.0.0/10).
    private fun InetAddress.privateAddress(): Boolean =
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

    private class AddressRejected : IOException()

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
