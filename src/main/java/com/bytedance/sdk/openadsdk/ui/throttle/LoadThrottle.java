/*
 * Decides whether a load may start: null events, page, topbar or dialog events against a skippable
 * or differently labelled state, sixteen or more active loads, and a held lock all refuse. Callers
 * adjust the counter with increment/decrement and the lock with tryAcquire/release, and canLoad
 * reads both without changing them.
 */
package com.bytedance.sdk.openadsdk.ui.throttle;

import com.bytedance.sdk.openadsdk.agm.dynamiclink.ActionEvent;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderState;

public final class LoadThrottle {

    private int activeCount = 0;
    private boolean locked = false;

    private static final int MAX_CONCURRENT = 16;

    public boolean canLoad(ActionEvent event, RenderState curState) {
        if (event == null) {
            return false;
        }
        if (curState != null && curState.isSkippable() && isDialogOrPage(event)) {
            return false;
        }
        // A page-like event aimed at another label than the current state is rejected
        if (curState != null && isDialogOrPage(event)) {
            String targetLabel = event.getTargetLabel();
            if (targetLabel != null && !targetLabel.equals(curState.getLabel())) {
                return false;
            }
        }
        if (activeCount >= MAX_CONCURRENT) {
            return false;
        }
        if (locked) {
            return false;
        }
        return true;
    }

    public void increment() {
        activeCount++;
    }

    public void decrement() {
        // Keeps the count from going below zero when decrements outnumber increments.
        if (activeCount > 0) {
            activeCount--;
        }
    }

    public boolean tryAcquire() {
        // Acquiring ignores activeCount and succeeds whenever the lock is free.
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public void release() {
        locked = false;
    }

    private boolean isDialogOrPage(ActionEvent event) {
        String type = event.getType();
        return "page".equals(type) || "topbar".equals(type) || "dialog".equals(type);
    }
}
