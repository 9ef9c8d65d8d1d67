/*
 * Produces ids made of a prefix plus a counter that starts at initialId and grows by step on each
 * generateNewId.
 */
package unnamed;

public final class TrackIdGenerator {

	public TrackIdGenerator(int i, int i2, int i3) {

		// Integer.MIN_VALUE means no prefix, which the two-argument constructor passes.
		this.prefix = i != Integer.MIN_VALUE ? i + "/" : "";
		this.initialId = i2;
		// Step is narrowed to short, so values beyond its range wrap.
		this.step = (short) i3;
		this.currentId = Integer.MIN_VALUE;
		this.id = "";
	}

	public TrackIdGenerator(int i, int i2) {
		this(Integer.MIN_VALUE, i, i2);
	}

	public final void generateNewId() {
		// E.g. (1, 5, 10) yields "1/5", then "1/15"; the two-argument (5, 10) yields "5", then
		// "15".
		this.currentId = this.currentId == Integer.MIN_VALUE ? this.initialId
				: this.currentId + this.step;
		this.id = this.prefix + this.currentId;
	}

	public final void checkInitialized() {
		// Throws until generateNewId has run at least once.
		if (this.currentId != Integer.MIN_VALUE) {
            return;
        }

		throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
	}


	public String id;
	public final String prefix;
	public final int initialId;
	public final short step;

	public int currentId;
}
