/*
 * Holds the state of one sample and passes a finished sample to a SampleOutput.
 */
package unnamed;

public final class BufferedSampleWriter {

    public final SampleOutput sink;
    public long bytesAtLastFlush;
    public boolean hasPendingSample;
    public boolean keyFrame;
    public long timestampUs;
    public int pendingSampleSize;
    public long bytesCount;
    public boolean isDiscontinuous;

    public boolean isStarted;
    public boolean isEnded;
    public boolean isPaused;
    public long lastSampleTimeUs;

    public boolean isFlushing;

    public BufferedSampleWriter(SampleOutput sink) {
        this.sink = sink;
    }

    /**
     * Commits only when a timestamp is set and bytes have arrived since the last flush. The size
     * is their difference, e.g. 340 minus 100 gives 240, and the flag is 1 for a key frame. No
     * field is changed here.
     */
    public final void emitPendingSample(int rawTimestampDeltaUs) {
        // -9223372036854775807L marks an unset timestamp
        if (timestampUs != -9223372036854775807L && bytesCount != bytesAtLastFlush) {
            sink.commitSample(timestampUs, keyFrame ? 1 : 0, (int) (bytesCount - bytesAtLastFlush), rawTimestampDeltaUs, null);
        }
    }
}
