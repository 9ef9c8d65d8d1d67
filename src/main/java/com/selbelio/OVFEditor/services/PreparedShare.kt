package com.selbelio.OVFEditor.services

import com.selbelio.OVFEditor.library.SharedMedia
import com.belrorix.creativekit.api.SnapCreativeKitSendError
import kotlinx.coroutines.CompletableDeferred

/**
 * One-shot state for handing a prepared media item off to a chosen
 * share destination.
 */
class PreparedShare(
    val media: SharedMedia,
    val destination: ShareDestination,
) {
    internal var analyticsSource = OVFAnalytics.Source.EDITOR
    private var analyticsHandoff = false

    // Logs the Snapchat hand-off at most once.
    internal fun recordSnapHandoff() {
        if (analyticsHandoff) return // idempotent under double taps/callbacks
        analyticsHandoff = true
        OVFAnalytics.log(
            OVFAnalytics.Event.SHARE, OVFAnalytics.Outcome.HANDED_OFF,
            source = analyticsSource, destination = destination.metric,
        )
    }

    private var chooserLaunched = false

    /** One-shot arming for a Send-more action (duplicate taps stop here). */
    internal fun sendMoreOnce(launch: () -> Unit) {
        if (chooserLaunched) return
        launch()
        chooserLaunched = true
    }

    // The ad is presented at most once; later calls reuse the first completion.
    private var adCompletion: CompletableDeferred<Unit>? = null
    internal fun offerAdOnce(present: () -> CompletableDeferred<Unit>): CompletableDeferred<Unit> =
        adCompletion ?: present().also { adCompletion = it }

    // One Snap launch per claim: repeated calls return the same completion,
    // which is completed by the send callback or exceptionally if send throws.
    private var launch: CompletableDeferred<SnapCreativeKitSendError?>? = null
    internal fun sendSnapOnce(
        send: ((SnapCreativeKitSendError?) -> Unit) -> Unit,
    ): CompletableDeferred<SnapCreativeKitSendError?> =
        launch
            ?: CompletableDeferred<SnapCreativeKitSendError?>()
                .also { completion ->
                    launch = completion
                    try {
                        send { error -> completion.complete(error) }
                    } catch (error: Exception) {
                        completion.completeExceptionally(error)
                    }
                }

    /** Clears the Snap launch claim so the next send starts a new one. */
    internal fun retry() {
        launch = null
    }
}
