/*
 * Carries one codec output buffer index and its presentation time; renderAt passes both to the
 * renderer with the caller's time, while skip passes the index to the codec and then notifies the
 * renderer.
 */
package unnamed;

import android.os.Trace;

/**
 * Holds a decoded output buffer so it can later be rendered at a given time or dropped.
 */
public final class FrameRenderAction implements FrameAction
{
    public final androidx.media3.exoplayer.video.a renderer;
    public final androidx.media3.exoplayer.mediacodec.c codec;
    public final int bufferIndex;
    public final long presentationTimeUs;

    public FrameRenderAction(androidx.media3.exoplayer.video.a renderer,
                             androidx.media3.exoplayer.mediacodec.c codec, int bufferIndex, long presentationTimeUs)
    {
        this.renderer = renderer;
        this.codec = codec;
        this.bufferIndex = bufferIndex;
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public void renderAt(long presentationTimeNs)
    {
        // The stored time is in microseconds and the argument in nanoseconds; both go through
        // unchanged, so no unit conversion happens here.
        renderer.Y0(codec, bufferIndex, presentationTimeUs, presentationTimeNs);
    }

    @Override
    public void skip()
    {
        Trace.beginSection("dropVideoBuffer");
        codec.j(bufferIndex);
        // The trace section closes before the renderer call, so only the codec call is timed.
        Trace.endSection();
        renderer.e1(0, 1);
    }
}
