// Stand-in for androidx.media3:media3-muxer (Muxer, BufferInfo): only the members the project calls.
package androidx.media3.muxer

import androidx.media3.common.Format
import java.nio.ByteBuffer

interface Muxer : AutoCloseable {
    interface Factory {
        fun create(path: String): Muxer
    }

    fun addTrack(format: Format): Int
    fun writeSampleData(trackId: Int, byteBuffer: ByteBuffer, bufferInfo: BufferInfo)
    override fun close()
}

class BufferInfo(@JvmField val presentationTimeUs: Long, @JvmField val size: Int, @JvmField val flags: Int)
