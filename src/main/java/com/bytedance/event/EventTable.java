/*
 * Describes one storage table for events of type T: its name and the SQLite statement that creates
 * it, how stored rows turn back into events, and the limits and timing values a store applies to
 * it. Subclasses supply the name, size and age caps, batch size, retry interval, sync flag and
 * upload callback; defaults cover the stale threshold, which HTTP statuses count as retryable, and
 * compression.
 */
package com.bytedance.event;

import java.util.ArrayList;

public abstract class EventTable<T extends AppEvent<?>> {
    public abstract String getTableName();

    /**
     * data_id is UNIQUE, so two rows cannot share an event id, and IF NOT EXISTS lets the
     * statement run again without error when the table already exists.
     */
    public final String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + getTableName()
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " data_id TEXT UNIQUE,"
                + " data BLOB,"
                + " priority INTEGER DEFAULT 0,"
                + " upload_retry_count INTEGER DEFAULT 0,"
                + " create_time INTEGER,"
                + " cypher_type INTEGER DEFAULT 0);";
    }

    public abstract void loadEvents(ArrayList<T> events, EventHelper.Dispatcher<T> dispatcher);

    public abstract int getMaxEvents();

    public abstract long getMaxAge();

    public long getStaleThreshold() {
        // 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
        return 30 * 60 * 1000L;
    }

    public boolean isRetryableStatus(int httpStatus) {
        // Status 499 and all of 500 to 599 are retryable, e.g. 503 gives true while 404 and 600
        // give false.
        return httpStatus == 499 || (httpStatus >= 500 && httpStatus < 600);
    }

    public abstract T createEvent(String id, byte[] bytes, int priority, int cypherType);

    public abstract int getBatchSize();

    public abstract long getRetryInterval();

    public abstract EventHelper.UploadCallback getUploadCallback();

    public abstract boolean isSyncEnabled();

    public boolean isCompressed() {
        return false;
    }

    public abstract int getMaxSize();

    public abstract long getRetention();

    public abstract long getMinTime();
}
