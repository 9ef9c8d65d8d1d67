/*
 * Fans one playback event out to every registered listener: each dispatch method walks the
 * listener entries and posts one notification object per entry onto that entry's handler through
 * EmptyTag.post. Each notification gets this dispatcher, the listener and any payload, plus a byte
 * that selects which event it carries, so several events share a few runnable classes.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {

	public final void dispatchCompleted() {

		// Iterating a CopyOnWriteArrayList reads a snapshot, so entries added or removed during
		// dispatch do not change this pass.
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			ListenerEntry entry = (ListenerEntry) iterator.next();
			EmptyTag.post(entry.handler, new ListenerNotification(this, entry.listener, (byte) 1));
		}
	}

	public final void dispatchError(Exception error) {

		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			ListenerEntry entry = (ListenerEntry) iterator.next();
			// The byte tells the shared runnable class which event it carries; 2 here and 3 in
			// dispatchEvent must stay distinct.
			EmptyTag.post(entry.handler, new DispatchRunnable(this, entry.listener, error, (byte) 2));
		}
	}

	public final void dispatchEvent(MediaEvent eventType) {

		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			ListenerEntry entry = (ListenerEntry) iterator.next();
			EmptyTag.post(entry.handler, new DispatchRunnable(this, entry.listener, eventType, (byte) 3));
		}
	}

	public final void dispatchProgress(int progress) {

		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			ListenerEntry entry = (ListenerEntry) iterator.next();
			EmptyTag.post(entry.handler, new IndexedNotification((byte) 1, progress, this, entry.listener));
		}
	}

	public final void dispatchStarted() {

		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			ListenerEntry entry = (ListenerEntry) iterator.next();
			EmptyTag.post(entry.handler, new ListenerNotification(this, entry.listener, (byte) 0));
		}
	}

	/**
	 * The list is stored by reference, so later changes by its owner show up in later dispatches.
	 */
	public EventDispatcher(CopyOnWriteArrayList listenerEntries, int index,
			MediaPeriodKey id) {

		this.listeners = listenerEntries;
		this.windowIndex = index;
		this.mediaPeriodId = id;
	}


	public final MediaPeriodKey mediaPeriodId;

	public final CopyOnWriteArrayList listeners;

	public final int windowIndex;
}
