/*
 * Posted on the player's handler when playback pauses; it calls onPause on the player's controller
 * when one is set.
 */
package com.bytedance.sdk.openadsdk.core.player;

class PauseNotifyTask implements Runnable {
    final PlayerEventListener listener;

    PauseNotifyTask(PlayerEventListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        if (this.listener.player.controller != null) {
            this.listener.player.controller.onPause();
        }
    }
}
