/*
 * Static entry points and configuration types for an event store. createStore initializes
 * AppContextHolder with the context and then builds a DatabaseConfig from a Config, returned as an
 * EventFilter. dispatch passes a batch of events to a Dispatcher, using the options-aware call
 * when the dispatcher supports it. Config gathers a cipher, per-event-class table processors, an
 * executor provider and retry, cleanup, timeout, concurrency and resume settings; once locked, its
 * setters make no change.
 */
package com.bytedance.event;

import android.content.Context;

import com.bytedance.applog.storage.AppContextHolder;
import com.bytedance.event.storage.DatabaseConfig;
import com.bytedance.applog.storage.LogSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

public class EventHelper {
    public static void setDebug(boolean debug) {
        LogSwitch.setEnabled(debug);
    }

    public static EventFilter createStore(Context context, EventHelper.Config config) {
        AppContextHolder.init(context);
        return new DatabaseConfig(context, config);
    }

    public static <T extends AppEvent> void dispatch(final Dispatcher<T> dispatcher, final ArrayList<T> events, Options options) {
        if (dispatcher == null) {
            return;
        }

        // Null options become synchronous, not immediate, with priority 0.
        options = options != null ? options : Options.createSync();
        // Only an OptionsDispatcher receives the full options; a plain Dispatcher gets just the
        // async flag, so immediate and priority are not passed on.
        if (dispatcher instanceof OptionsDispatcher) {
            ((OptionsDispatcher<T>) dispatcher).dispatchWithOptions(events, options);
        } else {
            dispatcher.dispatch(events, options.isAsync());
        }
    }

    public interface Cipher {
        byte[] encrypt(byte[] data, int cypherType);

        byte[] decrypt(byte[] data, int cypherType);
    }

    public abstract static class Config {
        private final String name;
        private Cipher cipher;
        /**
         * Keyed by event class, so a later processor for the same class replaces the earlier one
         * when its table name is new.
         */
        private final HashMap<Class<? extends AppEvent>, EventTable<? extends AppEvent>> processors =
                new HashMap<>();
        /**
         * Table names already taken; a processor whose table name is here is ignored even if it is
         * for a different class.
         */
        private final HashSet<String> registeredNames = new HashSet<>();
        private boolean retryEnabled;
        private boolean cleanupEnabled;
        /**
         * While true, every setter returns without change; setLocked itself is not gated, so
         * setLocked(false) unlocks the config.
         */
        private boolean locked;
        private ExecutorProvider executorProvider;
        /**
         * Default timeout is 3000 ms, i.e. 3 seconds.
         */
        private long timeoutMillis = 3000L;
        private int retryCount;
        /**
         * Default concurrency is 2.
         */
        private int maxConcurrency = 2;
        private boolean resumable = false;

        public Config(String name) {
            this.name = name;
        }

        public ExecutorProvider getExecutorProvider() {
            return executorProvider;
        }

        public final Config setExecutorProvider(ExecutorProvider executorProvider) {
            if (locked) {
                return this;
            }

            this.executorProvider = executorProvider;
            return this;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public final String getName() {
            return name;
        }

        public final Cipher getCipher() {
            return cipher;
        }

        public final Config setCipher(Cipher cipher) {
            if (locked) {
                return this;
            }

            this.cipher = cipher;
            return this;
        }

        public final Config registerProcessor(Class<? extends AppEvent> clazz,
                                            EventTable<? extends AppEvent> processor) {
            // A locked config, or a null class or processor, is ignored without error.
            if (locked || clazz == null || processor == null) {
                return this;
            }

            // E.g. two processors that both name table "events": the first one registered is kept
            // and the second is dropped.
            String name = processor.getTableName();
            if (registeredNames.contains(name)) {
                return this;
            }

            registeredNames.add(name);
            processors.put(clazz, processor);
            return this;
        }

        /**
         * Returns the map itself, not a copy.
         */
        public final HashMap<Class<? extends AppEvent>, EventTable<? extends AppEvent>> getProcessors() {
            return processors;
        }

        public final boolean isRetryEnabled() {
            return retryEnabled;
        }

        public final Config setRetryEnabled(boolean retryEnabled) {
            if (locked) {
                return this;
            }

            this.retryEnabled = retryEnabled;
            return this;
        }

        public final void setLocked(boolean locked) {
            this.locked = locked;
        }

        public final Config setCleanupEnabled(boolean cleanupEnabled) {
            if (locked) {
                return this;
            }

            this.cleanupEnabled = cleanupEnabled;
            return this;
        }

        public long getTimeoutMillis() {
            return timeoutMillis;
        }

        public Config setTimeoutMillis(long timeoutMillis) {
            if (locked) {
                return this;
            }

            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public int getMaxConcurrency() {
            return maxConcurrency;
        }

        public Config setMaxConcurrency(int maxConcurrency) {
            if (locked) {
                return this;
            }

            this.maxConcurrency = maxConcurrency;
            return this;
        }

        /**
         * Unlike the other setters this returns void, so it cannot be chained.
         */
        public void setRetryCount(int retryCount) {
            if (locked) {
                return;
            }

            this.retryCount = retryCount;
        }

        public boolean isResumable() {
            return resumable;
        }

        public Config setResumable(boolean resumable) {
            if (locked) {
                return this;
            }

            this.resumable = resumable;
            return this;
        }

        public abstract boolean validate();
    }

    public interface Dispatcher<T extends AppEvent> {
        void dispatch(ArrayList<T> events, final boolean async);
    }

    public interface OptionsDispatcher<T extends AppEvent> extends Dispatcher<T> {
        void dispatchWithOptions(final ArrayList<T> events, final Options options);
    }

    /**
     * Options are fixed at creation; the public factories only produce immediate false and
     * priority 0, so other values come only through the private constructor.
     */
    public static class Options {
        private final boolean async;
        private final boolean immediate;
        private final int priority;

        private Options(boolean async, boolean immediate, int priority) {
            this.async = async;
            this.immediate = immediate;
            this.priority = priority;
        }

        public static Options createAsync() {
            return new Options(true, false, 0);
        }

        public static Options createSync() {
            return new Options(false, false, 0);
        }

        /**
         * E.g. create(true) gives the same values as createAsync().
         */
        public static Options create(boolean async) {
            return async ? createAsync() : createSync();
        }

        public boolean isAsync() {
            return async;
        }

        public boolean isImmediate() {
            return immediate;
        }

        public int getPriority() {
            return priority;
        }
    }

    public interface ExecutorProvider {
        ExecutorService getExecutor();
    }

    public interface UploadCallback {
        long getTimestamp();

        void onError(String message);
    }
}
