/*
 * Hands a prepared share to its destination app and shows a dialog if that fails. ShareHandoff
 * runs one effect keyed on the share and the current failure. For Snapchat, that effect checks
 * that the app is installed and prepares a payload. It then waits for the host to be resumed
 * before making the ad offer and the send. On success it calls onFinished. Any failure is kept as
 * a string resource id that survives recreation, and clearing it back to 0 through the retry
 * button restarts the effect. ShareFailureDialog maps a ShareFailure to a message and, for a
 * missing app, adds a store link.
 */
package com.selbelio.OVFEditor.ui

import android.content.ActivityNotFoundException
import android.os.TransactionTooLargeException
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.withResumed
import com.selbelio.OVFEditor.LocalHostActivity
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.services.AppLinks
import com.selbelio.OVFEditor.services.MediaHandoffs
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.services.PreparedShare
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatSharing
import com.selbelio.OVFEditor.services.metric
import com.belrorix.creativekit.api.SnapCreativeKitSendError
import java.util.concurrent.CancellationException

@Composable
fun ShareHandoff(share: PreparedShare, onFinished: () -> Unit) {
    val activity = LocalHostActivity.current
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Read through state so the running effect calls the latest callback without being restarted
    // when the caller passes a new lambda.
    val finished by rememberUpdatedState(onFinished)
    // String resource of the shown error, 0 while there is none.
    var failure by rememberSaveable(share) { mutableIntStateOf(0) }
    val media = share.media
    val destination = share.destination

    // Only the first failure is shown and logged.
    fun fail(message: Int) {
        if (failure == 0) {
            failure = message
            OVFAnalytics.log(
                OVFAnalytics.Event.SHARE,
                OVFAnalytics.Outcome.FAILED,
                share.analyticsSource,
                destination = destination.metric,
                stage = OVFAnalytics.Stage.HANDOFF,
            )
        }
    }

    // Keying on failure means the retry button's reset to 0 relaunches the whole handoff, while
    // setting a failure restarts the effect only for it to exit at once.
    LaunchedEffect(share, failure) {
        if (failure != 0) return@LaunchedEffect
        try {
            // A missing Snapchat install is reported before any payload is prepared or any ad is
            // offered.
            if (destination == ShareDestination.SNAPCHAT && !SnapchatSharing.installed(context)) {
                fail(R.string.sharing_app_missing)
                return@LaunchedEffect
            }
            // snap is non-null only for Snapchat, so below, a null snap selects the chooser path.
            val snap = if (destination == ShareDestination.SNAPCHAT) SnapchatSharing.prepare(context, media) else null
            if (destination == ShareDestination.SNAPCHAT && snap == null) {
                fail(R.string.error_share)
                return@LaunchedEffect
            }
            // withResumed suspends until the lifecycle is at least resumed, runs the block, and
            // the returned result is awaited before sending. Without a host activity this step is
            // skipped.
            activity?.let { host ->
                lifecycle.withResumed {
                    share.offerAdOnce(AdvertisingBeforeSharing(host.advertising))
                }.await()
            }
            if (snap == null) {
                // The chooser result is not awaited, so finished() runs right after the chooser
                // action is handed over.
                lifecycle.withResumed {
                    share.sendMoreOnce(ShareChooserAction(context, media, share))
                }
            } else {
                val sendError = lifecycle.withResumed {
                    share.sendSnapOnce { SnapchatSharing.send(context, snap, it) }
                }.await()
                // Only SNAPCHAT_NOT_INSTALLED leads to the store-link dialog; every other send
                // error gets the retryable generic dialog.
                if (sendError != null) {
                    fail(
                        if (sendError == SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED) R.string.sharing_app_missing
                        else R.string.error_share,
                    )
                    return@LaunchedEffect
                }
                share.recordSnapHandoff()
                MediaHandoffs.success(context)
            }
            finished()
        } catch (error: CancellationException) {
            // Rethrown so that leaving composition or a key change cancels the effect instead of
            // showing it as a failure.
            throw error
        } catch (_: ActivityNotFoundException) {
            if (destination == ShareDestination.SNAPCHAT) fail(R.string.sharing_app_missing)
            else fail(R.string.error_share)
        } catch (error: Exception) {
            // Walks the cause chain from error outward, so a wrapper exception whose cause is a
            // TransactionTooLargeException still maps to error_limit.
            val handoffFailure =
                if (generateSequence<Throwable>(error) { it.cause }.any { it is TransactionTooLargeException }) R.string.error_limit
                else R.string.error_share
            fail(handoffFailure)
        }
    }

    if (failure != 0) {
        // The missing-app case offers no retry, since repeating the handoff would meet the same
        // missing app.
        if (failure == R.string.sharing_app_missing) {
            ShareFailureDialog(ShareFailure.APP_UNAVAILABLE, onDismiss = onFinished)
        } else {
            AlertDialog(
                onDismissRequest = onFinished,
                confirmButton = {
                    TextButton(onClick = {
                        share.retry()
                        failure = 0
                    }) { Text(stringResource(R.string.retry)) }
                },
                dismissButton = {
                    TextButton(onClick = onFinished) { Text(stringResource(R.string.cancel)) }
                },
                title = { Text(stringResource(R.string.error_title)) },
                text = { Text(stringResource(failure)) },
            )
        }
    }
}

@Composable
fun ShareFailureDialog(failure: ShareFailure, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Only APP_UNAVAILABLE gets the extra button; MEDIA_LIMITS and PREPARATION show just OK.
    val canOpenSnapchat = failure == ShareFailure.APP_UNAVAILABLE
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = {
            if (canOpenSnapchat) {
                // The dialog is dismissed before the store is opened, so it closes whether or not
                // either link opens.
                TextButton(onClick = {
                    onDismiss()
                    // Falls back to the web store page when no market app handles the link.
                    if (!AppLinks.open(context, "market://details?id=com.snapchat.android")) {
                        AppLinks.open(context, "https://play.google.com/store/apps/details?id=com.snapchat.android")
                    }
                }) { Text(stringResource(R.string.get_sharing_app)) }
            }
        },
        title = { Text(stringResource(R.string.error_title)) },
        text = {
            Text(
                stringResource(
                    when (failure) {
                        ShareFailure.APP_UNAVAILABLE -> R.string.sharing_app_missing
                        ShareFailure.MEDIA_LIMITS -> R.string.error_snapchat_media_limits
                        ShareFailure.PREPARATION -> R.string.error_share
                    },
                ),
            )
        },
    )
}
