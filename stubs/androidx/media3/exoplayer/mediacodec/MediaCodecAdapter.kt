// Stand-in for androidx.media3:media3-exoplayer (MediaCodecAdapter): the factory type only.
package androidx.media3.exoplayer.mediacodec

interface MediaCodecAdapter {
    interface Factory {
        companion object {
            val DEFAULT: Factory = object : Factory {}
        }
    }
}
