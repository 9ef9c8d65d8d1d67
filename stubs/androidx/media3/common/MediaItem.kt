// Stand-in for androidx.media3:media3-common (MediaItem), which Maven Central does not serve:
// only the members the project calls.
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(
    @JvmField val localConfiguration: LocalConfiguration?,
    @JvmField val clippingConfiguration: ClippingConfiguration,
) {
    class LocalConfiguration(@JvmField val uri: Uri)

    class ClippingConfiguration private constructor(
        @JvmField val startPositionMs: Long,
        @JvmField val endPositionMs: Long,
    ) {
        class Builder {
            private var start = 0L
            private var end = C.TIME_END_OF_SOURCE
            /**
             * There are no argument checks here, but media3 throws IllegalArgumentException for a
             * negative start, or for an end that is negative and not TIME_END_OF_SOURCE.
             */
            fun setStartPositionMs(startPositionMs: Long) = apply { start = startPositionMs }
            fun setEndPositionMs(endPositionMs: Long) = apply { end = endPositionMs }
            fun build() = ClippingConfiguration(start, end)
        }

        companion object {
            @JvmField val UNSET = Builder().build()
        }
    }

    class Builder {
        private var uri: Uri? = null
        private var clipping = ClippingConfiguration.UNSET
        fun setUri(uri: Uri?) = apply { this.uri = uri }
        fun setClippingConfiguration(configuration: ClippingConfiguration) = apply { clipping = configuration }
        fun build() = MediaItem(uri?.let(::LocalConfiguration), clipping)
    }

    companion object {
        @JvmStatic fun fromUri(uri: Uri): MediaItem = Builder().setUri(uri).build()
    }
}
