/*
 * Posted on the player's handler when playback starts; it calls onStart on the player's controller
 * when one is set.
 */
package com.bytedance.sdk.openadsdk.core.player;

class StartNotifyTask implements Runnable {
    final PlayerEventListener listener;

    StartNotifyTask(PlayerEventListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        if (this.listener.player.controller != null) {
            this.listener.player.controller.onStart();
        }
    }
}
