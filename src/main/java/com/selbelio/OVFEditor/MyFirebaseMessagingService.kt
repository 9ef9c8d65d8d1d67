/*
 * Turns incoming push messages that have a title or body into notifications, and re-syncs
 * registration whenever the messaging token changes.
 */
package com.selbelio.OVFEditor

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selbelio.OVFEditor.services.Notifications

const val channel_id = "ovf_editor"

const val channel_name = "com.selbelio.OVFEditor"

/** Shows the push messages that arrive as notifications on the app's channel. */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification
        // Each field falls back to the data payload on its own, so a title can come from the
        // notification and the body from the data.
        val title = notification?.title ?: message.data["title"]
        val body = notification?.body ?: message.data["body"]
        if (title != null || body != null) Notifications.show(this, title, body)
    }

    /**
     * The new token is not passed on; the sync receives only this service.
     */
    override fun onNewToken(token: String) {
        Notifications.syncRegistration(this)
    }
}
