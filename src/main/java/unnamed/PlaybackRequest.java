package unnamed;

/**
 * An immutable value holder whose times are in microseconds. Fields are stored exactly as given,
 * and nothing orders startTimeUs against endTimeUs.
 */
public final class PlaybackRequest {

    public final int sampleIndex;

    public final androidx.media3.common.Format format;

    public final long startTimeUs;

    public final long endTimeUs;

    /**
     * @param sampleIndex See {@link #sampleIndex}.
     * @param format See {@link #format}.
     * @param startTimeUs See {@link #startTimeUs}.
     * @param endTimeUs See {@link #endTimeUs}.
     */
    public PlaybackRequest(int sampleIndex, androidx.media3.common.Format format, long startTimeUs, long endTimeUs) {
        this.sampleIndex = sampleIndex;
        this.format = format;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
