/*
 * Defines the query side of a media player, namely its state flags, position, duration and mute
 * state. A nested callback interface lets an implementation report lifecycle and playback events,
 * and each call passes the player itself so one listener can serve several players.
 */
package com.bykv.vk.openvk.media;

import com.bykv.vk.openvk.media.options.PlayerEvents;

public interface MediaPlayer2 {
    // 播放状态
    boolean isPlaying();
    boolean isPrepared();
    boolean isCompleted();
    boolean isStalled();
    boolean isError();

    /**
     * 播放器回调
     */
    interface PlayerCallback {
        void onPrepared(MediaPlayer2 player);
        void onPlay(MediaPlayer2 player);
        void onProgress(MediaPlayer2 player, int percent);
        void onSizeChanged(MediaPlayer2 player, int width, int height);
        void onBufferUpdate(MediaPlayer2 player, int percent, int secondary, int total);
        void onSeek(MediaPlayer2 player, long positionMs);
        void onTimeUpdate(MediaPlayer2 player, long currentMs, long totalMs);
        /**
         * Carries the new state as a PlayerEvents value, alongside the dedicated per-event
         * callbacks.
         */
        void onStateChange(MediaPlayer2 player, PlayerEvents state);
        void onMuteChanged(MediaPlayer2 player, boolean muted);
        void onPause(MediaPlayer2 player);
        void onStop(MediaPlayer2 player);
        void onError(MediaPlayer2 player, int errorCode);
        void onReleased(MediaPlayer2 player);
    }

    // 播放核信息
    int getCurrentPosition();
    int getDuration();
    boolean isMuted();

}
