// Stand-in for androidx.media3:media3-exoplayer (AudioSink, DefaultAudioSink): shells holding
// what they are built with.
package androidx.media3.exoplayer.audio

import android.content.Context
import androidx.media3.common.audio.AudioProcessor

interface AudioSink

class DefaultAudioSink private constructor(val audioProcessors: List<AudioProcessor>) : AudioSink {
    class Builder(context: Context) {
        private var processors: List<AudioProcessor> = emptyList()
        /**
         * The flag is ignored here, whereas media3 keeps and uses it.
         */
        fun setEnableAudioOutputPlaybackParameters(enabled: Boolean) = this
        fun setAudioProcessors(audioProcessors: Array<AudioProcessor>) = apply { processors = audioProcessors.toList() }
        fun build() = DefaultAudioSink(processors)
    }
}
