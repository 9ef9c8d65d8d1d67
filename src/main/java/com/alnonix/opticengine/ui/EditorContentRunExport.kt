/*
 * Runs one export through the session and hands the asset to the export callback held in the State
 * at that moment. Failures become an error code in failureDelegate. The result variable holds the
 * asset only between export returning and the callback returning, so the finally block closes it
 * only when the callback threw.
 */
package com.alnonix.opticengine.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.MediaAsset
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

internal class EditorContentRunExport(
    private val session: EditorSession,
    private val options: ExportOptions,
    private val latestOnExportDelegate: State<(MediaAsset) -> Unit>,
    private val failureDelegate: MutableState<OpticErrorCode?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var result: MediaAsset? = null
        try {
            val asset = session.export(options)
            result = asset
            latestOnExportDelegate.value.invoke(asset)
            // The export callback now owns the asset, so it is not closed here.
            result = null
        } catch (e: CancellationException) {
            // Cancellation is not reported as a failure.
        } catch (err: OpticException) {
            // OpticException is caught before the general Exception, so its own code is kept and
            // not replaced by EXPORT_FAILED.
            failureDelegate.value = err.code
        } catch (e: Exception) {
            // Example: the callback throws IllegalStateException, the code becomes EXPORT_FAILED,
            // and finally closes the asset.
            failureDelegate.value = OpticErrorCode.EXPORT_FAILED
        } finally {
            result?.close()
        }
    }
}
