/*
 * Reads the video's width and height from the player's media info on the background handler that
 * PlayerEventListener.onVideoSizeChanged uses, and when both are non-zero posts a ReadyCheckTask
 * with them to the player's handler. A failure while reading is reported and logged, and the task
 * then ends without posting.
 */
package com.bytedance.sdk.openadsdk.core.player;

import com.bytedance.sdk.component.utils.LogUtils;
import com.bytedance.sdk.openadsdk.monitor.ExceptionReporter;

class DurationFetchTask implements Runnable {
    final PlayerEventListener listener;

    DurationFetchTask(PlayerEventListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        if (this.listener.player.mediaInfo != null) {
            float width;
            int height;
            try {
                width = this.listener.player.mediaInfo.getVideoWidth();
                height = this.listener.player.mediaInfo.getVideoHeight();
            } catch (Throwable e) {
                ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V+CSRBrMn1YVd1k+IB6ksXuE=", "ee8+kDW1bcKPadhTmAOvJFfrP9FS+D8=", "Sfsj", 236, "a404bc011a6a3b7f94d6898652fc1f8d");
                LogUtils.e(this.listener.player.tag, e.getMessage());
                return;
            }
            // A zero in either dimension means the size is not known yet, so no resize is queued.
            float floatHeight = height;
            if (width != 0.0F && floatHeight != 0.0F) {
                this.listener.player.handler.post(new ReadyCheckTask(this, width, floatHeight));
            }
        }
    }
}
