/*
 * Routes ActionEvents to listeners registered under a (protocol, name) key, and matches events
 * against the document's action bindings by their trigger filters. dispatch delivers to a copy of
 * the key's listener list, so listeners may subscribe or cancel during delivery without changing
 * the current round. Dispatches raised from inside listeners nest; beyond sixteen levels they are
 * queued and then drained in arrival order once the outermost dispatch finishes. All state lives
 * in plain maps and lists with no locking.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

import com.bytedance.sdk.openadsdk.render.model.ActionBinding;
import com.bytedance.sdk.openadsdk.render.model.LinkDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class EventDispatcher {

    /**
     * A listener registered under several keys appears once in each key's list. Subscribing the
     * same listener twice on one key makes it appear, and be called, twice.
     */
    private final Map<EventKey, List<Listener>> listenersByKey = new HashMap<>();
    private final List<ActionEvent> deferredEvents = new ArrayList<>();
    /**
     * Counts only dispatches that are currently delivering to listeners. A dispatch that finds no
     * listeners does not raise it.
     */
    private int dispatchDepth;
    private final LinkDocument material;

    public EventDispatcher(LinkDocument material) {
        this.material = material;
    }

    /**
     * A null key set or a null listener yields a handle with no subscription, whose cancel does
     * nothing. Null keys are skipped here, and unsubscribe finds nothing stored for them.
     */
    public SubscriptionHandle subscribe(Set<EventKey> keys, Listener listener) {
        if (keys == null || listener == null) {
            return new SubscriptionHandle(null);
        }
        for (EventKey key : keys) {
            if (key == null) {
                continue;
            }
            List<Listener> listeners = listenersByKey.get(key);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listenersByKey.put(key, listeners);
            }
            listeners.add(listener);
        }
        return new SubscriptionHandle(new Subscription(keys, listener));
    }

    /**
     * Returns false for a null event or a queued one. It returns true otherwise, even when no
     * listener was registered for the key.
     */
    public boolean dispatch(ActionEvent event) {
        if (event == null) {
            return false;
        }
        // Events raised beyond the nesting limit are queued instead of delivered
        if (dispatchDepth >= 16) {
            deferredEvents.add(event);
            return false;
        }
        EventKey key = EventKey.fromEvent(event);
        List<Listener> listeners = listenersByKey.get(key);
        if (listeners != null && !listeners.isEmpty()) {
            List<Listener> snapshot = new ArrayList<>(listeners);
            dispatchDepth++;
            try {
                for (int i = 0; i < snapshot.size(); i++) {
                    Listener listener = snapshot.get(i);
                    if (listener != null) {
                        listener.onEvent(event);
                    }
                }
            } finally {
                // Depth is restored even when a listener throws. The exception then skips the
                // draining below, leaving queued events for the next outermost dispatch.
                dispatchDepth--;
            }
        }
        // Draining happens only at depth zero. Each drained event may nest and queue further
        // events, and the loop keeps going until the queue is empty.
        if (dispatchDepth == 0) {
            while (!deferredEvents.isEmpty()) {
                dispatch(deferredEvents.remove(0));
            }
        }
        return true;
    }

    /**
     * Returns matching bindings in document order. The result is an empty list, never null, for a
     * null event or a null document.
     */
    public List<ActionBinding> matchActions(ActionEvent event) {
        List<ActionBinding> result = new ArrayList<>();
        if (event == null || material == null) {
            return result;
        }
        List<ActionBinding> actions = material.getActions();
        for (int i = 0; i < actions.size(); i++) {
            ActionBinding action = actions.get(i);
            if (matches(action, event)) {
                result.add(action);
            }
        }
        return result;
    }

    public void clear() {
        listenersByKey.clear();
        deferredEvents.clear();
        dispatchDepth = 0;
    }

    /**
     * The filter checks "name" (falling back to "type"), then "protocol", then "pageId" (falling
     * back to args.pageId), then every arg. Example: trigger
     * {"name":"click","args":{"value":"close"}} matches a click event with any protocol and page
     * whose "value" arg is "close".
     */
    private boolean matches(ActionBinding action, ActionEvent event) {
        if (action == null || action.getTrigger() == null) {
            return false;
        }
        JSONObject filter = action.getTrigger();
        if (!valueMatches(filter.optString("name", filter.optString("type", null)), event.getName())) {
            return false;
        }
        if (!valueMatches(filter.optString("protocol", null), event.getProtocol())) {
            return false;
        }
        String pageId = filter.optString("pageId", null);
        if (pageId == null || pageId.length() == 0) {
            JSONObject args = filter.optJSONObject("args");
            pageId = args == null ? null : args.optString("pageId", null);
        }
        if (!valueMatches(pageId, event.getPageId())) {
            return false;
        }
        return argsMatch(filter.optJSONObject("args"), event.getArgs());
    }

    /**
     * When an args filter is present, an event with null args fails even if the filter is empty.
     * Each expected value is read as a string with optString.
     */
    private boolean argsMatch(JSONObject expectedArgs, Map<String, Object> actualArgs) {
        if (expectedArgs == null) {
            return true;
        }
        if (actualArgs == null) {
            return false;
        }
        Iterator<String> keys = expectedArgs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String expected = expectedArgs.optString(key, null);
            String actual = MapUtils.getString(actualArgs, key, null);
            if (!valueMatches(expected, actual)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty expected value is a wildcard. Otherwise the match is exact and
     * case-sensitive, so a null actual value fails.
     */
    private boolean valueMatches(String expected, String actual) {
        return expected == null || expected.length() == 0 || expected.equals(actual);
    }

    public interface Listener {
        void onEvent(ActionEvent event);
    }

    /**
     * Copies the keys so that later changes to the caller's set do not alter what cancel removes.
     */
    private final class Subscription {
        private final Listener listener;
        private final Set<EventKey> keys;

        private Subscription(Set<EventKey> keys, Listener listener) {
            this.keys = new HashSet<>(keys);
            this.listener = listener;
        }

        /**
         * Removes one occurrence of the listener per key and drops keys whose lists become empty.
         */
        private void unsubscribe() {
            for (EventKey key : keys) {
                List<Listener> listeners = listenersByKey.get(key);
                if (listeners == null) {
                    continue;
                }
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    listenersByKey.remove(key);
                }
            }
        }
    }

    public static final class SubscriptionHandle {
        private final Subscription subscription;
        private boolean cancelled;

        private SubscriptionHandle(Subscription subscription) {
            this.subscription = subscription;
        }

        /**
         * A second cancel returns immediately.
         */
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * A null protocol or name is a valid key part; both parts must be equal for an event to reach
     * the key's listeners.
     */
    public static final class EventKey {
        private final String protocol;
        private final String name;

        public EventKey(String protocol, String name) {
            this.protocol = protocol;
            this.name = name;
        }

        private static EventKey fromEvent(ActionEvent event) {
            return new EventKey(event.getProtocol(), event.getName());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof EventKey)) {
                return false;
            }
            EventKey that = (EventKey) obj;
            return equalsNullable(protocol, that.protocol) && equalsNullable(name, that.name);
        }

        @Override
        public int hashCode() {
            int result = protocol == null ? 0 : protocol.hashCode();
            result = 31 * result + (name == null ? 0 : name.hashCode());
            return result;
        }

        private static boolean equalsNullable(String left, String right) {
            if (left == null) {
                return right == null;
            }
            return left.equals(right);
        }
    }
}
