/*
 * Runnable that reports one analytics event for a player component. The command type picks an
 * event id and an event object. run sends them through the AnalyticsDispatcher reached from
 * holder.component's player. The type is fixed by which constructor runs, except for the (Object,
 * byte) constructor, which takes the type directly. run always casts holder.component to
 * PlayerComponentListener and listener.player.s to AnalyticsDispatcher, so either cast throws
 * ClassCastException if the objects are of other types.
 */
package unnamed;

public final class PlayerCommandTask implements Runnable {
    /**
     * Values 0 to 8 pick a specific event; any other value, negatives included, takes the default
     * branch with id 1012.
     */
    public final byte commandType;
    public final FormatHolder holder;

    public PlayerCommandTask(FormatHolder holder, String text, long first, long second) {
        // Type 8, sent as event id 1008.
        commandType = 8;
        this.holder = holder;
    }

    @Override
    public final void run() {
        byte commandType = this.commandType;
        FormatHolder holder = this.holder;
        // Type to event id: 0 to 1007, 1 to 1010, 2 to 1011, 3 to 1031, 4 to 1032, 5 to 1029, 6 to
        // 1014, 7 to 1009, 8 to 1008; each event time comes from collector.currentEventTime() when
        // run executes, not when the task was built.
        switch (commandType) {
            case 0:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1007, new EventAction((byte) 25));
                    return;
                }
            case 1:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1010, new EventCallback((byte) 7));
                    return;
                }
            case 2:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1011, new EventCallback((byte) 4));
                    return;
                }
            case 3:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1031, new EventCallback((byte) 25));
                    return;
                }
            case 4:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1032, new EventHandler((byte) 5));
                    return;
                }
            case 5:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1029, new EventHandler((byte) 3));
                    return;
                }
            case 6:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1014, new EventHandler((byte) 7));
                    return;
                }
            case 7:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1009, new EventCallback((byte) 29));
                    return;
                }
            case 8:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1008, new EventCallback((byte) 10));
                    return;
                }
            default:
                {
                    PlayerComponentListener listener = (PlayerComponentListener) holder.component;
                    String info = EmptyTag.info;
                    AnalyticsDispatcher collector = (AnalyticsDispatcher) listener.player.s;
                    collector.sendEvent(collector.currentEventTime(), 1012, new EventAction((byte) 27));
                    return;
                }
        }
    }

    public PlayerCommandTask(FormatHolder holder, long time) {
        // Type 1, sent as event id 1010.
        commandType = 1;
        this.holder = holder;
    }

    public PlayerCommandTask(FormatHolder holder, androidx.media3.common.b format, DecoderEvaluation evaluation) {
        // Type 7, sent as event id 1009.
        commandType = 7;
        this.holder = holder;
    }

    public PlayerCommandTask(FormatHolder holder, Object value, byte type) {
        // Type is taken as given, so the caller chooses the event directly; see the mapping in
        // run.
        commandType = type;
        this.holder = holder;
    }

    public PlayerCommandTask(FormatHolder holder, int count, long first, long second) {
        // Type 2, sent as event id 1011.
        commandType = 2;
        this.holder = holder;
    }
}
