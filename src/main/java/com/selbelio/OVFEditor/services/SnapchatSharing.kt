package com.selbelio.OVFEditor.services

import android.content.Context
import com.alnonix.opticengine.android.MediaAsset
import com.alnonix.opticengine.core.MediaKind
import com.belrorix.creativekit.SnapCreative
import com.belrorix.creativekit.api.SnapCreativeKitCompletionCallback
import com.belrorix.creativekit.api.SnapCreativeKitSendError
import com.belrorix.creativekit.models.SnapContent
import com.belrorix.creativekit.models.SnapPhotoContent
import com.belrorix.creativekit.models.SnapVideoContent
import com.selbelio.OVFEditor.library.SharedMedia

/** The analytics destination for a share destination. */
internal val ShareDestination.metric
    get() = if (this == ShareDestination.SNAPCHAT) {
        OVFAnalytics.Destination.SNAPCHAT
    } else {
        OVFAnalytics.Destination.MORE
    }

/** Hands media to the Snapchat app through the Creative Kit. */
object SnapchatSharing {
    /** The longest video Snapchat takes; longer ones are shared in parts (SnapchatVideoParts). */
    const val MAXIMUM_VIDEO_MILLIS = 300_000L

    /** The largest file Snapchat takes. */
    const val MAXIMUM_BYTES = 300L * 1024 * 1024

    fun installed(context: Context): Boolean = SnapCreative.getApi(context).isSnapchatInstalled()

    /** Null when the media can go to [destination]; the failure to show otherwise. */
    fun preflight(context: Context, destination: ShareDestination): ShareFailure? =
        if (destination == ShareDestination.SNAPCHAT && !installed(context)) {
            ShareFailure.APP_UNAVAILABLE
        } else {
            null
        }

    /** Whether the file is small enough, and a video short enough, for Snapchat; reads the file. */
    fun fitsSize(asset: MediaAsset): Boolean =
        asset.retain().use { it.file.length() } in 1..MAXIMUM_BYTES &&
            (asset.kind != MediaKind.VIDEO || asset.durationMillis <= MAXIMUM_VIDEO_MILLIS)

    /** The Creative Kit content for a single staged photo or MP4 video, else null. */
    fun prepare(context: Context, media: SharedMedia): SnapContent? {
        val uri = media.uris.singleOrNull() ?: return null
        return when (media.mime) {
            "image/jpeg", "image/png" -> SnapPhotoContent(uri, media.mime)
            "video/mp4" -> SnapVideoContent(uri, media.mime)
            else -> null
        }
    }

    /** Sends [content]; [callback] gets null on success or the kit's error. */
    fun send(context: Context, content: SnapContent, callback: (SnapCreativeKitSendError?) -> Unit) {
        SnapCreative.getApi(context).send(
            content,
            object : SnapCreativeKitCompletionCallback {
                override fun onSendSuccess() = callback(null)

                override fun onSendFailed(error: SnapCreativeKitSendError) = callback(error)
            },
        )
    }
}
