/*
 * Delivers a delayed completion for PlayerEventListener; the call returns early when
 * player.started is already set.
 */
package com.bytedance.sdk.openadsdk.core.player;

import com.bykv.vk.openvk.media.video.api.MediaPlayer2;

class RetryPlayTask implements Runnable {
    final PlayerEventListener listener;
    final MediaPlayer2 mediaPlayer;

    RetryPlayTask(PlayerEventListener o, MediaPlayer2 mp) {
        this.listener = o;
        this.mediaPlayer = mp;
    }

    @Override
    public void run() {
        this.listener.onCompletion(this.mediaPlayer);
    }
}
