/*
 * Takes the looping player's events and turns them into VideoPlayer state changes, controller work
 * posted on the player's handler, play-state logs, stats and VAST tracker calls. Events that
 * pause, stop, buffer, fail or release playback cancel the pending progressTask before posting
 * their own task. A size change starts DurationFetchTask on a background handler, which leads on
 * to ReadyCheckTask. Near the end of playback onProgressUpdate schedules RetryPlayTask, and the
 * started flag in onCompletion makes a repeated completion return early once the flag is set.
 */
package com.bytedance.sdk.openadsdk.core.player;

import com.bykv.vk.openvk.media.video.api.MediaPlayer2;
import com.bykv.vk.openvk.media.video.api.model.PlayerError;
import com.bytedance.sdk.component.utils.ThreadUtils;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.vast.AdTracker;
import com.bytedance.sdk.openadsdk.core.vast.model.VastError;
import com.bytedance.sdk.openadsdk.monitor.event.EventLogger;
import com.bytedance.sdk.openadsdk.monitor.stats.AdStatsReporter;

class PlayerEventListener implements LoopablePlayerProxy.ProgressListener {

    final VideoPlayer player;
    /**
     * True until the near-end completion has been scheduled; nothing in this class sets it back to
     * true, so that scheduling happens at most once per listener.
     */
    private boolean pendingPreload;

    PlayerEventListener(VideoPlayer nRewardPlayer) {
        this.player = nRewardPlayer;
        this.pendingPreload = true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer2 mediaPlayer, int err) {
    }

    @Override
    public void onError(MediaPlayer2 mediaPlayer, PlayerError err) {
        String str = player.tag;
        err.getCode();
        err.getExtra();
        err.getMessage();
        // Cancels the progressTask that onPlayStart schedules through scheduleProgress.
        player.handler.removeCallbacks(player.progressTask);
        player.handler.post(new EzClosure1x4(this));
        player.handleError(err);
        EventLogger.logPlayState(player.adInfo, 6);
        AdStatsReporter.reportPlayError(player.adInfo);
        if (player.stateListener != null) {
            player.stateListener.onStateChanged(14);
        }
        if (player.eventListener != null) {
            player.eventListener.onEvent(4);
        }

        // The tracker hears of a general linear ad error only when the ad carries video ad info
        // that has a tracker.
        AdInfo info = player.adInfo.getVideoAdInfo();
        if (info != null) {
            AdTracker tracker = info.getTracker();
            if (tracker != null) {
                tracker.onError(VastError.GENERAL_LINEAR_AD_ERROR);
            }
        }
    }

    @Override
    public void onRenderStart(MediaPlayer2 mediaPlayer) {
        String str = player.tag;
    }

    @Override
    public void onBufferingChanged(MediaPlayer2 mediaPlayer, boolean buffering) {
        String str = player.tag;
        player.handler.removeCallbacks(player.progressTask);
        player.handler.post(new EzClosure1x5(this));
    }

    @Override
    public void onPlayStop(MediaPlayer2 mediaPlayer) {
        EventLogger.logPlayState(player.adInfo, 0);
        if (player.stateListener != null) {
            player.stateListener.onStateChanged(1);
        }
        if (player.eventListener != null) {
            player.eventListener.onEvent(1);
        }
    }

