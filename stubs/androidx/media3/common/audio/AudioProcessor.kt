// Stand-in for androidx.media3:media3-common (AudioProcessor, BaseAudioProcessor): PCM processing
// as media3 defines it, with only the members the project calls or overrides.
package androidx.media3.common.audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

interface AudioProcessor {
    class AudioFormat(@JvmField val sampleRate: Int, @JvmField val channelCount: Int, @JvmField val encoding: Int) {
        /**
         * Float PCM counts 4 bytes a sample here and every other encoding counts 2. Media3 uses
         * the true PCM frame size (3 bytes a sample for 24-bit) and C.LENGTH_UNSET for non-PCM
         * encodings.
         */
        @JvmField val bytesPerFrame: Int = channelCount * if (encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT) 4 else 2

        companion object {
            @JvmField val NOT_SET = AudioFormat(-1, -1, -1)
        }
    }

    class UnhandledAudioFormatException(format: AudioFormat) : Exception("Unhandled input format: ${format.encoding}")

    fun configure(inputAudioFormat: AudioFormat): AudioFormat
    fun isActive(): Boolean
    fun queueInput(inputBuffer: ByteBuffer)
    fun queueEndOfStream()
    fun getOutput(): ByteBuffer
    fun isEnded(): Boolean
    fun flush()
    fun reset()

    companion object {
        @JvmField val EMPTY_BUFFER: ByteBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder())
    }
}

abstract class BaseAudioProcessor : AudioProcessor {
    protected var inputAudioFormat = AudioProcessor.AudioFormat.NOT_SET
        private set
    protected var outputAudioFormat = AudioProcessor.AudioFormat.NOT_SET
        private set
    private var pendingOutputFormat = AudioProcessor.AudioFormat.NOT_SET
    private var buffer = AudioProcessor.EMPTY_BUFFER
    private var output = AudioProcessor.EMPTY_BUFFER
    private var inputEnded = false

    final override fun configure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        // The input and output formats take effect at once here. In media3, configure only stages
        // them and flush applies them.
        this.inputAudioFormat = inputAudioFormat
        pendingOutputFormat = onConfigure(inputAudioFormat)
        outputAudioFormat = pendingOutputFormat
        return if (isActive()) pendingOutputFormat else AudioProcessor.AudioFormat.NOT_SET
    }

    override fun isActive(): Boolean = pendingOutputFormat !== AudioProcessor.AudioFormat.NOT_SET

    override fun queueEndOfStream() {
        inputEnded = true
        onQueueEndOfStream()
    }

    override fun getOutput(): ByteBuffer = output.also { output = AudioProcessor.EMPTY_BUFFER }

    override fun isEnded(): Boolean = inputEnded && output === AudioProcessor.EMPTY_BUFFER

    final override fun flush() {
        output = AudioProcessor.EMPTY_BUFFER
        inputEnded = false
        onFlush()
    }

    final override fun reset() {
        flush()
        buffer = AudioProcessor.EMPTY_BUFFER
        pendingOutputFormat = AudioProcessor.AudioFormat.NOT_SET
        inputAudioFormat = AudioProcessor.AudioFormat.NOT_SET
        outputAudioFormat = AudioProcessor.AudioFormat.NOT_SET
        onReset()
    }

    /** Gives a buffer of [size] bytes that becomes the next output. */
    protected fun replaceOutputBuffer(size: Int): ByteBuffer {
        if (buffer.capacity() < size) buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()) else buffer.clear()
        output = buffer
        return buffer
    }

    protected open fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat =
        AudioProcessor.AudioFormat.NOT_SET

    protected open fun onQueueEndOfStream() {}
    protected open fun onFlush() {}
    protected open fun onReset() {}
}
