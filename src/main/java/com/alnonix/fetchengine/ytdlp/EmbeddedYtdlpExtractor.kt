/*
 * Runs extraction in an embedded Python runtime through Chaquopy and returns the text that the
 * fetch_android module produces. extract checks its input and builds a JSON request. Both extract
 * and runtimeVersions go through invoke, which suspends the caller and queues a Runnable on a
 * shared single-thread executor. That Runnable starts Python on first use, runs the block, checks
 * the size of the answer and resumes the coroutine at most once. A failed start is recorded in the
 * companion flag initializationFailed, so later calls fail at once and do not try to start Python
 * again.
 */
package com.alnonix.fetchengine.ytdlp

import android.content.Context
import com.chaquo.python.Python
import com.chaquo.python.android.AndroidPlatform
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import java.net.URI
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class EmbeddedYtdlpExtractor(context: Context) : YtdlpExtractor {
    private val application = context.applicationContext

    override suspend fun extract(url: URI, maximumItems: Int): String {
        coroutineContext.ensureActive()
        // Accepts 1 to 500 items and an ASCII URL of at most 16,384 bytes; maximumItems of 0 or
        // 501 fails here before any Python work.
        if (maximumItems !in 1..500 || url.toASCIIString().toByteArray(Charsets.UTF_8).size > 16 * 1024) {
            throw YtdlpException(YtdlpError.INVALID_INPUT)
        }
        val requestJson = buildJsonObject {
            put("url", url.toASCIIString())
            put("maximumItems", maximumItems)
        }.toString()
        // The cancellation object is handed to the Python call; invokeOnCancellation calls cancel
        // on it.
        return invoke { python, cancellation ->
            python.getModule("fetch_android").callAttr("extract", requestJson, cancellation).toString()
        }
    }

    suspend fun runtimeVersions(): String = invoke { python, _ ->
        python.getModule("fetch_android").callAttr("versions").toString()
    }

    private suspend fun invoke(
        block: (Python, ExtractionCancellation) -> String
    ): String = suspendCancellableCoroutine { continuation ->
        val cancellation = ExtractionCancellation()
        val work = object : Runnable {
            override fun run() {
                // The task may have waited in the queue, so a caller cancelled in the meantime
                // skips all work.
                if (!continuation.isActive) return
                try {
                    if (initializationFailed) throw YtdlpException(YtdlpError.RUNTIME_INITIALIZATION_FAILED)
                    // The executor has one thread, so two tasks never race to start Python here.
                    if (!Python.isStarted()) {
                        try {
                            Python.start(AndroidPlatform(application))
                        } catch (_: Exception) {
                            initializationFailed = true
                            throw YtdlpException(YtdlpError.RUNTIME_INITIALIZATION_FAILED)
                        }
                    }
                    // Cancellation is checked again because starting Python can take time.
                    if (!continuation.isActive) return
                    val response = block(Python.getInstance(), cancellation)
                    // An empty response and one over 8,388,608 bytes are both reported as
                    // RESPONSE_TOO_LARGE.
                    if (response.isEmpty() || response.toByteArray(Charsets.UTF_8).size > 8 * 1024 * 1024) {
                        throw YtdlpException(YtdlpError.RESPONSE_TOO_LARGE)
                    }
                    if (continuation.isActive) continuation.resume(response)
                } catch (error: Exception) {
                    // FetchException instances pass through unchanged; any other Exception becomes
                    // RUNTIME_FAILURE. The isActive checks stop a second resume.
                    val primary = error as? FetchException ?: YtdlpException(YtdlpError.RUNTIME_FAILURE)
                    if (continuation.isActive) continuation.resumeWithException(primary)
                } catch (_: LinkageError) {
                    initializationFailed = true
                    if (continuation.isActive) continuation.resumeWithException(
                        YtdlpException(YtdlpError.RUNTIME_INITIALIZATION_FAILED)
                    )
                }
            }
        }
        // Drops the task if it is still queued; remove does nothing once the task is running.
        continuation.invokeOnCancellation {
            cancellation.cancel()
            executor.remove(work)
        }
        if (!continuation.isActive) return@suspendCancellableCoroutine
        try {
            executor.execute(work)
            // Handles cancellation that lands between the isActive check and execute.
            if (!continuation.isActive) executor.remove(work)
        } catch (_: RejectedExecutionException) {
            // The queue holds 8 tasks plus 1 running, so a tenth call made while all of these are
            // still pending is rejected with BUSY.
            if (continuation.isActive) continuation.resumeWithException(FetchException(FetchErrorCode.BUSY))
        }
    }

    companion object {
        @Volatile
        private var initializationFailed = false

        /**
         * A single daemon worker keeps Python calls serialized and does not keep the process
         * alive.
         */
        private val executor = ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(8),
            ThreadFactory { runnable ->
                Thread(runnable, "FetchEngine-metadata").apply { isDaemon = true }
            }
        )
    }
}
