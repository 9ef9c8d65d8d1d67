/*
 * Immutable list of track group entries with a shared EMPTY instance, list-based equality and a
 * query for whether any selected track has a given type.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Booleans;

public final class TrackGroupCollection {

	public static final TrackGroupCollection EMPTY;
	static {
		EMPTY = new TrackGroupCollection(ImmutableList.of());

		String tag = EmptyTag.TAG;
	}

	public TrackGroupCollection(ImmutableList trackGroups) {

		// Stores an immutable copy, so the collection cannot change after construction.
		this.trackGroups = ImmutableList.copyOf(trackGroups);
	}

	public final boolean hasSelectedTrackType(int i) {
		boolean z = false;
		for (int i2 = 0; i2 < this.trackGroups.size(); i2++) {
			TrackGroupInfo groupInfo = (TrackGroupInfo) this.trackGroups.get(i2);
			// A group matches only if its type equals the argument and at least one of its
			// selected flags is true; an empty collection returns false.
			if (Booleans.contains(groupInfo.selected, true) && groupInfo.trackGroup.type == i) {
				return true;
			}
		}
		return z;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		TrackGroupCollection trackGroupCollection = (TrackGroupCollection) obj;
		// Equal collections hold equal groups in the same order.
		return this.trackGroups.equals(trackGroupCollection.trackGroups);
	}

	public final int hashCode() {
		return this.trackGroups.hashCode();
	}


	public final ImmutableList trackGroups;
}
