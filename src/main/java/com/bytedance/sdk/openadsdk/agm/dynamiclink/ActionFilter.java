/*
 * Decides whether a named action may run, given the event that triggered it and the current render
 * state. isAllowed applies its checks in a fixed order: a null action or name is refused; a fixed
 * set of navigation, close, play and mute actions is refused while the render state is skippable;
 * the policy deny list refuses next; the same fixed set is refused again when the trigger is a
 * page visibility change or a topbar sound or close click; and only names in the policy allow list
 * pass.
 */
package com.bytedance.sdk.openadsdk.agm.dynamiclink;

import com.bytedance.sdk.openadsdk.render.model.ActionPolicy;
import com.bytedance.sdk.openadsdk.render.model.ActionSpec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActionFilter {

    private final ActionPolicy config;

    public ActionFilter(ActionPolicy config) {
        this.config = config;
    }

    /**
     * Example: "page.mute" raised by a "page.visible" event is refused even when allow-listed. The
     * same name raised by a non-topbar "click" event, with no skippable state, passes only if it
     * is allow-listed and not deny-listed.
     */
    public boolean isAllowed(ActionSpec action, ActionEvent event, RenderState renderState) {
        if (action == null || action.getName() == null) {
            return false;
        }
        if (renderState != null && renderState.isSkippable() && blockedActions.contains(action.getName())) {
            return false;
        }
        if (isInDenyList(action.getName())) {
            return false;
        }
        if (isVisibilityOrTopbarClick(event) && blockedActions.contains(action.getName())) {
            return false;
        }
        // With no policy or no allow list, every action reaching this point is refused, so an
        // action has to be allow-listed to run.
        return isInAllowList(action.getName());
    }

    private boolean isInAllowList(String name) {
        if (config == null) {
            return false;
        }
        List<String> allowList = config.getAllowList();
        return allowList != null && allowList.contains(name);
    }

    private boolean isInDenyList(String name) {
        if (config == null) {
            return false;
        }
        List<String> denyList = config.getDenyList();
        return denyList != null && denyList.contains(name);
    }

    /**
     * A topbar click counts only when its "value" argument is "sound" or "close". Any other topbar
     * click returns false without checking the visibility names.
     */
    private boolean isVisibilityOrTopbarClick(ActionEvent event) {
        if (event == null) {
            return false;
        }
        if ("topbar".equals(event.getProtocol()) && "click".equals(event.getName())) {
            String action = MapUtils.getString(event.getArgs(), "value", null);
            return "sound".equals(action) || "close".equals(action);
        }
        return "page.visible".equals(event.getName()) || "page.invisible".equals(event.getName());
    }

    /**
     * Names are matched by exact string. The same set serves both the skippable case and the
     * visibility or topbar case.
     */
    private static final Set<String> blockedActions = new HashSet<>(Arrays.asList(
            "page.goto",
            "page.close",
            "page.change_play_status",
            "page.mute",
            "page.unmute",
            "topbar.change_countdown_status",
            "topbar.mute",
            "topbar.unmute"
    ));
}
