/*
 * Wraps a video player so that one clip plays back-to-back `interval` times and looks like one
 * longer video. The constructor registers an inner broadcaster with the base player, while
 * ProgressListener callbacks are kept in a local list, and the broadcaster forwards each base
 * event to that list. On completion the broadcaster counts loops and restarts the clip until the
 * count passes interval, then reports a single completion. Duration and position are scaled so
 * callers see the length and position across all loops.
 */
package com.bytedance.sdk.openadsdk.core.player;

import com.bykv.vk.openvk.media.video.api.MediaPlayer2;
import com.bykv.vk.openvk.media.video.api.model.PlayerError;
import com.bykv.vk.openvk.media.video.impl.player.BaseVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoopablePlayerProxy extends BaseVideoPlayer {
    /**
     * CopyOnWriteArrayList lets the broadcaster iterate while listeners are added from another
     * thread without a ConcurrentModificationException.
     */
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Number of times the clip plays in a row; setInterval keeps it at 1 or more.
     */
    private int interval = 1;
    /**
     * 1-based index of the loop now playing; it goes from 1 up to interval and is set back to 1
     * after the final completion.
     */
    private int loopCount = 1;

    private final LoopBroadcaster broadcaster = new LoopBroadcaster();

    public LoopablePlayerProxy() {
        super.registerCallback(broadcaster);
        setProgressInterval(500);
    }

    public void setInterval(int interval) {
        // Zero or negative values become 1, which turns looping off.
        this.interval = Math.max(1, interval);
    }

    @Override
    public long getDuration() {
        // Length of all loops together, e.g. a 10000 clip with interval 3 gives 30000.
        return super.getDuration() * interval;
    }

    @Override
    public long getCurrentPosition() {
        long currentPlayTime = super.getCurrentPosition();
        if (interval == 1) {
            return currentPlayTime;
        }
        // Adds the length of the loops already finished, e.g. interval 3, loopCount 2, clip 10000
        // and position 4000 give 4000 + 1 * 10000 = 14000. The min covers the moment in
        // onCompletion when loopCount is one past interval, before it is reset.
        return currentPlayTime + (Math.min(loopCount, interval) - 1) * super.getDuration();
    }


    @Override
    public void registerCallback(MediaPlayer2.PlayerCallback listener) {
        // Loop-aware listeners are kept here once each and get the forwarded events plus
        // onLoopProgress; any other callback is handed to the base player unchanged.
        if (listener instanceof ProgressListener) {
            if (listeners.contains(listener)) return;
            this.listeners.add((ProgressListener) listener);
        } else {
            super.registerCallback(listener);
        }
    }

    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Forwards the base player's events to the registered ProgressListeners; every method except
     * onCompletion passes its event on unchanged.
     */
    private class LoopBroadcaster implements MediaPlayer2.PlayerCallback {
        @Override
        public void onBufferingUpdate(MediaPlayer2 mediaPlayer, int err) {
            for (ProgressListener l : listeners) {
                l.onBufferingUpdate(mediaPlayer, err);
            }
        }

        @Override
        public void onError(MediaPlayer2 mediaPlayer, PlayerError err) {
            for (ProgressListener l : listeners) {
                l.onError(mediaPlayer, err);
            }
        }

        @Override
        public void onRenderStart(MediaPlayer2 mediaPlayer) {
            for (ProgressListener l : listeners) {
                l.onRenderStart(mediaPlayer);
            }
        }

        @Override
        public void onBufferingChanged(MediaPlayer2 mediaPlayer, boolean buffering) {
            for (ProgressListener l : listeners) {
                l.onBufferingChanged(mediaPlayer, buffering);
            }
        }

        @Override
        public void onPlayStop(MediaPlayer2 mediaPlayer) {
            for (ProgressListener l : listeners) {
                l.onPlayStop(mediaPlayer);
            }
        }

        @Override
        public void onPlayStart(MediaPlayer2 mediaPlayer, int w, int h, int r) {
            for (ProgressListener l : listeners) {
                l.onPlayStart(mediaPlayer, w, h, r);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer2 mediaPlayer, int w, int h) {
            for (ProgressListener l : listeners) {
                l.onVideoSizeChanged(mediaPlayer, w, h);
            }
        }

        @Override
        public void onPlayPause(MediaPlayer2 mediaPlayer, int state) {
            for (ProgressListener l : listeners) {
                l.onPlayPause(mediaPlayer, state);
            }
        }

        @Override
        public void onPlayResume(MediaPlayer2 mediaPlayer) {
            for (ProgressListener l : listeners) {
                l.onPlayResume(mediaPlayer);
            }
        }

        @Override
        public void onCompletion(MediaPlayer2 mediaPlayer) {
            // Example with interval 2: the first completion makes loopCount 2, listeners get
            // onLoopProgress(2, 2) and the clip restarts; the second makes it 3, listeners get
            // onCompletion and the count goes back to 1.
            loopCount++;
            if (loopCount <= interval) {
                for (ProgressListener l : listeners) {
                    l.onLoopProgress(loopCount, interval);
                }
                restart();
            } else {
                for (ProgressListener l : listeners) {
                    l.onCompletion(mediaPlayer);
                }
                loopCount = 1;
            }
        }

        @Override
        public void onPrepared(MediaPlayer2 mediaPlayer, long prepareTime) {
            for (ProgressListener l : listeners) {
                l.onPrepared(mediaPlayer, prepareTime);
            }
        }

        @Override
        public void onReleased(MediaPlayer2 mediaPlayer) {
            for (ProgressListener l : listeners) {
                l.onReleased(mediaPlayer);
            }
        }

        @Override
        public void onProgressUpdate(MediaPlayer2 mediaPlayer, long pos, long duration) {
            for (ProgressListener l : listeners) {
                l.onProgressUpdate(mediaPlayer, pos, duration);
            }
        }
    }


    /**
     * Callback that also hears when a new loop starts; loop is the 1-based index of the loop about
     * to play and max is interval.
     */
    public interface ProgressListener extends MediaPlayer2.PlayerCallback {
        void onLoopProgress(int loop, int max);
    }
}
