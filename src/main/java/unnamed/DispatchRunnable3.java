/*
 * Carries one load notification to be run later. run unpacks pair into an int and a MediaPeriodKey
 * and hands them, with session and chunk, to owner.parent.analyticsSink, cast to
 * DefaultAnalyticsSink. An eventType of 0 reports a load event; any other value reports a load
 * outcome.
 */
package unnamed;

import android.util.Pair;

public final class DispatchRunnable3 implements Runnable {

    public final byte eventType;

    public final PlaybackRequest chunk;

    public final LoadEventData session;

    public final MediaEventForwarder owner;

    /**
     * first must be an Integer and second a MediaPeriodKey; otherwise run fails with a
     * ClassCastException, or with a NullPointerException when first is null.
     */
    public final Pair pair;

    public DispatchRunnable3(MediaEventForwarder owner, Pair pair, LoadEventData loadEventInfo, PlaybackRequest mediaLoadData, byte b) {
        this.eventType = b;
        this.owner = owner;
        this.pair = pair;
        session = loadEventInfo;
        chunk = mediaLoadData;
    }

    @Override
    public final void run() {
        final byte eventType = this.eventType;
        final PlaybackRequest chunk = this.chunk;
        final LoadEventData session = this.session;
        final Pair pair = this.pair;
        final MediaEventForwarder owner = this.owner;
        switch (eventType) {
            case 0: {
                // The sink is read when run executes, not at construction.
                final AnalyticsSink sink = owner.parent.analyticsSink;
                final int intValue = (Integer) pair.first;
                final MediaPeriodKey mediaPeriodKey = (MediaPeriodKey) pair.second;
                ((DefaultAnalyticsSink) sink).reportLoadEvent(intValue, mediaPeriodKey, session, chunk);
                return;
            }
            default: {
                final AnalyticsSink sink = owner.parent.analyticsSink;
                final int intValue = (Integer) pair.first;
                final MediaPeriodKey mediaPeriodKey = (MediaPeriodKey) pair.second;
                ((DefaultAnalyticsSink) sink).reportLoadOutcome(intValue, mediaPeriodKey, session, chunk);
                return;
            }
        }
    }
}
