// Stand-in for androidx.media3:media3-transformer (Codec, DefaultEncoderFactory, EncoderUtil,
// FrameworkMuxer): the platform's encoders and muxer, as media3 wraps them.
package androidx.media3.transformer

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaMuxer
import android.media.metrics.LogSessionId
import androidx.media3.common.Format
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Muxer
import java.nio.ByteBuffer

/** An encoder the platform made. */
interface Codec {
    fun getName(): String
    fun release()

    interface EncoderFactory {
        fun createForVideoEncoding(format: Format, logSessionId: LogSessionId?): Codec
        fun createForAudioEncoding(format: Format, logSessionId: LogSessionId?): Codec
    }
}

fun interface EncoderSelector {
    fun selectEncoderInfos(mimeType: String): List<MediaCodecInfo>
}

object EncoderUtil {
    @JvmStatic
    fun getSupportedEncoders(mimeType: String): List<MediaCodecInfo> =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { it.isEncoder && it.supportedTypes.any { type -> type.equals(mimeType, ignoreCase = true) } }
}

class DefaultEncoderFactory private constructor(
    private val selector: EncoderSelector,
    val videoSettings: VideoEncoderSettings?,
    val audioSettings: AudioEncoderSettings?,
) : Codec.EncoderFactory {
    private class PlatformCodec(private val codec: MediaCodec) : Codec {
        override fun getName(): String = codec.name
        override fun release() = codec.release()
    }

    private fun create(format: Format): Codec {
        val mime = format.sampleMimeType ?: throw ExportException("No MIME type", null, ExportException.ERROR_CODE_ENCODER_INIT_FAILED)
        val info = selector.selectEncoderInfos(mime).firstOrNull()
            ?: throw ExportException("No encoder for $mime", null, ExportException.ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED)
        // The codec is created but never configured, and neither the requested settings nor the
        // rest of the format are applied, unlike media3.
        return PlatformCodec(MediaCodec.createByCodecName(info.name))
    }

    override fun createForVideoEncoding(format: Format, logSessionId: LogSessionId?): Codec = create(format)
    /**
     * Audio encoders also go through the video encoder selector here, whereas media3 uses that
     * selector only for video.
     */
    override fun createForAudioEncoding(format: Format, logSessionId: LogSessionId?): Codec = create(format)

    class Builder(context: Context) {
        private var selector = EncoderSelector { EncoderUtil.getSupportedEncoders(it) }
        private var video: VideoEncoderSettings? = null
        private var audio: AudioEncoderSettings? = null
        fun setVideoEncoderSelector(selector: EncoderSelector) = apply { this.selector = selector }
        fun setRequestedVideoEncoderSettings(settings: VideoEncoderSettings) = apply { video = settings }
        fun setRequestedAudioEncoderSettings(settings: AudioEncoderSettings) = apply { audio = settings }
        fun build() = DefaultEncoderFactory(selector, video, audio)
    }
}

/** Writes MP4 through the platform's MediaMuxer. */
class FrameworkMuxer private constructor(private val muxer: MediaMuxer) : Muxer {
    private var started = false
    private val formats = ArrayList<android.media.MediaFormat>()

    override fun addTrack(format: Format): Int {
        val platform = if (format.sampleRate > 0) {
            // Two channels are always declared, whatever the channel count of the format, unlike
            // media3.
            android.media.MediaFormat.createAudioFormat(format.sampleMimeType ?: "", format.sampleRate, 2)
        } else {
            android.media.MediaFormat.createVideoFormat(format.sampleMimeType ?: "", format.width, format.height)
        }
        formats += platform
        return muxer.addTrack(platform)
    }

    override fun writeSampleData(trackId: Int, byteBuffer: ByteBuffer, bufferInfo: BufferInfo) {
        if (!started) {
            muxer.start()
            started = true
        }
        val info = MediaCodec.BufferInfo().apply { set(byteBuffer.position(), bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags) }
        muxer.writeSampleData(trackId, byteBuffer, info)
    }

    override fun close() {
        if (started) muxer.stop()
        muxer.release()
    }

    class Factory : Muxer.Factory {
        private var videoDurationUs = 0L
        /**
         * The duration is stored but never used by the muxer that is created.
         */
        fun setVideoDurationUs(videoDurationUs: Long) = apply { this.videoDurationUs = videoDurationUs }
        override fun create(path: String): Muxer = FrameworkMuxer(MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4))
    }
}
