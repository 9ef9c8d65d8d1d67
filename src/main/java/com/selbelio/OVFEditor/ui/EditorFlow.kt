/*
 * Composes the editor screen from one EditorState snapshot and sends every user action back to
 * EditorController through method references. Whether a session exists decides if OpticEditor is
 * shown and if the activity is drawn edge to edge. A DisposableEffect keyed on context and session
 * passes the system bars to disposeEditorSession whenever either key changes or the flow leaves
 * composition. Separately, state.stage picks one overlay: preparation progress, picture selection,
 * the input-failure dialog, pickers, a delayed staging dialog or the share handoff. Share and
 * export failure dialogs are layered over the editor only while a session exists.
 */
package com.selbelio.OVFEditor.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.withResumed
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.ui.OpticEditor
import com.alnonix.opticengine.ui.opticErrorMessage
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.editor.EditorController
import com.selbelio.OVFEditor.editor.EditorStage
import com.selbelio.OVFEditor.editor.EditorState
import com.selbelio.OVFEditor.editor.OVFEditorConfiguration
import kotlinx.coroutines.delay
import com.alnonix.opticengine.ui.R as OpticR

/** Returns the nearest hosting activity when the platform context chain exposes one. */
internal fun Context.activity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.takeIf { it !== this }?.activity()
    else -> null
}

