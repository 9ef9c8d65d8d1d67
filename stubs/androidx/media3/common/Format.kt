// Stand-in for androidx.media3:media3-common (Format, ColorInfo): only the members the project calls.
package androidx.media3.common

class Format private constructor(builder: Builder) {
    @JvmField val sampleMimeType: String? = builder.sampleMimeType
    @JvmField val sampleRate: Int = builder.sampleRate
    @JvmField val width: Int = builder.width
    @JvmField val height: Int = builder.height
    @JvmField val colorInfo: ColorInfo? = builder.colorInfo

    /**
     * Copies the only five fields this stub has, while Media3's Format holds many more, such as
     * codecs, frameRate and rotationDegrees, and its buildUpon copies those too.
     */
    fun buildUpon(): Builder = Builder().setSampleMimeType(sampleMimeType).setSampleRate(sampleRate)
        .setWidth(width).setHeight(height).setColorInfo(colorInfo)

    class Builder {
        internal var sampleMimeType: String? = null
        internal var sampleRate = NO_VALUE
        internal var width = NO_VALUE
        internal var height = NO_VALUE
        internal var colorInfo: ColorInfo? = null
        fun setSampleMimeType(value: String?) = apply { sampleMimeType = value }
        fun setSampleRate(value: Int) = apply { sampleRate = value }
        fun setWidth(value: Int) = apply { width = value }
        fun setHeight(value: Int) = apply { height = value }
        fun setColorInfo(value: ColorInfo?) = apply { colorInfo = value }
        fun build() = Format(this)
    }

    companion object {
        const val NO_VALUE = -1
    }
}

class ColorInfo(
    @JvmField val colorSpace: Int,
    @JvmField val colorRange: Int,
    @JvmField val colorTransfer: Int,
) {
    companion object {
        @JvmField val SDR_BT709_LIMITED = ColorInfo(C.COLOR_SPACE_BT709, C.COLOR_RANGE_LIMITED, C.COLOR_TRANSFER_SDR)
    }
}

/** Marker for audio and video effects. */
interface Effect
