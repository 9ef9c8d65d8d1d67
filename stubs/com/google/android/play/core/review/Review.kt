// Stand-in for com.google.android.play.core.review (ReviewManager, ReviewManagerFactory, ReviewInfo)
// of the Play In-App Review library. Without the Play Store the review flow is granted and its
// launch completes at once, showing nothing (as Play does once its quota is used).
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    /** How many times the review flow was launched, for a test to read. */
    var launches: Int = 0
        private set

    fun requestReviewFlow(): Task<ReviewInfo> = Task.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> {
        launches += 1
        return Task.forResult(null)
    }
}

object ReviewManagerFactory {
    private val manager = ReviewManager()

    @JvmStatic
    fun create(context: Context): ReviewManager = manager
}
