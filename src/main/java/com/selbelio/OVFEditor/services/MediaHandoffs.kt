/*
 * Tracks at most one outstanding media share and whether it finished. Calling chooser resets
 * earlier state, records the source and task, and tags a one-shot broadcast with a fresh random
 * id. The selected method accepts only a result that carries that same id, logs the share, and
 * marks success. Because pending and generation are Compose state, the UI recomposes when either
 * changes, and every reset bumps generation.
 */
package com.selbelio.OVFEditor.services

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.selbelio.OVFEditor.ui.activity
import java.util.UUID

internal object MediaHandoffs {
    var pending by mutableStateOf(false)
        private set
    /**
     * Increments on each discard, so observers can tell successive resets apart even while pending
     * stays false.
     */
    var generation by mutableIntStateOf(0)
        private set

    private var chooserSource = OVFAnalytics.Source.LIBRARY

    private var chooserID: String? = null

    private var sourceTask: Int? = null

    /**
     * Returns false when no task is recorded, because null never equals a task id.
     */
    fun belongsTo(activity: Activity): Boolean = sourceTask == activity.taskId

    fun success(context: Context, task: Int? = context.activity()?.taskId) {
        // The task argument is evaluated before discard clears sourceTask, so selected can pass
        // sourceTask and the task still survives the reset.
        discard()
        sourceTask = task
        ReviewPolicy(context).handoff()
        pending = true
    }

    fun discard() {
        pending = false
        generation += 1
        chooserID = null
        sourceTask = null
    }

    fun chooser(
        context: Context,
        send: Intent,
        source: OVFAnalytics.Source = OVFAnalytics.Source.LIBRARY
    ): Intent {
        // Starting a new chooser drops any earlier id, so a late result from a previous chooser no
        // longer matches.
        discard()
        val id = UUID.randomUUID().toString()
        chooserSource = source
        chooserID = id
        sourceTask = context.activity()?.taskId
        // The id travels as the scheme-specific part of an ovf-share:<id> URI, which selected
        // reads back. The URI also makes each receiver intent distinct despite request code 0.
        val receiver = Intent(context, ShareSelectionReceiver::class.java)
            .setData(Uri.fromParts("ovf-share", id, null))
        // Mutable so the system can attach the chosen target to the broadcast.
        val selection = PendingIntent.getBroadcast(
            context,
            0,
            receiver,
            PendingIntent.FLAG_ONE_SHOT or
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
        )
        return Intent.createChooser(send, null, selection.intentSender)
    }

    fun selected(context: Context, result: Intent) {
        val selected = result.data?.schemeSpecificPart ?: return
        // Results with no data, or with a stale id, are ignored.
        if (selected != chooserID) return
        // Cleared before logging, so a second delivery of the same result cannot log or succeed
        // twice.
        chooserID = null
        if (completedMediaShare(result)) {
            OVFAnalytics.log(
                OVFAnalytics.Event.SHARE,
                OVFAnalytics.Outcome.HANDED_OFF,
                chooserSource,
                destination = OVFAnalytics.Destination.MORE
            )
            success(context, sourceTask)
        }
    }
}
