/*
 * Base for a queued event with a fixed id and creation time, a mutable priority and upload retry
 * count, and a payload that is either given directly or produced on first use by a DataProvider.
 * Subclasses supply the serialized bytes and a cypher type number.
 */
package com.bytedance.event;

import com.bytedance.applog.storage.DebugFlags;

public abstract class AppEvent<D> {
    private final String id;
    private final long createTime;
    private int priority;
    private int uploadRetryCount;
    private D data;
    private DataProvider<D> dataSource;

    public AppEvent(String id, DataProvider<D> dataSource) {
        this.id = id;
        this.dataSource = dataSource;
        // Creation time is milliseconds since the epoch, taken when the event is constructed.
        this.createTime = System.currentTimeMillis();
    }

    public AppEvent(String id, D data) {
        this.id = id;
        this.data = data;
        this.createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getUploadRetryCount() {
        return uploadRetryCount;
    }

    public void setUploadRetryCount(int uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    public abstract byte[] serialize();

    public abstract int getCypherType();

    public D getData() {
        D d = this.data;
        // The provider is consulted only while data is null; a non-null result is kept, but a null
        // result means the provider is asked again on the next call.
        if (d == null && dataSource != null) {
            d = dataSource.get();
            this.data = d;
        }

        return d;
    }

    @Override
    public String toString() {
        // Field details are printed only when DebugFlags.enabled is set; otherwise Object's
        // default text is used.
        if (DebugFlags.enabled) {
            return "AppEvent{" +
                    ", createTime=" + createTime +
                    ", id=" + id +
                    ", uploadRetryCount=" + uploadRetryCount +
                    '}';
        }

        return super.toString();
    }

    public String getId() {
        return id;
    }

    public interface DataProvider<T> {
        T get();
    }
}
