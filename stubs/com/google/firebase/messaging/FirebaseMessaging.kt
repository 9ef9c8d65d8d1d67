// Stand-in for com.google.firebase.messaging (FirebaseMessagingService, RemoteMessage,
// FirebaseMessaging) of Firebase Cloud Messaging. There is no push backend: a message reaches the
// app's service when something (a test, the start command) hands one to `onMessageReceived`.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}
    open fun onNewToken(token: String) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}

class FirebaseMessaging private constructor() {
    var isAutoInitEnabled: Boolean = true

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
