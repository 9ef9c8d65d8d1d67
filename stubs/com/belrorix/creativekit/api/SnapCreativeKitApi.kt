// Stand-in for the Snapchat Creative Kit's send API: hands the media to the Snapchat app with an
// ACTION_SEND intent addressed to its package, and answers SNAPCHAT_NOT_INSTALLED when the app is
// not installed.
package com.belrorix.creativekit.api

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.belrorix.creativekit.models.SnapContent

class SnapCreativeKitApi internal constructor(private val context: Context) {

    fun isSnapchatInstalled(): Boolean =
        try {
            context.packageManager.getPackageInfo(SNAPCHAT_PACKAGE, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }

    fun send(content: SnapContent, callback: SnapCreativeKitCompletionCallback) {
        if (!isSnapchatInstalled()) {
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED)
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
            .setPackage(SNAPCHAT_PACKAGE)
            .setType(content.mimeType)
            .putExtra(Intent.EXTRA_STREAM, content.uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED)
            return
        }
        callback.onSendSuccess()
    }

    companion object {
        const val SNAPCHAT_PACKAGE = "com.snapchat.android"
    }
}
