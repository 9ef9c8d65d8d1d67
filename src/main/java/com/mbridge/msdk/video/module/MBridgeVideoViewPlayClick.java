/*
 * Click listener holding an MBridgeVideoView that, on each click, passes that view and the label
 * "video_play_click" to the class's static access$52100 method.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.BaseClickListener;

final class MBridgeVideoViewPlayClick extends BaseClickListener {
    final MBridgeVideoView videoView;

    MBridgeVideoViewPlayClick(MBridgeVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    protected final void onViewClicked(View view) {
        MBridgeVideoView.access$52100(videoView, "video_play_click");
    }
}
