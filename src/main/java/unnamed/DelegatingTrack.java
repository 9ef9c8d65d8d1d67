/*
 * Forwards timeline, item, item-update and single-window queries to one wrapped SourceNode, and
 * passes window indices and media times through unchanged. Period ids go through transformState,
 * which subclasses may override. prepare resets the tag and then calls onUpdate, which by default
 * hands the delegate to prepareChild with a null id. Timeline changes reported for the child go to
 * the subclass through applyState.
 */
package unnamed;

public abstract class DelegatingTrack extends CompositeSourceNode {
    public final SourceNode delegate;

    public DelegatingTrack(SourceNode delegate) {
        this.delegate = delegate;
    }

    public final void dispatchUpdate() {
        // The null id matches the ignored id arguments of the mapping methods below.
        prepareChild(null, delegate);
    }

    public void onUpdate() {
        dispatchUpdate();
    }

    @Override
    public final SourceTimeline getTimeline() {
        return delegate.getTimeline();
    }

    @Override
    public final androidx.media3.common.c getItem() {
        return delegate.getItem();
    }

    @Override
    public final boolean isSingleWindow() {
        return delegate.isSingleWindow();
    }

    @Override
    public final void prepare(TransferObserver error) {
        tag = EmptyTag.of(null);
        onUpdate();
    }

    @Override
    public void updateItem(androidx.media3.common.c componentState) {
        delegate.updateItem(componentState);
    }

    @Override
    public final int mapWindowIndex(int childWindowIndex, Integer id) {
        // Identity mapping: child window index 3 stays 3.
        return childWindowIndex;
    }

    @Override
    public final long mapMediaTime(Integer id, long childMediaPeriodDurationUs) {
        return childMediaPeriodDurationUs;
    }

    @Override
    public final void onChildTimelineChanged(Integer id, SourceNode mediaSoures, SourceTimeline newTimeline) {
        // The id and source are ignored; only the new timeline reaches the subclass.
        applyState(newTimeline);
    }

    @Override
    public final PeriodId mapPeriodId(Integer id, PeriodId mediaPeriodId) {
        return transformState(mediaPeriodId);
    }

    /**
     * The default leaves the period id as is; subclasses override it to remap ids.
     */
    public PeriodId transformState(PeriodId mediaPeriodId) {
        return mediaPeriodId;
    }

    public abstract void applyState(SourceTimeline timetable);
}
