package com.alnonix.fetchengine

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress

/** A plain http server on 127.0.0.1 answering each path with a status, headers and a body. */
class LocalServer : Closeable {
    class Answer(val status: Int, val body: ByteArray = ByteArray(0), val headers: Map<String, String> = emptyMap())

    val answers = mutableMapOf<String, Answer>()
    val requests = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, and url reads the bound port back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(requests) { requests += "${exchange.requestMethod} $path" }
            val answer = answers[path] ?: Answer(404)
            answer.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            val head = exchange.requestMethod == "HEAD"
            // A length of -1 sends no body, used for HEAD and for empty bodies. An unknown path
            // gets 404 with no body.
            exchange.sendResponseHeaders(answer.status, if (head || answer.body.isEmpty()) -1 else answer.body.size.toLong())
            if (!head) exchange.responseBody.write(answer.body)
            exchange.close()
        }
        server.start()
    }

    fun url(path: String): String = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}
