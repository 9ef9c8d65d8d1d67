package com.alnonix.fetchengine

import java.io.ByteArrayInputStream
import java.net.URI

/** Answers requests from a table keyed by URL, as the platform hosts would, without sockets. */
class FakeTransport(private val answers: Map<String, Triple<Int, Map<String, String>, String>>) : FetchTransport {
    val requests = mutableListOf<String>()

    override suspend fun <T> execute(request: FetchHttpRequest, consume: suspend (FetchHttpResponse) -> T): T {
        val url = request.resource.url.toString()
        requests += "${request.method} $url"
        val (status, headers, body) = answers[url] ?: Triple(404, emptyMap(), "")
        val bytes = body.toByteArray()
        return consume(FetchHttpResponse(URI(url), status, headers + ("Content-Length" to bytes.size.toString()), ByteArrayInputStream(bytes)))
    }
}
