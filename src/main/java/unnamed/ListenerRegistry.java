/*
 * Pairs a copy-on-write set of listeners, whose iterators see a snapshot, with a volatile
 * dispatcher reference.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry {
   public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
   public volatile androidx.activity.b dispatcher;
}
