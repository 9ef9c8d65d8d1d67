package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.encoder.AudioCodec

/**
 * Gives access to the input buffers of a [MediaCodec] by index.
 */
class InputBufferCompat(var currentDecoder: MediaCodec) {

  constructor(audioCodec: AudioCodec): this(audioCodec.native)

  operator fun get(index: Int): ByteBuffer? {
    // A negative index, such as the try-again result of dequeueInputBuffer, yields null instead of
    // reaching the codec.
    return if (index >= 0) {
      currentDecoder.getInputBuffer(index)
    } else null
  }
}
