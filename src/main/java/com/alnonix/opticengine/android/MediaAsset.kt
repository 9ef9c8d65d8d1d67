package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job

internal inline fun <T> storageOperation(block: () -> T): T =
    try {
        block()
    } catch (error: IOException) {
        throw OpticException(OpticErrorCode.STORAGE, error)
    }

internal fun copyBytes(source: File, output: OutputStream, job: Job) {
    source.inputStream().buffered().use { input ->
        val buffer = ByteArray(128 * 1024)
        while (true) {
            // Stop copying as soon as the owning job is cancelled.
            job.ensureActive()
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
        }
    }
}

/**
 * A media file owned by the engine: its [mimeType], pixel [size], [kind] and, for videos,
 * [durationMillis]. The file lives while the asset or any [retain]ed hold on it is open.
 */
class MediaAsset internal constructor(
    private val lease: TempLease,
    val mimeType: String,
    val size: PixelSize,
    val kind: MediaKind,
    val durationMillis: Long,
) : Closeable {
    /** A hold on the asset's file; the file stays until every hold and the asset are closed. */
    inner class Hold internal constructor() : Closeable {
        private val closed = AtomicBoolean(false)
        val file: File get() = lease.file
        internal val directory: File get() = lease.directory

        override fun close() {
            if (closed.compareAndSet(false, true)) release()
        }
    }

    private val holds = AtomicInteger(1)

    fun retain(): Hold {
        while (true) {
            val current = holds.get()
            if (current <= 0) throw OpticException(OpticErrorCode.CLOSED)
            if (holds.compareAndSet(current, current + 1)) return Hold()
        }
    }

    /** Copies the file into [output]; stops when the calling coroutine is cancelled. */
    suspend fun writeTo(output: OutputStream) {
        val job = currentCoroutineContext().job
        retain().use { hold -> storageOperation { copyBytes(hold.file, output, job) } }
    }

    private fun release() {
        if (holds.decrementAndGet() == 0) lease.close()
    }

    private val closed = AtomicBoolean(false)

    override fun close() {
        if (closed.compareAndSet(false, true)) release()
    }
}
