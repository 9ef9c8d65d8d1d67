/*
 * Single-method test deciding whether a given event is accepted.
 */
package com.bytedance.event;

public interface EventFilter {
    boolean accept(AppEvent event);
}
