/*
 * Decides when to show Play Store prompts: an update check that goes to Play only for Play Store
 * installs, and an in-app review request gated by a media share handoff and a review policy.
 * requestReview passes StorePrompts' canAsk, a Play review lookup and a launch step to
 * requestReviewWhenIdle. That function checks canAsk before a pause, after the pause and after the
 * lookup. The handoff generation read at the start must still match at every check.
 * completedMediaShare reads a chooser result intent to tell whether a share was completed.
 */
package com.selbelio.OVFEditor.services

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.service.chooser.ChooserResult
import androidx.activity.ComponentActivity
import androidx.core.content.IntentCompat
import com.selbelio.OVFEditor.BuildConfig
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

class StorePrompts(private val activity: ComponentActivity) {
    private val policy = ReviewPolicy(activity)
    private val reviews by lazy { ReviewManagerFactory.create(activity) }
    val updates = (activity.application as OVFApplication).storeUpdates

    fun checkUpdates() {
        val context = activity.applicationContext
        // The callback receives publish and runs the Play lookup only when the installer is the
        // Play Store; the elapsed-realtime timestamp is handed to updates.check.
        updates.check(SystemClock.elapsedRealtime()) { publish ->
            val installer = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                else @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
            } catch (_: PackageManager.NameNotFoundException) {
                // An unknown package name yields a null installer, which fails the comparison
                // below, so no Play check runs.
                null
            }
            // Play update checks only apply to installs from the Play Store.
            if (installer == "com.android.vending") {
                val manager = AppUpdateManagerFactory.create(context)
                readPlayUpdate(manager, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, publish)
            }
        }
    }

    // Asks for a rating after a short pause, provided the review can still be asked for
    // before the pause and after the review lookup.
    suspend fun requestReview(stillIdle: () -> Boolean) {
        // Captured before any suspension; if the generation changes during the pause or the
        // lookup, canAsk fails and no review is shown.
        val generation = MediaHandoffs.generation
        // The lookup resumes with null when the Play task fails, and does not resume once the
        // coroutine is no longer active; a null result makes requestReviewWhenIdle return without
        // launching.
        requestReviewWhenIdle<ReviewInfo>(
            canAsk = { canAsk(stillIdle, generation) },
            lookup = {
            suspendCancellableCoroutine { cont ->
                reviews.requestReviewFlow().addOnCompleteListener { task ->
                    if (cont.isActive) cont.resume(if (task.isSuccessful) task.result else null)
                }
            }
        },
        launch = { info ->
            // Launch only if the attempt could be recorded by the policy.
            if (policy.attempted(BuildConfig.VERSION_NAME, System.currentTimeMillis())) {
                // Reached only when policy.attempted returns true, so a refused attempt leaves the
                // handoff, the analytics log and the review flow untouched.
                MediaHandoffs.discard()
                OVFAnalytics.log(OVFAnalytics.Event.RATING_REQUEST, OVFAnalytics.Outcome.REQUESTED)
                reviews.launchReviewFlow(activity, info)
            }
        })
    }

    /**
     * Every condition must hold. A finishing or destroyed activity, a handoff belonging to another
     * activity, a newer generation or a policy that is not due each blocks the review.
     */
    private fun canAsk(stillIdle: () -> Boolean, generation: Int) =
        stillIdle() && !activity.isDestroyed && !activity.isFinishing &&
            MediaHandoffs.pending && MediaHandoffs.belongsTo(activity) &&
            generation == MediaHandoffs.generation &&
            policy.due(BuildConfig.VERSION_NAME, System.currentTimeMillis())
}

internal suspend fun <T : Any> requestReviewWhenIdle(
    canAsk: () -> Boolean,
    lookup: suspend () -> T?,
    launch: (T) -> Unit,
) {
    if (!canAsk()) return
    // The second canAsk call after this pause cancels the request if the idle check or the handoff
    // state changed during the wait.
    delay(DISMISSAL_SETTLE_MILLIS)
    if (!canAsk()) return
    val info = lookup()
    // Recheck after the suspending lookup, since the state may have changed meanwhile.
    if (info != null && canAsk()) launch(info)
}

internal fun completedMediaShare(result: Intent): Boolean {
    // On Android 15 and later, a present ChooserResult decides on its own: a copy counts, and a
    // selected component counts only if it is non-null. A missing ChooserResult falls through to
    // the older extra.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        result.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT, ChooserResult::class.java)
            ?.let { chooserResult ->
                return chooserResult.type == ChooserResult.CHOOSER_RESULT_COPY ||
                    chooserResult.type == ChooserResult.CHOOSER_RESULT_SELECTED_COMPONENT &&
                    chooserResult.selectedComponent != null
            }
    }
    // Older Android only exposes an optional chosen component.
    return IntentCompat.getParcelableExtra(
        result,
        Intent.EXTRA_CHOSEN_COMPONENT,
        ComponentName::class.java,
    ) != null
}

/**
 * This is the pause, in milliseconds, between the first and second canAsk checks in
 * requestReviewWhenIdle.
 */
private const val DISMISSAL_SETTLE_MILLIS = 2_000L
