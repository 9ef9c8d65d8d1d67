// Stand-in for androidx.media3:media3-transformer (Composition, EditedMediaItem,
// EditedMediaItemSequence, Effects, ExportResult, ExportException, ProgressHolder and the encoder
// settings): only the members the project calls.
package androidx.media3.transformer

import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor

class Effects(
    @JvmField val audioProcessors: List<AudioProcessor>,
    @JvmField val videoEffects: List<Effect>,
) {
    companion object {
        @JvmField val EMPTY = Effects(emptyList(), emptyList())
    }
}

class EditedMediaItem private constructor(
    @JvmField val mediaItem: MediaItem,
    @JvmField val removeAudio: Boolean,
    @JvmField val removeVideo: Boolean,
    @JvmField val effects: Effects,
) {
    class Builder(private val mediaItem: MediaItem) {
        private var removeAudio = false
        private var removeVideo = false
        private var effects = Effects.EMPTY
        fun setRemoveAudio(removeAudio: Boolean) = apply { this.removeAudio = removeAudio }
        fun setRemoveVideo(removeVideo: Boolean) = apply { this.removeVideo = removeVideo }
        fun setEffects(effects: Effects) = apply { this.effects = effects }
        fun build() = EditedMediaItem(mediaItem, removeAudio, removeVideo, effects)
    }
}

class EditedMediaItemSequence private constructor(@JvmField val editedMediaItems: List<EditedMediaItem>) {
    companion object {
        @JvmStatic fun withAudioAndVideoFrom(items: List<EditedMediaItem>) = EditedMediaItemSequence(items)
        /**
         * Builds the same sequence as withAudioAndVideoFrom, so video is not dropped, unlike
         * media3, where this sequence carries only audio.
         */
        @JvmStatic fun withAudioFrom(items: List<EditedMediaItem>) = EditedMediaItemSequence(items)
    }
}

class Composition private constructor(@JvmField val sequences: List<EditedMediaItemSequence>) {
    class Builder(vararg sequences: EditedMediaItemSequence) {
        private val sequences = sequences.toList()
        fun build() = Composition(sequences)
    }
}

/**
 * Only the duration and file size are kept, whereas media3's result also reports codecs, bitrates
 * and other details.
 */
class ExportResult internal constructor(@JvmField val durationMs: Long, @JvmField val fileSizeBytes: Long)

class ExportException(message: String, cause: Throwable?, @JvmField val errorCode: Int) : Exception(message, cause) {
    companion object {
        const val ERROR_CODE_UNSPECIFIED = 1000
        const val ERROR_CODE_IO_UNSPECIFIED = 2000
        const val ERROR_CODE_DECODING_FORMAT_UNSUPPORTED = 3003
        const val ERROR_CODE_ENCODER_INIT_FAILED = 4001
        const val ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED = 4003
        const val ERROR_CODE_MUXING_FAILED = 7001
    }
}

class ProgressHolder {
    @JvmField var progress = 0
}

class VideoEncoderSettings private constructor(@JvmField val bitrate: Int, @JvmField val iFrameIntervalSeconds: Float) {
    class Builder {
        private var bitrate = -1
        private var interval = 1f
        fun setBitrate(bitrate: Int) = apply { this.bitrate = bitrate }
        fun setiFrameIntervalSeconds(seconds: Float) = apply { interval = seconds }
        fun build() = VideoEncoderSettings(bitrate, interval)
    }
}

class AudioEncoderSettings private constructor(@JvmField val bitrate: Int) {
    class Builder {
        private var bitrate = -1
        fun setBitrate(bitrate: Int) = apply { this.bitrate = bitrate }
        fun build() = AudioEncoderSettings(bitrate)
    }
}
