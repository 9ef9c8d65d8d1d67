/*
 * Opens a native handle on the given dispatcher and wraps it in a TiffCoreHandle; on any failure
 * after a nonzero pointer was obtained, the pointer is freed on that dispatcher before the error
 * is rethrown.
 */
package io.github.renrovik.tiffrenderer

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun acquireTiffHandle(
    dispatcher: CoroutineDispatcher,
    open: () -> Long,
    free: (Long) -> Unit,
): TiffCoreHandle {
    var pointer = 0L
    return try {
        withContext(dispatcher) {
            pointer = open()
            check(pointer != 0L) { "Native open returned a null handle" }
            TiffCoreHandle(pointer)
        }
    } catch (t: Throwable) {
        // Release a handle that was opened before the failure, even if the caller was cancelled.
        if (pointer != 0L) {
            try {
                withContext(NonCancellable) {
                    withContext(dispatcher) { free(pointer) }
                }
            } catch (cleanupFailure: Throwable) {
                // A failing free never hides the original error; it is attached as suppressed.
                t.addSuppressed(cleanupFailure)
            }
        }
        throw t
    }
}
