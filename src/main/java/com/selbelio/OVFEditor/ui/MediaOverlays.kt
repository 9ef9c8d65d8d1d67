package com.selbelio.OVFEditor.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.media.MediaOperation
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.services.AppLinks
import com.selbelio.OVFEditor.ui.components.MediaPreviewDialog
import com.selbelio.OVFEditor.ui.components.errorMessage
import java.text.NumberFormat

/** Dialogs and sheets driven by the workspace's operation state. */
@Composable
fun MediaOverlays(
    model: MediaWorkspace,
    onViewerIdle: (Boolean) -> Unit = {},
) {
    // Each flow is collected only while the lifecycle is at least started, and a change in any of
    // the four recomposes the whole overlay set.
    val operation by model.operation.collectAsStateWithLifecycle()
    val preview by model.preview.collectAsStateWithLifecycle()
    val interrupted by model.interrupted.collectAsStateWithLifecycle()
    val requestedExport by model.requestedExport.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The user's answer to the storage permission prompt goes straight back to the workspace, the
    // same call the effect below makes when no prompt is needed.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> model.exportPermissionResult(granted) }

    // Keyed on requestedExport, so it reruns only when a new export request appears; a null
    // request does nothing.
    LaunchedEffect(requestedExport) {
        if (requestedExport == null) return@LaunchedEffect
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // The write permission is requested only on API 28 and below when not yet granted; on
        // newer versions, or when already granted, the export continues as if permission were
        // given.
        val needsLegacyPermission = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        if (needsLegacyPermission) permissionLauncher.launch(permission)
        else model.exportPermissionResult(true)
    }

    // The preview dialog is shown whenever a preview exists, independent of any operation dialogs
    // below.
    preview?.let { MediaPreviewDialog(model, it, onViewerIdle) }

    // While a share destination is being chosen, picking one goes to chooseShare and backing out
    // clears the whole operation.
    if (operation.choosingShare != null) {
        ShareDestinations(
            model::chooseShare,
            model::clearOperation,
        )
    }
    operation.pictures?.let { choice ->
        PictureSelection(
            choice,
            model::selectSharePicture,
            R.string.choose_picture_to_share,
        )
    }
    // The video part picker offers three exits: pick a part, trim manually, or cancel the running
    // operation.
    operation.videoParts?.let { parts ->
        VideoPartPicker(
            parts,
            model::selectSharePart,
            model::trimShareManually,
            model::cancelOperation,
        )
    }
    operation.shareFailure?.let { failure ->
        ShareFailureDialog(failure, model::clearOperation)
    }
    // The handoff is shown only after the work stops being busy; key(shared) drops any remembered
    // state of ShareHandoff whenever a different shared result arrives, so each result is handled
    // on its own.
    if (!operation.busy) operation.shared?.let { shared ->
        key(shared) {
            ShareHandoff(shared, model::sharedHandled)
        }
    }

    // Shown whenever the workspace reports an interrupted operation, separate from the operation
    // dialog, and dismissed by either OK or an outside tap.
    if (interrupted) {
        AlertDialog(
            onDismissRequest = model::dismissInterrupted,
            confirmButton = {
                TextButton(onClick = model::dismissInterrupted) {
                    Text(
                        stringResource(android.R.string.ok),
                    )
                }
            },
            title = { Text(stringResource(R.string.stopped)) },
            text = { Text(stringResource(R.string.interrupted_operation)) },
        )
    }

    // The operation dialog appears while busy but not waiting on a picture or part choice, with a
    // share also needing a chosen destination; or when there is an error or export result. For
    // example, a busy SHARE with no destination shows no dialog here.
    val visibleState = operation.takeIf { state ->
        (state.busy && state.pictures == null && state.videoParts == null &&
            (state.kind != MediaOperation.SHARE || state.destination != null)) ||
            state.error != null ||
            state.exported != null
    }
    if (visibleState != null) {
        // Outside taps are ignored while busy, so running work cannot be hidden without Cancel.
        AlertDialog(
            onDismissRequest = {
                if (!operation.busy) model.clearOperation()
            },
            confirmButton = {
                if (!operation.busy) {
                    TextButton(onClick = model::clearOperation) {
                        Text(stringResource(android.R.string.ok))
                    }
                }
            },
            dismissButton = {
                if (operation.busy && !operation.committing) {
                    TextButton(onClick = model::cancelOperation) {
                        Text(stringResource(android.R.string.cancel))
                    }
                } else if ((operation.error as? LibraryException)?.reason == LibraryFailure.PERMISSION) {
                    // The operation is cleared only when the settings screen could be opened, so a
                    // failed launch leaves the error visible.
                    TextButton(onClick = {
                        if (AppLinks.appSettings(context)) model.clearOperation()
                    }) {
                        Text(stringResource(R.string.open_settings))
                    }
                } else if (!operation.busy && operation.exported != null && model.canRetryExport) {
                    TextButton(onClick = model::retryExport) {
                        Text(stringResource(R.string.retry))
                    }
                }
            },
            title = {
                Text(
                    when {
                        // Title order matters: any error wins, then a finished operation shows
                        // Done, then the running kind; any kind not listed falls back to the
                        // rename title.
                        operation.error != null -> stringResource(R.string.error_title)
                        !operation.busy -> stringResource(R.string.done)
                        operation.kind == MediaOperation.IMPORT -> stringResource(R.string.importing)
                        operation.kind == MediaOperation.SHARE -> stringResource(R.string.preparing_share)
                        operation.kind == MediaOperation.EXPORT -> stringResource(R.string.save_device)
                        operation.kind == MediaOperation.DELETE -> stringResource(R.string.delete)
                        else -> stringResource(R.string.rename)
                    },
                )
            },
            text = {
                Column(
                    Modifier.heightIn(max = 340.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    if (operation.busy) {
                        val progress = operation.progress
                        // Saved-share progress is used when a destination is set and either there
                        // is at most one item or an encoder fraction exists; otherwise a generic
                        // bar is shown.
                        if (operation.destination != null &&
                            (progress.total <= 1L || operation.videoEncodingFraction != null)
                        ) {
                            SavedShareProgress(operation.videoEncodingFraction)
                        } else {
                            // A known total gives a determinate bar, such as 3 of 12 giving 0.25,
                            // clamped to the range 0 to 1; a total of zero or less gives an
                            // indeterminate bar.
                            if (progress.total > 0L) LinearProgressIndicator(
                                progress = {
                                    (progress.completed.toFloat() / progress.total.toFloat())
                                        .coerceIn(0f, 1f)
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) else LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                            Text(stringResource(R.string.keep_open))
                            // The item count is shown only for imports with a known total.
                            if (operation.kind == MediaOperation.IMPORT && progress.total > 0L) {
                                Text(
                                    stringResource(
                                        R.string.import_progress,
                                        progress.completed,
                                        progress.total,
                                    ),
                                )
                            }
                        }
                    }
                    // Error text and the export summary are not exclusive; both can show below any
                    // progress.
                    operation.error?.let {
                        Text(errorMessage(it))
                    }
                    operation.exported?.let { result ->
                        Text(
                            stringResource(
                                R.string.export_summary,
                                result.saved,
                                result.failed,
                            ),
                        )
                        // A cancelled export still lists its saved and failed counts, then adds
                        // the stopped notice.
                        if (result.cancelled) {
                            Text(stringResource(R.string.stopped))
                        }
                    }
                }
            },
        )
    }
}

/**
 * Unknown/finalization progress must not show a misleading 0%.  A stable
 * percentage is shown only for a real encoder fraction.
 */
@Composable
fun SavedShareProgress(fraction: Float?) {
    val modifier = Modifier.fillMaxWidth().testTag("savedShareProgress")
    // Null, NaN, infinite, zero or negative, and one or more all fall back to an indeterminate bar
    // with no percent text.
    if (fraction == null || !fraction.isFinite() || fraction <= 0f || fraction >= 1f) {
        LinearProgressIndicator(modifier)
        return
    }
    // Truncation plus the cap keeps the value at 99 or below while encoding runs; for example,
    // 0.426 gives 42, and a fraction near 1 that rounds to 100 in float math still shows 99.
    val percent = (fraction * 100f).toInt().coerceAtMost(99)
    val locale = LocalConfiguration.current.locales[0]
    // The percent formatter is rebuilt only when the first configured locale changes.
    val format = remember(locale) { NumberFormat.getPercentInstance(locale) }
    // The bar uses the same truncated percent as the text, so both always agree.
    LinearProgressIndicator(
        progress = { percent / 100f },
        modifier = modifier,
    )
    // Dividing by 100.0 matters because the percent formatter scales by 100, so 42 is formatted
    // from 0.42.
    Text(
        stringResource(
            R.string.converting_video_percent,
            format.format(percent / 100.0),
        ),
        modifier = Modifier.testTag("savedSharePercent"),
    )
}
