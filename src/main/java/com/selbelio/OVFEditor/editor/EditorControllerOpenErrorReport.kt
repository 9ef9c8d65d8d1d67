/*
 * Effect that reports an open error once, first trying to refine the failure's input from the
 * content type the resolver declares for the uri. The lookup runs on the IO dispatcher in the
 * controller's scope. The report goes out in finally, whether the lookup succeeds, fails or times
 * out, or this effect is cancelled.
 */
package com.selbelio.OVFEditor.editor

import android.net.Uri
import com.selbelio.OVFEditor.services.EditorOpenFailure
import com.selbelio.OVFEditor.services.reportEditorOpenErrorShown
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

internal class EditorControllerOpenErrorReport(
    private val pending: EditorController.PendingOpenError,
    private val controller: EditorController,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        var input = pending.failure.input
        val lookup: Deferred<EditorOpenFailure.Input?> = controller.scope.async(Dispatchers.IO) {
            try {
                EditorOpenFailure.Input.declared(controller.app.contentResolver.getType(uri))
            } catch (e: CancellationException) {
                throw e
            } catch (_: RuntimeException) {
                null
            }
        }
        try {
            // Waits at most one second for the declared type before reporting.
            withTimeoutOrNull(1_000L) { lookup.await() }?.let {
                // A declared input replaces the pending one, keeping the old kind when it declares
                // none.
                input = it.copy(kind = it.kind ?: input.kind)
            }
        } finally {
            lookup.cancel()
            reportEditorOpenErrorShown(pending.failure.copy(input = input))
        }
    }
}