/** Renders the editor with the dialogs and pickers of the current editor stage. */
@Composable
internal fun EditorFlow(
    controller: EditorController,
    state: EditorState,
    preparingOnHome: Boolean,
) {
    val context = LocalContext.current
    val session = state.session
    // Keying on session reruns the effect on each session change, so the previous run's onDispose
    // always runs before the new one enables edge-to-edge.
    DisposableEffect(context, session) {
        // The safe cast yields null for an activity that is not a ComponentActivity; edge-to-edge
        // is then skipped, but disposal still runs with a null activity.
        val activity = context.activity() as? ComponentActivity
        if (session != null && activity != null) {
            // Draw the editor edge to edge behind transparent system bars.
            activity.enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
                navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            )
        }
        // The session and activity captured by this run are passed, so a change from session A to
        // null disposes with A, not with null.
        onDispose { disposeEditorSession(session, activity) }
    }
    session?.let { activeSession ->
        OpticEditor(
            session = activeSession,
            onClose = controller::closeEditor,
            onReleaseAutomaticThumbnail = { it.close() },
            colors = OVFEditorConfiguration.style(context),
            onShare = controller::requestShare,
        )
        // Share and export failures are checked independently, so both dialogs can be composed at
        // once; both dismiss through clearSharingError.
        state.shareFailure?.let { ShareFailureDialog(it, controller::clearSharingError) }
        state.exportError?.let { failure ->
            AlertDialog(
                onDismissRequest = controller::clearSharingError,
                confirmButton = {
                    TextButton(onClick = if (failure == OpticErrorCode.UNSUPPORTED_EXPORT_SIZE) {
                        // Only UNSUPPORTED_EXPORT_SIZE leads to a smaller export. This branch and
                        // the label choice below must test the same code, or the button text would
                        // not match its action.
                        controller::reviewForSmallerExport
                    } else {
                        controller::retryRender
                    }) { Text(stringResource(when (failure) {
                        OpticErrorCode.UNSUPPORTED_EXPORT_SIZE -> OpticR.string.optic_export_smaller
                        else -> R.string.retry
                    })) }
                },
                dismissButton = {
                    TextButton(onClick = controller::dismissExportError) { Text(stringResource(android.R.string.cancel)) }
                },
                title = { Text(stringResource(R.string.failed)) },
                text = { Text(opticErrorMessage(failure)) },
            )
        }
    }
    when (state.stage) {
        // Within PREPARING, a non-null picture list takes priority over any progress display.
        EditorStage.PREPARING -> when {
            state.pictures != null -> PictureSelection(
                state.pictures,
                controller::selectPicture,
            )
            // When preparation runs from the home screen, no dialog is shown; only the back
            // gesture is taken over, to cancel.
            preparingOnHome -> BackHandler(onBack = controller::cancelPreparation)
            else -> {
                // An importPercent of 40 draws the bar at 0.4; a null percent gives an
                // indeterminate bar.
                AlertDialog(
                    onDismissRequest = controller::cancelPreparation,
                    confirmButton = {
                        TextButton(onClick = controller::cancelPreparation) {
                            Text(stringResource(android.R.string.cancel))
                        }
                    },
                    title = { Text(stringResource(R.string.preparing)) },
                    text = {
                        state.importPercent?.let { percent ->
                            LinearProgressIndicator(
                                progress = { percent / 100F },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        } ?: LinearProgressIndicator(Modifier.fillMaxWidth())
                    },
                )
            }
        }
        EditorStage.FAILED -> {
            AlertDialog(
                onDismissRequest = controller::dismissInputError,
                confirmButton = {
                    TextButton(onClick = controller::dismissInputError) {
                        Text(stringResource(android.R.string.ok))
                    }
                },
                title = { Text(stringResource(R.string.failed)) },
                text = {
                    state.inputError?.let { Text(opticErrorMessage(it)) }
                    val lifecycle = LocalLifecycleOwner.current.lifecycle
                    LaunchedEffect(controller, lifecycle) {
                        // The effect lives inside the dialog's text slot, so it starts only while
                        // that slot is composed. It is cancelled when the dialog leaves, and
                        // restarts if the controller or lifecycle changes.
                        collectEditorEvents(lifecycle, controller)
                    }
                },
            )
        }
        // If parts is null in this stage, nothing is drawn for it.
        EditorStage.CHOOSING_PART -> state.parts?.let { parts ->
            VideoPartPicker(
                parts = parts,
                onPart = controller::sharePart,
                onTrim = controller::trimManually,
                onCancel = controller::cancelDestination,
            )
        }
        EditorStage.CHOOSING_SHARE -> ShareDestinations(
            onChoose = controller::shareTo,
            onCancel = controller::cancelDestination,
        )
        EditorStage.STAGING_SHARE -> {
            // The flag is remembered only while this branch is composed, so each new entry into
            // STAGING_SHARE waits another 250 ms. For those first 250 ms, no dialog appears and
            // the BackHandler cancels. After that, back reaches the dialog's onDismissRequest,
            // which cancels too.
            var showProgress by remember { mutableStateOf(false) }; LaunchedEffect(Unit) {
                delay(250); showProgress = true
            }; BackHandler(enabled = !showProgress, onBack = controller::cancelStagingShare); if (showProgress) AlertDialog(
                onDismissRequest = controller::cancelStagingShare,
                confirmButton = {
                    TextButton(onClick = controller::cancelStagingShare) {
                        Text(stringResource(android.R.string.cancel))
                    }
                },
                title = { Text(stringResource(R.string.preparing)) },
                text = { LinearProgressIndicator(Modifier.fillMaxWidth()) },
            )
        }
        // A null share in this stage draws nothing and installs no back handler.
        EditorStage.SHARING -> state.share?.let {
            BackHandler(onBack = controller::dismissShare)
            // Keying on the share value discards ShareHandoff's remembered state whenever a share
            // that is not equal to the last one arrives.
            key(it) {
                ShareHandoff(it, controller::dismissShare)
            }
        }
        else -> Unit
    }
}

/** Reports the shown open-failure dialog once the screen is resumed. */
internal suspend fun collectEditorEvents(lifecycle: Lifecycle, controller: EditorController) {
    // withResumed suspends until the lifecycle is at least resumed. If the enclosing effect is
    // cancelled first, inputErrorShown is never called.
    lifecycle.withResumed { controller.inputErrorShown() }
}

/** Gives the system bars their automatic style back when an editor session leaves the screen. */
internal fun disposeEditorSession(session: EditorSession?, activity: ComponentActivity?) {
    // A new EditorFlowSystemBarsReset is built on each call and disposed at once; none is kept
    // between calls.
    EditorFlowSystemBarsReset(session, activity).dispose()
}
