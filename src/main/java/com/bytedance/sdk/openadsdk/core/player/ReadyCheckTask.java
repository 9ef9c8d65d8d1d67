/*
 * Runs on the player's handler with the size from DurationFetchTask and chooses how to resize the
 * video view. When the player is ready, resizeVideo handles ads that resize directly, display mode
 * 4, fixed-size styles and ad type 3, while ad type 0 and all other types go to two separate
 * VideoPlayer helpers. When it is not ready, a third helper gets the size.
 */
package com.bytedance.sdk.openadsdk.core.player;

import com.bytedance.sdk.openadsdk.core.model.AdStateChecker;

class ReadyCheckTask implements Runnable {
    final DurationFetchTask task;
    final float width;
    final float height;

    ReadyCheckTask(DurationFetchTask o, float f, float f1) {
        this.task = o;
        this.width = f;
        this.height = f1;
    }

    @Override
    public void run() {
        if (this.task.listener.player.isReady()) {
            // Example: an ad in display mode 4 skips the style and type checks and goes straight
            // to resizeVideo.
            if (!AdStateChecker.shouldResizeDirectly(this.task.listener.player.adInfo) && this.task.listener.player.playConfig.displayMode != 4) {
                if (AdStateChecker.isFixedSizeStyle(this.task.listener.player.adInfo)) {
                    this.task.listener.player.resizeVideo(true, this.width, this.height);
                } else {
                    int adType1 = this.task.listener.player.adInfo.getAdType();
                    if (adType1 == 3) {
                        this.task.listener.player.resizeVideo(true, this.width, this.height);
                    } else {
                        int adType = this.task.listener.player.adInfo.getAdType();
                        if (adType == 0) {
                            VideoPlayer.access$51000(this.task.listener.player, this.width, this.height);
                        } else {
                            VideoPlayer.access$70000(this.task.listener.player, this.width, this.height);
                        }
                    }
                }
            } else {
                this.task.listener.player.resizeVideo(true, this.width, this.height);
            }
        } else {
            VideoPlayer.access$63600(this.task.listener.player, this.width, this.height);
        }
    }
}
