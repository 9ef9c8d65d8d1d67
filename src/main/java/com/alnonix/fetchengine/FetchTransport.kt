package com.alnonix.fetchengine

interface FetchTransport {
    /**
     * Runs the request and returns whatever consume produces from the response.
     */
    suspend fun <T> execute(request: FetchHttpRequest, consume: suspend (FetchHttpResponse) -> T): T
}
