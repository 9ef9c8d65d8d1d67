package io.github.renrovik.tiffrenderer

import android.os.ParcelFileDescriptor
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** An opened input: a seekable descriptor or an in-memory copy, with its size in bytes. */
public class TiffOpenedSource internal constructor(
    private val pfd: ParcelFileDescriptor?,
    internal val bytes: ByteArray?,
    internal val size: Long,
) {
    internal val fd: Int get() = pfd?.fd ?: -1

    internal fun close() {
        pfd?.close()
    }
}

/**
 * **INTERNAL:** A native document pointer. Calls through [use] run one at a time and fail once
 * the handle is closed; [closeOnce] frees the pointer exactly once.
 */
public class TiffCoreHandle internal constructor(private val pointer: Long) {
    private val lock = Mutex()
    private val closing = OnceFlag()
    private var freed = false

    internal suspend fun <T> use(block: suspend (Long) -> T): T = lock.withLock {
        check(!freed) { "TIFF handle is closed" }
        block(pointer)
    }

    internal suspend fun closeOnce(free: (Long) -> Unit) {
        if (!closing.trySet()) return
        lock.withLock {
            freed = true
            free(pointer)
        }
    }
}

/** JNI shim: hands the [limits] to the native handle. */
internal class TiffCoreBindingLimitsUpdate(
    private val handle: TiffCoreHandle,
    private val limits: TiffLimits,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        handle.use { ptr ->
            rethrowingIOException {
                TiffRendererNative.nativeSetLimits(
                    ptr, limits.maxInputBytes, limits.maxDecodedBytes, limits.maxOutputBytes, limits.maxAllocationBytes,
                )
            }
        }
    }
}
