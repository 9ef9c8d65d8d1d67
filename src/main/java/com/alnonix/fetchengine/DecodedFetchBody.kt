package com.alnonix.fetchengine

import java.io.FilterInputStream
import java.io.InputStream
import java.util.zip.GZIPInputStream

/**
 * The body of [http] decoded by its Content-Encoding (identity or gzip), failing with
 * [overflowCode] once more than [maximumBytes] arrive on the wire or come out decoded.
 * [encodedBytes] counts the bytes read from the wire.
 */
internal class DecodedFetchBody(
    http: FetchHttpResponse,
    private val maximumBytes: Long,
    private val overflowCode: FetchErrorCode,
) {
    var encodedBytes: Long = 0L
        private set

    private val wire = object : FilterInputStream(http.body) {
        override fun read(): Int = super.read().also { if (it >= 0) counted(1) }

        override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) counted(it) }
    }

    val input: InputStream = when (http.header("Content-Encoding")?.trim()?.lowercase()) {
        null, "", "identity" -> wire
        "gzip", "x-gzip" -> object : FilterInputStream(GZIPInputStream(wire)) {
            private var decoded = 0L

            override fun read(): Int = super.read().also { if (it >= 0) check(1) }

            override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) check(it) }

            private fun check(count: Int) {
                decoded += count
                if (decoded > maximumBytes) fail(overflowCode)
            }
        }
        else -> fail(FetchErrorCode.UNSUPPORTED_MEDIA)
    }

    private fun counted(count: Int) {
        encodedBytes += count
        if (encodedBytes > maximumBytes) fail(overflowCode)
    }
}
