/*
 * Coroutine effect that moves the editor state from export through staging to sharing, or back to
 * editing, writing each EditorState through controller.mutable. The generic error branch reads the
 * STAGING_SHARE stage, which is set after the export returns, to tell a staging failure from an
 * export failure. Each branch logs a MEDIA_EXPORT analytics event with its outcome. The finally
 * block closes the lease and clears videoExport on every exit.
 */
package com.selbelio.OVFEditor.editor

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.media3ExportErrorCode
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.TrimRange
import com.selbelio.OVFEditor.library.LibraryTransfers
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.services.PreparedShare
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.metric
import com.selbelio.OVFEditor.services.reportFailure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Renders the committed edit, stages the rendered file for sharing and, when
 * the share preflight passes, closes the session and moves the editor to the
 * sharing stage. Every failure returns the editor to editing with its own
 * failure state. Video exports run under a lease from
 * [EditorVideoExportService], tracked on the [EditorController] while this
 * job runs.
 */
internal class EditorControllerShareExport(
    private val session: EditorSession,
    private val controller: EditorController,
    private val destination: ShareDestination,
    private val shareOptions: ExportOptions,
    private val videoRange: TrimRange?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The lease gets a CoroutineScope built from this effect's context, so it shares this job
        // and its cancellation.
        val lease = if (session.media.asset.kind == MediaKind.VIDEO) {
            EditorVideoExportService.begin(controller.app, CoroutineScope(scope.coroutineContext))
        } else {
            null
        }
        // Holds the lease for video, or null otherwise, for as long as this job runs.
        controller.videoExport = lease
        try {
            // use closes the exported asset when the block ends, after staging and preflight,
            // whether they finish or throw.
            controller.exportForShare(session, destination, shareOptions, videoRange).use { asset ->
                controller.mutable.update { it.copy(stage = EditorStage.STAGING_SHARE) }
                val media = LibraryTransfers.stageEditorShare(controller.app, asset)
                // Preflight runs after staging, and a null result means the share can go ahead.
                val failure = controller.sharePreflight(controller.app, destination)
                if (failure == null) {
                    OVFAnalytics.log(
                        OVFAnalytics.Event.MEDIA_EXPORT,
                        OVFAnalytics.Outcome.SUCCEEDED,
                        source = OVFAnalytics.Source.EDITOR,
                        destination = destination.metric,
                    )
                    // Only success closes the session; every failure keeps it in the new
                    // EditorState so that editing can go on.
                    session.close()
                    // Replaces the whole state, so no earlier error or retry fields carry over.
                    controller.mutable.value = EditorState(
                        EditorStage.SHARING,
                        share = PreparedShare(media, destination),
                    )
                } else {
                    OVFAnalytics.log(
                        OVFAnalytics.Event.MEDIA_EXPORT,
                        OVFAnalytics.Outcome.FAILED,
                        source = OVFAnalytics.Source.EDITOR,
                        destination = destination.metric,
                        stage = OVFAnalytics.Stage.PREFLIGHT,
                    )
                    // The staged copy will not be shared, so drop it.
                    media.discardUnsent()
                    // No retry destination is set here, because the export itself worked and only
                    // the preflight failed.
                    controller.mutable.value = EditorState(
                        EditorStage.EDITING,
                        session = session,
                        shareFailure = failure,
                    )
                }
            }
        } catch (cancellation: CancellationException) {
            // Caught before the generic Exception branch, so cancellation is never reported as a
            // failure there.
            OVFAnalytics.log(
                OVFAnalytics.Event.MEDIA_EXPORT,
                OVFAnalytics.Outcome.CANCELLED,
                source = OVFAnalytics.Source.EDITOR,
                destination = destination.metric,
            )
            // Only restore the editor if this session is still the current one.
            if (controller.state.value.session === session) {
                controller.mutable.value = if (lease?.interrupted == true) {
                    // The export lease was interrupted: offer a retry of the export.
                    EditorState(
                        EditorStage.EDITING,
                        session = session,
                        retryDestination = destination,
                        exportError = OpticErrorCode.EXPORT_FAILED,
                        exportRange = videoRange,
                    )
                } else {
                    // A plain cancellation returns to editing without any error or retry fields.
                    EditorState(EditorStage.EDITING, session = session)
                }
            }
            // Rethrown so that the coroutine still ends as cancelled after the state is restored.
            throw cancellation
        } catch (exceeded: EditorController.ShareLimitExceeded) {
            OVFAnalytics.log(
                OVFAnalytics.Event.MEDIA_EXPORT,
                OVFAnalytics.Outcome.FAILED,
                source = OVFAnalytics.Source.EDITOR,
                destination = destination.metric,
                stage = OVFAnalytics.Stage.ENCODE,
            )
            // Limit breaches show MEDIA_LIMITS and, unlike other encode failures, offer no retry.
            controller.mutable.value = EditorState(
                EditorStage.EDITING,
                session = session,
                shareFailure = ShareFailure.MEDIA_LIMITS,
            )
        } catch (error: Exception) {
            OVFAnalytics.log(
                OVFAnalytics.Event.MEDIA_EXPORT,
                OVFAnalytics.Outcome.FAILED,
                source = OVFAnalytics.Source.EDITOR,
                destination = destination.metric,
                stage = OVFAnalytics.Stage.ENCODE,
            )
            // STAGING_SHARE is set only after the export returns, so a throw from staging or
            // preflight counts as a preparation failure, not an export one.
            if (controller.state.value.stage == EditorStage.STAGING_SHARE) {
                // Staging failed after the export finished.
                reportFailure("editor_share_prepare", 0)
                controller.mutable.value = EditorState(
                    EditorStage.EDITING,
                    session = session,
                    shareFailure = ShareFailure.PREPARATION,
                )
            } else {
                // Unknown failures are treated as export failures.
                val opticError = error as? OpticException
                // An exception that is not an OpticException is reported as EXPORT_FAILED by
                // ordinal, with no media3 code.
                val code = opticError?.code ?: OpticErrorCode.EXPORT_FAILED
                reportFailure("editor_export", code.ordinal, opticError?.media3ExportErrorCode())
                controller.mutable.value = EditorState(
                    EditorStage.EDITING,
                    session = session,
                    retryDestination = destination,
                    exportError = code,
                    exportRange = videoRange,
                )
            }
        } finally {
            lease?.close()
            controller.videoExport = null
        }
    }
}
