/*
 * Callback contract through which a render view reports its lifecycle: attach, readiness, layout
 * and state changes, visibility, frame index, and surface creation and destruction. Each call
 * names the reporting view.
 */
package com.bykv.vk.openvk.media.render;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

public interface RenderListener {

    void onViewAttached(RenderView view,View displayView);

    void onViewReady(RenderView view,View displayView);

    void onLayoutChanged(RenderView view,View displayView, boolean result, boolean forceLayout);

    void onStateChanged(RenderView view, int viewState, boolean forceLayout);

    void onViewDetached(RenderView view,View displayView);

    void onViewRemoved(RenderView view,View displayView);

    void onViewHidden(RenderView view,View displayView);

    void onVisibilityChanged(RenderView view, int visibility);

    void onViewFrameIndex(RenderView view, int frameIndex);

    /**
     * Both SurfaceHolder and SurfaceTexture variants exist, matching the two kinds of drawing
     * surface a view can use.
     */
    void onSurfaceCreated(RenderView view, SurfaceHolder surfaceHolder);

    void onSurfaceTextureAvailable(RenderView view, SurfaceTexture surfaceTexture);

    void onSurfaceDestroyed(RenderView view, SurfaceHolder surfaceHolder);

    void onSurfaceTextureDestroyed(RenderView view, SurfaceTexture surfaceTexture);
}
