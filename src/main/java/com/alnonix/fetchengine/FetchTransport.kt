/*
 * Declares the pluggable HTTP transport and the helpers around it. `metadata` runs a request
 * through a transport, buffers a bounded body, and turns failures into `FetchException` codes,
 * using `normalizedNetworkError` for I/O failures. `checkHttpStatus` maps non-2xx statuses to
 * error codes and attaches a delay from `parseRetryAfter`. `validateHeaders` screens
 * caller-supplied request headers before use.
 */
package com.alnonix.fetchengine

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

interface FetchTransport {
    /**
     * The response passed to `consume` is only used inside that call, and its result becomes the
     * return value of `execute`.
     */
    suspend fun <T> execute(request: FetchHttpRequest, consume: suspend (FetchHttpResponse) -> T): T
}

/**
 * TLS failures get their own code. Every other I/O error becomes NETWORK, flagged as a network
 * error only for the listed connection-level exception types.
 */
internal fun normalizedNetworkError(error: IOException): FetchException {
    if (error is SSLException) return FetchException(FetchErrorCode.TLS)
    val isNetwork = error is SocketTimeoutException || error is UnknownHostException ||
        error is ConnectException || error is NoRouteToHostException ||
        error is SocketException || error is EOFException || error is InterruptedIOException
    return FetchException(
        errorCode = FetchErrorCode.NETWORK,
        isNetworkError = isNetwork && error !is ProtocolException,
    )
}

suspend fun FetchTransport.metadata(
    request: FetchHttpRequest,
    maximumBytes: Long,
): MetadataResponse {
    return try {
        currentCoroutineContext().ensureActive()
        val response = execute(request) { http ->
            val out = ByteArrayOutputStream()
            // A body is read only for a non-HEAD request answered with 200; other responses yield
            // empty bytes.
            val declared = if (request.method != "HEAD" && http.status == 200) {
                http.header("Content-Length")?.toLongOrNull()
            } else {
                null
            }
            // A declared oversize length fails before any body is read, while a missing or
            // unparsable length skips this check.
            if ((declared ?: 0L) > maximumBytes) fail(FetchErrorCode.METADATA_TOO_LARGE)
            if (request.method != "HEAD" && http.status == 200) {
                val body = DecodedFetchBody(http, maximumBytes, FetchErrorCode.METADATA_TOO_LARGE)
                body.input.use { input ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read == -1) break
                        // The bound is checked before each write. With `maximumBytes` = 1000, 900
                        // bytes buffered and a 200-byte read, 1100 > 1000 fails with
                        // METADATA_TOO_LARGE.
                        if (out.size().toLong() + read > maximumBytes) {
                            fail(FetchErrorCode.METADATA_TOO_LARGE)
                        }
                        out.write(buffer, 0, read)
                    }
                    // The declared length counts encoded (wire) bytes, not decoded output.
                    if (declared != null && declared != body.encodedBytes) {
                        fail(FetchErrorCode.INCOMPLETE_FILE)
                    }
                }
            }
            MetadataResponse(http.url, http.status, http.headers, out.toByteArray())
        }
        currentCoroutineContext().ensureActive()
        response
    } catch (error: Exception) {
        // Checking cancellation first lets a cancelled coroutine rethrow its cancellation instead
        // of a mapped fetch error.
        currentCoroutineContext().ensureActive()
        if (error is CancellationException) throw error
        when (error) {
            is FetchException -> throw error
            is IOException -> throw normalizedNetworkError(error)
            else -> fail(FetchErrorCode.EXTRACTION_FAILED)
        }
    }
}

fun checkHttpStatus(status: Int, retryAfter: String? = null) {
    // Any 2xx passes. `retryAfter` is parsed for every other status, not only 429.
    if (status in 200..299) return
    throw FetchException(
        errorCode = when (status) {
            410 -> FetchErrorCode.ITEM_UNAVAILABLE
            401, 403 -> FetchErrorCode.ACCESS_RESTRICTED
            404 -> FetchErrorCode.ITEM_UNAVAILABLE
            429 -> FetchErrorCode.RATE_LIMITED
            else -> FetchErrorCode.HTTP
        },
        statusCode = status,
        retryAfterMillis = parseRetryAfter(retryAfter),
    )
}

fun parseRetryAfter(value: String?, nowMillis: Long = System.currentTimeMillis()): Long? {
    val raw = value?.trim() ?: return null
    if (raw.isEmpty()) return null
    // An all-digit value is a delay in seconds, so "120" gives 120000 ms. A digit string too long
    // for `Long` gives `Long.MAX_VALUE`.
    if (raw.all { it in '0'..'9' }) {
        // Delay in seconds; saturate instead of overflowing when converting to millis.
        val seconds = raw.toLongOrNull() ?: return Long.MAX_VALUE
        return if (seconds > Long.MAX_VALUE / 1_000) Long.MAX_VALUE else seconds * 1_000
    }
    // Anything else must be one of three GMT date forms, capped at 128 characters.
    if (raw.length > 128) return null
    val formats = listOf(
        "EEE, dd MMM yyyy HH:mm:ss 'GMT'",
        "EEEE, dd-MMM-yy HH:mm:ss 'GMT'",
        "EEE MMM d HH:mm:ss yyyy",
    )
    for (format in formats) {
        val parser = SimpleDateFormat(format, Locale.US).apply {
            isLenient = false
            timeZone = TimeZone.getTimeZone("GMT")
        }
        val position = ParsePosition(0)
        val instant = parser.parse(raw, position)
        // The whole string must be consumed. A date in the past gives 0 rather than a negative
        // delay.
        if (instant != null && position.index == raw.length) {
            return (instant.time - nowMillis).coerceAtLeast(0L)
        }
    }
    return null
}

internal fun validateHeaders(headers: Map<String, String>) {
    val seen = LinkedHashSet<String>()
    val reserved = setOf("host", "content-length", "transfer-encoding", "range", "connection", "accept-encoding")
    // Names must consist only of HTTP token characters. Values may not contain control characters,
    // so CR or LF cannot split a header.
    val token = Regex("[!#\$%&'*+.^_`|~0-9a-zA-Z-]+")
    for ((name, value) in headers) {
        if (!token.matches(name) || value.any(Char::isISOControl)) fail(FetchErrorCode.INVALID_HEADERS)
        val lower = name.lowercase(Locale.ROOT)
        // Reserved and duplicate names are matched case-insensitively, so `Accept` followed by
        // `accept` fails on the second.
        if (lower in reserved || !seen.add(lower)) fail(FetchErrorCode.INVALID_HEADERS)
    }
}
