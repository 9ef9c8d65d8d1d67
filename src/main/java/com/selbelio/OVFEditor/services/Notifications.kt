/*
 * Sets up the app's one notification channel on channel_id and gates posting on allowed, which
 * combines the runtime permission from API 33 with the app-level switch. syncRegistration and show
 * read that gate only when they are called, so push auto-init and posting follow a later
 * permission change only after another call. The asked flag lives in its own private preferences
 * file.
 */
package com.selbelio.OVFEditor.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessaging
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.channel_id

/** The notification channel, the permission state and the push registration. */
object Notifications {
    fun createChannel(context: Context) {
        val sound = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.packageName)
            .appendPath(R.raw.ovf_notification.toString())
            .build()
        // Once the channel exists, the system keeps the user's importance and sound, so calling
        // createChannel again does not reset them.
        val channel = NotificationChannel(channel_id, context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT).apply {
            setSound(
                sound,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build(),
            )
        }
        manager(context).createNotificationChannel(channel)
    }

    /** Registers for push messages only while notifications may be shown. */
    fun syncRegistration(context: Context) {
        FirebaseMessaging.getInstance().isAutoInitEnabled = allowed(context)
    }

    /**
     * Before API 33 there is no runtime permission, so only the app-level switch counts; from 33
     * on, both must hold.
     */
    fun allowed(context: Context): Boolean =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) &&
            manager(context).areNotificationsEnabled()

    /** Whether the app has asked for the notification permission before. */
    fun asked(context: Context): Boolean = prefs(context).getBoolean("asked", false)

    fun markAsked(context: Context) {
        prefs(context).edit { putBoolean("asked", true) }
    }

    /** Notifications are allowed, but the channel makes no sound or is off. */
    fun quiet(context: Context): Boolean {
        val channel = manager(context).getNotificationChannel(channel_id)
        // A missing channel counts as not quiet; a user who lowers the channel below default
        // importance or turns it off makes this true.
        return channel != null && channel.importance < NotificationManager.IMPORTANCE_DEFAULT
    }

    fun show(context: Context, title: String?, body: String?) {
        if (!allowed(context)) return
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; without a launcher intent, it falls back to ACTION_MAIN limited to this
        // package.
        val open = PendingIntent.getActivity(
            context,
            0,
            (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = android.app.Notification.Builder(context, channel_id)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title ?: context.getString(R.string.app_name))
            .setContentText(body)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // The id is the clock truncated to Int, so each call posts a new notification instead of
        // replacing the last one.
        manager(context).notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun manager(context: Context) = context.getSystemService(NotificationManager::class.java)!!

    private fun prefs(context: Context) = context.getSharedPreferences("ovf_notifications", Context.MODE_PRIVATE)
}