    @Override
    public void onPlayStart(MediaPlayer2 mediaPlayer, int w, int h, int i2) {
        String str = player.tag;
        // playing and the scheduled progress task go together: both are set here and both are
        // cleared in onPlayPause and onPrepared.
        player.playing = true;
        player.scheduleProgress();
        player.handler.post(new StartNotifyTask(this));
        EventLogger.logPlayState(player.adInfo, 3);
        if (player.stateListener != null) {
            player.stateListener.onStateChanged(4);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer2 mediaPlayer, int w, int h) {
        String str = player.tag;
        // The size is read off this thread; DurationFetchTask posts the resize back to
        // player.handler.
        ThreadUtils.getBackgroundHandler().post(new DurationFetchTask(this));
    }

    @Override
    public void onPlayPause(MediaPlayer2 mediaPlayer, int state) {
        String str = player.tag;
        player.playing = false;
        player.handler.removeCallbacks(player.progressTask);
        player.handler.post(new PauseNotifyTask(this));
        EventLogger.logPlayState(player.adInfo, 0);
        if (player.stateListener != null) {
            player.stateListener.onStateChanged(5);
        }
    }

    @Override
    public void onPlayResume(MediaPlayer2 mediaPlayer) {
        AdInfo info = player.adInfo.getVideoAdInfo();
        if (info != null) {
            AdTracker tracker = info.getTracker();
            if (tracker != null) {
                // The tracker resumes from player.lastProgress.
                tracker.onResume(player.lastProgress);
            }
        }
        EventLogger.logPlayState(player.adInfo, 3);
        if (player.stateListener != null) {
            player.stateListener.onStateChanged(0);
        }
        if (player.eventListener != null) {
            player.eventListener.onEvent(2);
        }
    }

    @Override
    public void onCompletion(MediaPlayer2 mp) {
        // compareAndSet lets only one caller through while started is false, so the regular
        // completion and the delayed one from RetryPlayTask cannot both report.
        if (!player.started.compareAndSet(false, true)) return;

        String str = player.tag;
        player.handler.post(new EzClosure1x1(this));

        AdInfo info = player.adInfo.getVideoAdInfo();
        if (info != null) {
            AdTracker tracker = info.getTracker();
            if (tracker != null) {
                long duration = player.getDuration();
                tracker.onVideoComplete(duration);
                tracker.onVideoEnd(duration);
            }
        }

        EventLogger.logPlayState(player.adInfo, 5);
        AdStatsReporter.reportPlayState(player.adInfo, 5);
        if (player.eventListener != null) {
            player.eventListener.onEvent(3);
        }
    }

    @Override
    public void onPrepared(MediaPlayer2 mediaPlayer, long prepareTime) {
        String str = player.tag;
        player.playing = false;
        player.handler.removeCallbacks(player.progressTask);
        player.handler.post(new EzClosure1x2(this));
        // When stopped is set, prepareTime and preload are left alone, but the listeners below are
        // still notified.
        if (!player.stopped.get()) {
            player.prepareTime = prepareTime;
            player.applyPreload(player.preloadSource);
            player.onPrepareFinished();
        }
        if (player.stateListener != null) {
            player.stateListener.onAdPrepared(player.adInfo);
        }
        EventLogger.logPlayState(player.adInfo, 0);
        if (player.eventListener != null) {
            player.eventListener.onEvent(1);
        }
        if (player.readyListener != null) {
            player.readyListener.onReady();
        }
    }

    @Override
    public void onReleased(MediaPlayer2 mediaPlayer) {
        String str = player.tag;
        player.handler.removeCallbacks(player.progressTask);
        player.handler.post(new EzClosure1x3(this));
    }

    @Override
    public void onProgressUpdate(MediaPlayer2 mediaPlayer, long pos, long duration) {
        // Updates within 50 of lastProgress are dropped, e.g. with lastProgress 1000 a pos of 1030
        // returns here and a pos of 1060 goes on.
        if (Math.abs(pos - player.lastProgress) < 50L) {
            return;
        }

        player.applyPreload(player.preloadSource);
        player.checkPreload(pos, duration);
        VideoPlayer.access$70100(player, pos, duration);

        // Tracker更新
        AdInfo info = player.adInfo.getVideoAdInfo();
        if (info != null) {
            AdTracker tracker = info.getTracker();
            if (tracker != null) {
                // The code treats duration as the total of maxLoop loops. Dividing gives one
                // clip's length, and pos % singleDuration gives the position inside the current
                // loop, e.g. duration 30000, maxLoop 3 and pos 14000 give 4000 of 10000.
                int maxLoop = player.getMaxLoops();

                if (maxLoop > 1) {
                    // 有循环：计算单次时长，跟踪每次循环
                    long singleDuration = duration / maxLoop;
                    // singleDuration is 0 when duration is less than maxLoop, and skipping that
                    // case avoids a modulo by zero.
                    if (singleDuration > 0) {
                        tracker.onProgress(pos % singleDuration,
                                singleDuration, player.stateListener);
                    }
                } else {
                    // 无循环
                    tracker.onProgress(pos, duration, player.stateListener);
                }
            }
        }


        // 接近结尾时，延迟补发一次完成回调
        if (pendingPreload && duration - pos < 500) {
            // The flag is cleared before posting so that later updates inside the last 500 queue
            // no more retries, e.g. duration 10000 and pos 9600 qualify, and the completion runs
            // 1000 later.
            pendingPreload = false;
            player.handler.postDelayed(new RetryPlayTask(this, mediaPlayer), 1000);
        }
    }

    @Override
    public void onLoopProgress(int loop, int max) {
        // Each loop restart that LoopablePlayerProxy reports is passed on to the player.
        player.onLoopRestart();
    }
}
