// Stand-in for androidx.media3:media3-exoplayer (MediaCodecSelector, MediaCodecInfo): lists the
// platform's decoders and, for H.264, the Java decoder (org.jcodec) that the FrameExtractor
// stand-in decodes with.
package androidx.media3.exoplayer.mediacodec

import android.media.MediaCodecList

/** The name of the Java H.264 decoder that the stand-ins use. */
const val JAVA_AVC_DECODER = "org.jcodec.avc.decoder"

class MediaCodecInfo(@JvmField val name: String, @JvmField val mimeType: String, @JvmField val softwareOnly: Boolean)

fun interface MediaCodecSelector {
    fun getDecoderInfos(mimeType: String, requiresSecureDecoder: Boolean, requiresTunnelingDecoder: Boolean): List<MediaCodecInfo>

    companion object {

        private fun decoders(mimeType: String, secure: Boolean, tunneling: Boolean): List<MediaCodecInfo> {
            if (secure || tunneling) return emptyList()
            val platform = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filter { !it.isEncoder && it.supportedTypes.any { type -> type.equals(mimeType, ignoreCase = true) } }
                .map { MediaCodecInfo(it.name, mimeType, it.isSoftwareOnly) }
            val java = if (mimeType == "video/avc") listOf(MediaCodecInfo(JAVA_AVC_DECODER, mimeType, true)) else emptyList()
            return platform + java
        }

        val DEFAULT = MediaCodecSelector(::decoders)

        val PREFER_SOFTWARE = MediaCodecSelector { mimeType, secure, tunneling ->
            decoders(mimeType, secure, tunneling).sortedByDescending { it.softwareOnly }
        }
    }
}
