/*
 * Abstract listener whose subclasses handle subscribe, cancel, complete and detach events and
 * build a handler per channel id, sharing one public lock object.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class ChannelListener {
    public final Object lock = new Object();

    public abstract void onSubscribe(kotlinx.coroutines.channels.b channelId);

    public abstract void onCancel();

    public abstract void onComplete();

    public abstract Function1 createHandler(kotlinx.coroutines.channels.b channelId);

    public abstract void onDetach(kotlinx.coroutines.channels.b channelId);
}
