/*
 * Holds an optional EditingSession and closes it when close() is called.
 */
package unnamed;

import android.media.metrics.EditingSession;

public final class EditingSessionHolder implements AutoCloseable {

	public final void close() {

		EditingSession mediaDrmSession = this.session;
		// Clearing the field after closing makes a second close() do nothing.
		if (mediaDrmSession != null) {
			mediaDrmSession.close();
			this.session = null;
		}
	}

	public boolean closed;

	public EditingSession session;
}
