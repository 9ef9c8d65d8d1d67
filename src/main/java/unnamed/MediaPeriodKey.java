/*
 * Immutable key that identifies a media period at a position, optionally narrowed to one ad in an
 * ad group. An adGroupIndex of -1 marks content rather than an ad, and the shorter constructors
 * fill -1 into every field they omit. equals compares all five fields, while equalsIgnoringNextAd
 * skips nextAdGroupIndex. hashCode covers all five, so keys that are equal hash alike.
 */
package unnamed;

public final class MediaPeriodKey {
    public final Object periodUid;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final long positionUs;
    /**
     * -1 when the constructor used does not set it.
     */
    public final int nextAdGroupIndex;

    public MediaPeriodKey(Object object, int adGroupIndex, int adIndexInAdGroup, long positionUs, int nextAdGroupIndex) {
        this.periodUid = object;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.positionUs = positionUs;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }

    public MediaPeriodKey(Object object, long positionUs, int nextAdGroupIndex) {
        this(object, -1, -1, positionUs, nextAdGroupIndex);
    }

    public MediaPeriodKey(Object object) {
        // Delegates with positionUs set to -1.
        this(-1L, object);
    }

    public MediaPeriodKey(long positionUs, Object object) {
        this(object, -1, -1, positionUs, -1);
    }

    /**
     * Returns this same instance when the uid already equals the argument, so a reference
     * comparison shows nothing changed.
     */
    public final MediaPeriodKey withPeriodUid(Object object) {
        if (this.periodUid.equals(object)) {
            return this;
        }
        return new MediaPeriodKey(object, this.adGroupIndex, this.adIndexInAdGroup, this.positionUs, this.nextAdGroupIndex);
    }

    public final boolean equalsIgnoringNextAd(MediaPeriodKey mediaPeriodKey) {
        if (mediaPeriodKey == null) {
            return false;
        }
        if (this == mediaPeriodKey) {
            return true;
        }
        // periodUid must be non-null, because equals is called on it.
        return this.periodUid.equals(mediaPeriodKey.periodUid) && this.adGroupIndex == mediaPeriodKey.adGroupIndex && this.adIndexInAdGroup == mediaPeriodKey.adIndexInAdGroup && this.positionUs == mediaPeriodKey.positionUs;
    }

    public final boolean isAd() {
        return this.adGroupIndex != -1;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MediaPeriodKey)) {
            return false;
        }
        MediaPeriodKey mediaPeriodKey = (MediaPeriodKey)object;
        if (!this.equalsIgnoringNextAd(mediaPeriodKey) || this.nextAdGroupIndex != mediaPeriodKey.nextAdGroupIndex) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int uidHash = this.periodUid.hashCode();
        int group = this.adGroupIndex;
        int index = this.adIndexInAdGroup;
        // The cast keeps only the low 32 bits of positionUs, so positions that differ only above
        // those bits share a hash.
        int position = (int)this.positionUs;
        // 527 is 17 * 31, and each further field is folded in with a factor of 31.
        return ((((uidHash + 527) * 31 + group) * 31 + index) * 31 + position) * 31 + this.nextAdGroupIndex;
    }
}
