/*
 * Drives a reward video ad page by joining the page lifecycle, the video controller, the express
 * renderer and a template listener. attachAd stores the view context and session and installs the
 * player listeners. onPageEnter binds native video once, and onPageVisible shows the page and then
 * either schedules an express render or starts playback. Player callbacks lead into completion,
 * error and timeout handlers; the first of these to claim the playbackEnded flag acts and the
 * others are ignored until resetState runs again. A generation counter makes prerender results
 * stale once showAd, refreshAd, release or a newer prerender has run. While a feedback or dislike
 * dialog is up, the page is not shown; pendingResume records the blocked show so it can be
 * replayed when the dialog closes.
 */
package com.bytedance.sdk.openadsdk.endcard.control;

import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdSlotModel;
import com.bytedance.sdk.openadsdk.core.model.MaterialUtils;
import com.bytedance.sdk.openadsdk.core.vast.AdTracker;
import com.bytedance.sdk.openadsdk.core.vast.model.VastErrorCode;
import com.bytedance.sdk.openadsdk.core.video.player.callback.PlayerStateListener;
import com.bytedance.sdk.openadsdk.agm.endcard.AdViewContext;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderErrorEvent;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderFinishEvent;
import com.bytedance.sdk.openadsdk.endcard.page.prerender.PrerenderCallback;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderLog;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderState;
import com.bytedance.sdk.openadsdk.endcard.session.AdRequest;
import com.bytedance.sdk.openadsdk.monitor.video.VideoEventReporter;
import com.bytedance.sdk.openadsdk.stats.EventReporter;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 模板控制逻辑域<br/>
 * 职责：模板生命周期 + 播放器交互 + 回调暴露<br/>
 * <p>
 * 播放器状态回调通过 {@link ThreadUtils#runOnUiThread(Runnable)} 切入主线程执行。
 * {@link #destroyed} 使用 volatile，{@link #playbackEnded} 使用 AtomicBoolean。
 */
public final class ExpressRewardPresenter implements PageLifecycle, ControlListener,
        com.bytedance.sdk.openadsdk.component.reward.manager.listener.ExpressPageListener {

    // ═══════════════════════════════════════════════════════════════
    // 共享状态
    // ═══════════════════════════════════════════════════════════════

    private final com.bytedance.sdk.openadsdk.component.reward.manager.RewardContext rewardContext;
    /**
     * Read from the context once in the constructor and null when the context is null, so each use
     * either checks it or sits behind an earlier check.
     */
    private final com.bytedance.sdk.openadsdk.component.reward.manager.RewardVideoController controller;

    /** 页面回调 */
    private final com.bytedance.sdk.openadsdk.component.reward.callback.RewardPageCallback pageCallback;

    /** 模板回调 — 由 {@link #setListener(EventCallback)} 注入。 */
    private EventCallback templateListener;

    // ── PageLifecycle 状态 ──────────────────────────────────────────
    private AdViewContext pageWrapper;

    /** 页面会话，提供页面 ID */
    private AdRequest adSession;
    /**
     * One-shot flag for notifyExpressShow; nothing shown here resets it, so notifyShow fires at
     * most once per presenter.
     */
    private boolean showNotified;

    /** 渲染代数，用于丢弃过期的预渲染结果 */
    private int generation;
    /**
     * Set by scheduleRender and cleared only by release, so at most one render dispatch is
     * scheduled per presenter lifetime.
     */
    private boolean renderScheduled;
    /**
     * Runnable posted to rootView by scheduleRender; it clears itself when it runs, and
     * cancelRender removes it, so a non-null value means a dispatch is still queued.
     */
    private Runnable renderTask;
    /**
     * Counts the showPage calls that got past the blocking checks; a nonzero value makes later
     * start calls pass true as their last argument.
     */
    private int showCount;

    // ── 播放器状态 ──────────────────────────────────────────────
    private final AtomicBoolean playbackEnded = new AtomicBoolean(false);
    /**
     * Set on the first accepted progress callback and cleared by resetState.
     */
    private boolean playStarted;
    /**
     * Set once progress reaches 99 percent and cleared by resetState.
     */
    private boolean nearlyComplete;

    // ── 控制器状态 ──────────────────────────────────────────────
    private boolean bound;
    /**
     * Set by onDislikeShow and by openFeedback; while true, isInteractionBlocked holds and
     * showPage only records pendingResume.
     */
    private boolean dislikeDialogShowing;
    /**
     * True only when openFeedback paused a playing player, so closeFeedback resumes just the
     * playback it paused.
     */
    private boolean feedbackRunning;
    /**
     * True when feedback opened while the player was still preparing; closeFeedback then only
     * restores video visibility.
     */
    private boolean feedbackPending;
    /**
     * Guards showPage and resetLayer so that onShow and onHide run once per visible period.
     */
    private boolean lifecycleVisible;
    /**
     * Records a showPage call that was refused by a dialog or feedback block; dismissing the
     * dialog or closing feedback replays it.
     */
    private boolean pendingResume;
    /** 宿主导致页面隐藏时播放器处于准备中，播放状态回调时需要继续播放 */
    private boolean resumeOnHost;
    /**
     * Delayed error report queued by scheduleVideoError; progress callbacks and stopTimers remove
     * it.
     */
    private Runnable pendingErrorTask;
    /**
     * Set first in release; the posted render task and dispatchRender check it so that no render
     * starts after teardown.
     */
    private volatile boolean destroyed;

    // ═══════════════════════════════════════════════════════════════
    // 构造
    // ═══════════════════════════════════════════════════════════════

    public ExpressRewardPresenter(
            com.bytedance.sdk.openadsdk.component.reward.manager.RewardContext context,
            com.bytedance.sdk.openadsdk.component.reward.callback.RewardPageCallback pageCallback) {
        this.rewardContext = context;
        // A null context leaves controller null as well, and most methods then return early.
        this.controller = context == null ? null : context.videoController;
        this.pageCallback = pageCallback;
    }

    // ═══════════════════════════════════════════════════════════════
    // PageWrapper - 绑定广告上下文和会话
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void attachAd(AdViewContext pageWrapper, AdRequest adSession) {
        // These fields must be set before the listeners below are installed, because every player
        // callback checks isSessionValid against them.
        this.pageWrapper = pageWrapper;
        this.adSession = adSession;
        getPageId();
        isExpressAd();
        // initPlayerListener clears playbackEnded, the flags and any pending error task before
        // installing a fresh playback listener.
        initPlayerListener();
        bindPlayerState();
    }

    // ═══════════════════════════════════════════════════════════════
    // PageLifecycle - 页面级生命周期
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onPageEnter(RenderState renderState) {
        getPageId();
        isExpressAd();
        logDynamicEvent("page_enter", "bound=" + bound + ",renderPath=" + (isExpressAd() ? "express" : "native"));
        // Because bound is never cleared, binding happens at most once per presenter, even if the
        // page is entered again.
        if (pageCallback == null || rewardContext == null || bound) {
            return;
        }
        refreshMaterial();
        // Express ads only mark themselves bound here; their view is built later by scheduleRender
        // from onPageVisible or prerenderAd.
        if (isExpressAd()) {
            getPageId();
            bound = true;
            return;
        }

        // Native path: the frame may be null and is still passed to bindVideoFrame.
        FrameLayout videoFrame = rewardContext.nativeVideoLayout == null
                ? null : rewardContext.nativeVideoLayout.getVideoFrame();
        getPageId();
        Objects.toString(videoFrame);
        logDynamicEvent("native_bind_start",
                "videoFrame=" + describeObject(videoFrame) + ",bindAd=true,bindVideoAd=true");
        // Show time is reported before the frame and ad are bound.
        reportShowTime();
        pageCallback.bindVideoFrame(videoFrame);
        // A native page has no template render, so success is reported to the template listener
        // straight away.
        if (templateListener != null) {
            templateListener.onRenderSuccess(getPageId());
        }
        pageCallback.bindAd();
        bound = true;
    }

    @Override
    public void onPageVisible(RenderFinishEvent reason) {
        getPageId();
        Objects.toString(reason);
        isExpressAd();
        logDynamicEvent("page_visible", "reason=" + reason + ",renderPath=" + (isExpressAd() ? "express" : "native"));

        // Marked visible before showPage so that shouldReportProgress stops pausing the player on
        // progress callbacks.
        if (rewardContext != null) {
            rewardContext.pageVisible = true;
        }

        // showPage does nothing when already visible and only records pendingResume when
        // interaction is blocked.
        showPage();
        refreshMaterial();

        // 反馈阻塞态下不启动渲染和播放，等阻塞态解除后由反馈关闭逻辑恢复。
        if (isInteractionBlocked()) {
            getPageId();
            Objects.toString(reason);
            return;
        }

        // Express pages start through the renderer rather than a direct play call; scheduleRender
        // ignores repeats once a render has been scheduled.
        if (isExpressAd()) {
            scheduleRender();
            return;
        }

        // Native path: resumes the controller directly.
        if (controller != null) {
            controller.play();
        }
    }

    @Override
    public void onPageHidden(RenderFinishEvent reason) {
        getPageId();
        Objects.toString(reason);
        describeState();
        // Cleared so that a dialog dismissed after the page is hidden does not bring it back
        // through showPage.
        pendingResume = false;
        // A host-caused hide during preparation is remembered, so the next state-1 callback can
        // resume the prepared player instead of losing the start.
        if (reason == RenderFinishEvent.HOST
                && controller != null && controller.isPreparing()) {
            resumeOnHost = true;
        }
        // Runs onHide only if the page was actually shown.
        resetLayer();
    }

    @Override
    public void onPageReset(RenderErrorEvent reason) {
        getPageId();
        Objects.toString(reason);
        // Unlike onPageHidden, a reset also drops the host-resume request and cancels timeouts and
        // the pending error report.
        pendingResume = false;
        resumeOnHost = false;
        stopTimers();
        resetLayer();
    }

    @Override
    public void release() {
        getPageId();
        // Set before anything else so that a render task already posted to the view returns
        // without dispatching.
        destroyed = true;
        // Removes the queued render while rootView is still reachable through the context.
        cancelRender();
        describeState();
        // 清除监听，防止后续回调
        if (controller != null) {
            controller.setPlayerStateListener(null);
        }
        stopTimers();
        // The page callback's destroy is used when present; otherwise the controller is released
        // directly.
        if (pageCallback != null) {
            pageCallback.destroy();
        } else if (controller != null) {
            controller.release();
        }
        templateListener = null;
        pageWrapper = null;
        adSession = null;
        renderScheduled = false;
        // Bumping the generation makes any prerender callback still in flight drop its result.
        generation++;
        // Cleared so that resetLayer or showPage on a released presenter start from the hidden
        // state.
        lifecycleVisible = false;
        resumeOnHost = false;
        describeState();
    }

    // ═══════════════════════════════════════════════════════════════
    // 模板暂停
    // ═══════════════════════════════════════════════════════════════

    public void pauseExpress(String trigger) {
        getPageId();
        if (controller != null) {
            // The trigger argument is not used; playback is stopped regardless of what caused the
            // pause.
            controller.stopPlayback();
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 监听器
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void setListener(EventCallback templateListener) {
        this.templateListener = templateListener;
    }

    @Override
    public View getExpressView() {
        getPageId();

        // 获取 ExpressView
        Object expressView = (rewardContext != null && rewardContext.rootView != null) ? rewardContext.rootView : null;

        // Returns the context's root view, or null without a context.
        return rewardContext != null ? rewardContext.rootView : null;
    }

    // ═══════════════════════════════════════════════════════════════
    // 业务命令入口
    // ═══════════════════════════════════════════════════════════════

    public boolean prerenderAd(final PrerenderCallback callback) {
        // Prerendering applies only to express ads with a renderer; false means nothing was
        // started.
        if (!isExpressAd() || rewardContext == null || rewardContext.renderer == null) {
            getPageId();
            isExpressAd();
            return false;
        }
        // The callback captures this value and compares it with the live field. Example:
        // generation 3 becomes 4 here; if showAd runs before the result arrives, generation is 5
        // and the result is dropped without calling the caller's callback.
        final int gen = ++generation;
        // elapsedRealtime is monotonic, so the logged cost is not affected by wall-clock changes.
        final long startMs = SystemClock.elapsedRealtime();
        // The page currently on the render state, logged next to this session's target page.
        final String activeId = getActivePageId();
        getPageId();
        RenderLog.begin("ad page",
                "active=" + activeId + ", target=" + getPageId() + ", mode=prerender, generation=" + gen);
        rewardContext.renderer.prerender(getPageId(),
                new com.bytedance.sdk.openadsdk.component.reward.manager.render.RenderCallback() {
                    @Override
                    public void onResult(boolean success, int code, String message) {
                        // 丢弃过期代数的结果
                        if (gen != generation) {
                            getPageId();
                            return;
                        }
                        getPageId();
                        String reason = "active=" + activeId
                                + ", target=" + getPageId()
                                + ", mode=prerender"
                                + ", generation=" + gen
                                + ", cost=" + Math.max(SystemClock.elapsedRealtime() - startMs, 0L) + "ms";
                        if (success) {
                            RenderLog.succeed("ad page", reason);
                        } else {
                            RenderLog.fail("ad page",
                                    reason + ", code=" + code + ", message=" + message);
                        }
                        if (callback != null) {
                            callback.onResult(success, code, message);
                        }
                    }
                });
        getPageId();
        // A render dispatch is queued as well; the true return means the prerender was started,
        // not that it succeeded.
        scheduleRender();
        return true;
    }

    public boolean showAd() {
        if (rewardContext == null || rewardContext.renderer == null) {
            return false;
        }
        // The pre-bump generation is kept only for the interruption log.
        int visibleGeneration = generation;

        boolean wasActive = rewardContext.renderer.isActive();
        // Any prerender result that arrives after activation is treated as stale.
        generation++;
        getPageId();
        rewardContext.renderer.activate();
        boolean showed = rewardContext.renderer.isActive();
        // If the renderer was already active before this call, an interruption is logged for the
        // previous generation.
        if (wasActive) {
            RenderLog.interrupt("ad page",
                    "pageId=" + getPageId()
                            + ", generation=" + visibleGeneration
                            + ", reason=activated_before_result");
        }
        // The result is the renderer's shown state, not whether activation changed anything.
        return rewardContext.renderer.isShown();
    }

    public void refreshAd() {
        int visibleGeneration = generation;
        // Read before deactivation so the interruption log reflects the state prior to this call.
        boolean wasActive = isActiveAd();
        // As in showAd, a prerender result still pending is discarded.
        generation++;
        if (rewardContext != null && rewardContext.renderer != null) {
            rewardContext.renderer.deactivate();
        }
        getPageId();
        if (wasActive) {
            RenderLog.interrupt("ad page",
                    "pageId=" + getPageId()
                            + ", generation=" + visibleGeneration);
        }
    }

    public boolean isActiveAd() {
        return rewardContext != null && rewardContext.renderer != null
                && rewardContext.renderer.isActive();
    }

    /**
     * Ready means the renderer has been initialized, which is also what dispatchRender uses to
     * choose between update and init.
     */
    public boolean isAdReady() {
        return rewardContext != null && rewardContext.renderer != null
                && rewardContext.renderer.isInitialized();
    }

    @Override
    public void onTopBarChanged(boolean muted) {
        if (rewardContext == null) {
            return;
        }
        int currOrientation = DeviceUtils.getOrientation();
        if (rewardContext.orientationHelper != null) {
            // The orientation helper is refreshed before the mute change is applied.
            rewardContext.orientationHelper.refresh();
        }
        getPageId();
        isExpressAd();
        // The new mute state is stored on the context before it is passed to the views and the
        // controller.
        rewardContext.muted = muted;
        applySoundMute(muted, "dynamic_topbar");
    }

    /**
     * 统一处理声音静音状态变更。
     */
    private void applySoundMute(boolean muted, String source) {
        // 1. 通知 Controller
        if (controller != null) {
            // Precondition: rewardContext is non-null; the caller, onTopBarChanged, returns
            // earlier when it is null.
            controller.setMute(muted, source);
        }

        // 2. 通知暂停遮罩
        if (rewardContext.pauseOverlay != null) {
            rewardContext.pauseOverlay.setMuted(muted);
        }

        // 3. 通知 Express View
        if (rewardContext.expressLayout != null && rewardContext.expressLayout.getExpressView() != null) {
            rewardContext.expressLayout.getExpressView().setSoundMute(muted);
        }

        // 4. 方向为 0 时取消静音需额外更新
        if (!muted && DeviceUtils.getOrientation() == 0 && rewardContext.orientationHelper != null) {
            rewardContext.orientationHelper.update(false, true);
            getPageId();
            int orientation = DeviceUtils.getOrientation();
        }

        // 5. 内嵌视频广告只做监测上报
        if (MaterialUtils.isEmbeddedVideo(rewardContext.adModel)
                && !rewardContext.endCardShowing.get()) {
            notifyVolumeState(muted);
            return;
        }

        // 6. 通知 templateView + topBarView
        if (rewardContext.templateView != null) {
            rewardContext.templateView.setMuted(muted);
        }
        if (rewardContext.topBarView != null) {
            rewardContext.topBarView.setMuted(muted);
        }

        // 7. 监测上报
        notifyVolumeState(muted);
    }

    /**
     * 向广告监测上报静音/取消静音。
     */
    private void notifyVolumeState(boolean muted) {
        if (rewardContext == null || rewardContext.adModel == null) {
            return;
        }
        if (controller == null) {
            return;
        }
        // Tracking needs both ad info and a tracker; without either, nothing is reported.
        AdInfo adInfo = rewardContext.adModel.getAdInfo();
        AdTracker adTracker = adInfo == null ? null : adInfo.getTracker();
        if (adTracker == null) {
            return;
        }
        if (muted) {
            // The controller's current position is sent with the mute or unmute event.
            adTracker.onMute(controller.getCurrentPosition());
        } else {
            adTracker.onUnmute(controller.getCurrentPosition());
        }
    }

    @Override
    public boolean registerCallbacks() {
        getPageId();
        if (rewardContext == null || rewardContext.callbackRegistry == null || pageCallback == null) {
            return false;
        }
        // Registers this presenter as page listener and the page callback on the context's
        // registry; false means either is missing.
        rewardContext.callbackRegistry.setPageListener(this);
        rewardContext.callbackRegistry.setPageCallback(pageCallback);
        return true;
    }

    // ═══════════════════════════════════════════════════════════════
    // 控制监听接口
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onFeedbackToggle(boolean show) {
        getPageId();
        // True opens the feedback block and false closes it.
        if (show) {
            openFeedback();
        } else {
            closeFeedback();
        }
    }

    @Override
    public void onDislikeShow() {
        getPageId();
        // Blocks showPage; a show attempted while the dialog is up is deferred through
        // pendingResume.
        dislikeDialogShowing = true;
        sendTemplateEvent(
                "dialog_show",
                0,
                "dislike dialog show",
                "dislike");
    }

    @Override
    public void onDislikeDismiss() {
        getPageId();
        dislikeDialogShowing = false;
        // Replays a show that was refused while the dialog was up; the flag is cleared before
        // showPage so it cannot run twice.
        if (pendingResume) {
            pendingResume = false;
            getPageId();
            showPage();
        }
        sendTemplateEvent(
                "dialog_dismiss",
                0,
                "dislike dialog hide",
                "dislike");
    }

    /**
     * 反馈开启逻辑
     */
    private void openFeedback() {
        // Ignored while dislikeDialogShowing is already true, whether it was set by an earlier
        // open or by onDislikeShow.
        if (rewardContext == null || controller == null || dislikeDialogShowing) {
            return;
        }
        // Reuses the dislike flag as the block marker and clears the running and pending flags
        // left from an earlier cycle.
        dislikeDialogShowing = true;
        feedbackRunning = false;
        feedbackPending = false;

        // 设置反馈阻塞状态
        if (rewardContext.feedbackBlocked != null) {
            rewardContext.feedbackBlocked.set(true);
        }

        // 广播反馈阻塞态
        if (rewardContext.expressLayout != null) {
            rewardContext.expressLayout.addBlockReason("feedback");
        }

        // 播放器准备中：隐藏视频，等待反馈关闭
        if (controller.isPreparing()) {
            feedbackPending = true;
            if (rewardContext.expressLayout != null) {
                rewardContext.expressLayout.setVideoVisibility(8, false);
            }
            getPageId();
            return;
        }

        // 通知外部层
        if (pageCallback != null) {
            pageCallback.onFeedbackShow();
        }
        // Pauses only a playing player, and feedbackRunning records that so closeFeedback knows to
        // resume it.
        if (controller.isPlaying()) {
            controller.pause();
            feedbackRunning = true;
            VideoEventReporter.report(rewardContext.adModel, 8);
        }

        if (rewardContext.topBarView != null) {
            rewardContext.topBarView.pauseCountdown();
        }
        if (rewardContext.topBarView != null) {
            rewardContext.topBarView.onPause();
        }
        // 通知 ActionBarView 反馈开启
        if (rewardContext.actionBarView != null) {
            rewardContext.actionBarView.onFeedbackShow();
        }

        getPageId();
    }

    /**
     * 反馈关闭逻辑，恢复视频播放状态等
     */
    private void closeFeedback() {
        // Without a context or controller only the flags are reset, so a later open starts clean.
        if (rewardContext == null || controller == null) {
            dislikeDialogShowing = false;
            feedbackRunning = false;
            feedbackPending = false;
            pendingResume = false;
            return;
        }
        boolean hadPendingDialog = dislikeDialogShowing;
        boolean hadFeedbackRunning = feedbackRunning;
        boolean hadFeedbackPending = feedbackPending;

        // A close with nothing opened is a no-op and touches no views or reports.
        if (!hadPendingDialog && !hadFeedbackRunning && !hadFeedbackPending) {
            return;
        }

        // 清除反馈阻塞状态
        dislikeDialogShowing = false;
        feedbackPending = false;
        // Captured before clearing so the deferred show can be replayed below.
        boolean hadPendingResume = pendingResume;
        pendingResume = false;

        // The feedback block must be lifted before showPage is replayed, or isInteractionBlocked
        // would defer it again.
        if (rewardContext.feedbackBlocked != null) {
            rewardContext.feedbackBlocked.set(false);
        }

        // 广播反馈阻塞态解除
        if (rewardContext.expressLayout != null) {
            rewardContext.expressLayout.removeBlockReason("feedback");
        }

        // 开启时播放器尚在准备中：只恢复视频显示
        if (hadFeedbackPending) {
            if (rewardContext.expressLayout != null) {
                rewardContext.expressLayout.setVideoVisibility(0, true);
            }
            feedbackRunning = false;
            getPageId();
            return;
        }

        // Replays the show that was refused while feedback was open.
        if (hadPendingResume) {
            getPageId();
            showPage();
        }

        if (pageCallback != null) {
            controller.bindPageCallback(pageCallback);
        }

        // 自动恢复播放：仅当没有待恢复的展示时
        if (!hadPendingResume && hadFeedbackRunning && controller.canResume()) {
            controller.play();
        }
        if (hadFeedbackRunning) {
            VideoEventReporter.report(rewardContext.adModel, 4);
        }
        feedbackRunning = false;

        // The top bar is reset with state 0 and its countdown resumed, matching the pause done in
        // openFeedback.
        if (rewardContext.topBarView != null) {
            rewardContext.topBarView.setState(0);
            rewardContext.topBarView.resumeCountdown();
        }
        // 通知 ActionBarView 反馈关闭
        if (rewardContext.actionBarView != null) {
            rewardContext.actionBarView.onFeedbackHide();
        }

        getPageId();
    }

    // ═══════════════════════════════════════════════════════════════
    // 回调处理
    // ═══════════════════════════════════════════════════════════════

    void onTemplateCallback(String method, JSONObject params) {
        getPageId();
        Objects.toString(params);
        logDynamicEvent("template_callback_routed", "method=" + method + ",params=" + params);
        // A null method or no listener drops the callback; the routing log is still written.
        if (templateListener == null || method == null) {
            return;
        }

        if ("dynamic_render_success".equals(method)) {
            // The express show notification is one-shot and shared with onLegacyShow.
            notifyExpressShow("dynamic_render_success");
            templateListener.onRenderSuccess(getPageId());
        } else if ("dynamic_render_fail".equals(method)) {
            // Defaults of -1 and empty message apply when params is null or lacks the keys.
            int code = -1;
            String message = "";
            if (params != null) {
                code = params.optInt("code", -1);
                message = params.optString("message", "");
            }
            templateListener.onRenderFail(getPageId(), code, message);
        } else if ("skipToNextAd".equals(method)) {
            // skipToNextAd reaches the listener as a skip_next_ad event.
            sendTemplateEvent(
                    "skip_next_ad",
                    0,
                    method,
                    "express_jsb");
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 页面 ID 与播放器监听
    // ═══════════════════════════════════════════════════════════════

    // 页面 ID 获取
    private String getPageId() {
        // Null when no session is attached or after release.
        return adSession == null ? null : adSession.getPageId();
    }

    private String getActivePageId() {
        // This is the page currently held by the render state, which can differ from this
        // session's page; isSessionValid compares the two.
        RenderState renderState = pageWrapper == null ? null : pageWrapper.getRenderState();
        return renderState == null ? null : renderState.getPageId();
    }

    void initPlayerListener() {
        if (controller != null) {
            getPageId();
            // Resetting before the listener is installed means a new listener never sees the
            // terminal flag left from an earlier playback.
            resetState();
            controller.setPlaybackListener(new PlayerListener());
        }
    }

    private void bindPlayerState() {
        if (controller == null) {
            return;
        }
        controller.setPlayerStateListener(new PlayerStateListener() {
            @Override
            public void onStateChanged(final int state) {
                // The state callback may arrive off the main thread, so handling is posted to the
                // UI thread where the other state fields are used.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPlayerStateChanged(state);
                    }
                });
            }
        });
    }

    private void onPlayerStateChanged(int state) {
        // Ignored with no listener, after a terminal event, or when the render state now belongs
        // to another or a released page.
        if (templateListener == null || playbackEnded.get() || !isSessionValid()) {
            return;
        }

        // 宿主隐藏时播放器处于准备中，此时继续播放
        if (state == 1 && resumeOnHost) {
            resumeOnHost = false;
            // Still preparing: the prepared player is resumed and nothing is reported; otherwise
            // the state is reported below.
            if (controller.isPreparing()) {
                getPageId();
                controller.resumePrepared();
                return;
            }
            getPageId();
        }

        // 准备中的状态 1 不向模板报告
        if (state == 1 && controller.isPreparing()) {
            return;
        }

        // The template receives the raw state integer under the key state.
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);
        templateListener.onEvent(getPageId(), "player_state_changed", params);
    }

    void onVideoStart(final int code, final String startReason) {
        getPageId();
        // Handled as a terminal error carrying the given code and reason, with zero play time and
        // percent; it is ignored once playback has ended.
        handlePlayError(0L, 0, code, startReason, "video_start");
    }

    void onStartTimeout() {
        getPageId();
        // The start_timeout source triggers the extra timeout event and linear-ad error report in
        // handleTimeout.
        handleTimeout("start_timeout", "legacy_timeout");
    }

    void onPlayComplete() {
        getPageId();

        // Shares the terminal guard with the listener's completion path, but skips the progress
        // update, skip handling and playCompleted flag.
        if (!isSessionValid() || !playbackEnded.compareAndSet(false, true)) {
            return;
        }
        stopTimers();

        if (isExpressAd() && rewardContext.expressLayout != null) {
            rewardContext.expressLayout.setPlayError(false);
            rewardContext.expressLayout.setPlayComplete(true);
        }

        sendTemplateEvent(
                "play_complete",
                0,
                "legacy show endcard",
                "legacy_show_endcard");
    }

    void onLegacyClick(String humanOp) {
        getPageId();
        getAdKey();
        sendTemplateEvent(
                "legacy_click_callback",
                0,
                "legacy click callback",
                humanOp);
    }

    void onLegacyShow() {
        getPageId();
        getAdKey();
        // The express show notification goes out before the template event.
        notifyExpressShow("legacy_show_callback");
        sendTemplateEvent(
                "legacy_show_callback",
                0,
                "legacy show callback",
                "legacy_show_callback");
    }

    private void notifyExpressShow(String source) {
        // One-shot: returns once notified, and only express ads with an express view are notified.
        if (showNotified || !isExpressAd() || rewardContext == null
                || rewardContext.expressLayout == null || rewardContext.expressLayout.getExpressView() == null) {
            return;
        }
        showNotified = true;
        logDynamicEvent("express_ad_show_notify",
                "source=" + source);
        rewardContext.expressLayout.notifyShow();
    }

    private void sendTemplateEvent(String method, int code, String message, String source) {
        if (templateListener == null) {
            return;
        }
        // Every template event built here has the same three keys: code, message and source.
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("message", message);
        params.put("source", source);
        templateListener.onEvent(getPageId(), method, params);
    }

    private boolean isExpressAd() {
        return rewardContext != null
                && rewardContext.adModel != null
                && rewardContext.adModel.isExpress();
    }

    // ═══════════════════════════════════════════════════════════════
    // 页面生命周期内部逻辑
    // ═══════════════════════════════════════════════════════════════

    /** 页面可见 */
    private void showPage() {
        // Idempotent while lifecycleVisible is true; resetLayer clears it.
        if (rewardContext == null || pageCallback == null || lifecycleVisible) {
            return;
        }
        // Blocked by a dialog or feedback: the show is deferred through pendingResume rather than
        // dropped.
        if (isInteractionBlocked()) {
            pendingResume = true;
            getPageId();
            return;
        }

        getPageId();
        pageCallback.onShow();
        rewardContext.pageVisible = true;

        if (rewardContext.nativeVideoLayout != null) {
            rewardContext.nativeVideoLayout.onShow();
        }

        if (rewardContext.templateView != null) {
            rewardContext.templateView.onShow();
        }
        if (rewardContext.topBarView != null) {
            rewardContext.topBarView.resumeCountdown();
        }

        // 启动播放
        if (pageCallback.shouldStartPlay() && rewardContext.videoController != null
                && !rewardContext.videoController.isPreparing()) {
            rewardContext.videoController.bindPageCallback(pageCallback);
            rewardContext.videoController.start(false, rewardContext.playParams, showCount != 0);
        }
        // Counts every non-blocked show, even when start was skipped.
        showCount++;
        if (rewardContext.expressLayout != null) {
            rewardContext.expressLayout.onShow();
            // Video visibility is set to 0 with false, the same value closeFeedback uses to undo
            // the hide done while preparing, apart from the flag.
            rewardContext.expressLayout.setVideoVisibility(0, false);
        }

        if (rewardContext.dynamicAdapter != null && rewardContext.handler != null) {
            // The handler is attached again on each show, as refreshMaterial also does.
            rewardContext.dynamicAdapter.attachHandler(rewardContext.handler);
        }

        // Set last, so the early returns above leave the page counted as hidden.
        lifecycleVisible = true;
    }

    private boolean isInteractionBlocked() {
        // True while the dislike flag is set or the shared feedbackBlocked flag is on.
        return dislikeDialogShowing || (rewardContext != null && rewardContext.feedbackBlocked != null
                && rewardContext.feedbackBlocked.get());
    }

    /** 页面不可见 */
    private void resetLayer() {
        // onHide runs only for a page that showPage actually showed, so hiding twice calls it
        // once.
        if (rewardContext == null || pageCallback == null || !lifecycleVisible) {
            getPageId();
            describeState();
            return;
        }

        getPageId();
        describeState();
        pageCallback.onHide();
        getPageId();
        describeState();
        // Cleared so that the next onPageVisible runs the full show path again.
        lifecycleVisible = false;

        getPageId();
        describeState();
    }

    private String describeState() {
        View expressView = null;
        if (rewardContext != null && rewardContext.expressLayout != null) {
            expressView = rewardContext.expressLayout.getExpressView();
        }
        // Diagnostic text; a null view gives visibility -1.
        return "expressLayout=" + describeObject(rewardContext == null ? null : rewardContext.expressLayout)
                + ", expressView=" + describeObject(expressView)
                + ", expressViewVisibility=" + getVisibilityCode(expressView)
                + ", express=" + isExpressAd()
                + ", lifecycleVisible=" + lifecycleVisible;
    }

    private String describeObject(Object object) {
        if (object == null) {
            return "null";
        }
        // Example output: FrameLayout@1a2b3c, built from the simple class name and the identity
        // hash in hex, so it does not depend on the object's own toString.
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    private int getVisibilityCode(View view) {
        return view == null ? -1 : view.getVisibility();
    }

    private void refreshMaterial() {
        if (rewardContext == null || rewardContext.dynamicAdapter == null) {
            getPageId();
            return;
        }

        getPageId();
        // Material is refreshed before the handler is attached, so the handler is attached even on
        // the first refresh.
        rewardContext.dynamicAdapter.refreshMaterial();

        if (rewardContext.handler != null) {
            rewardContext.dynamicAdapter.attachHandler(rewardContext.handler);
        }
    }

    private void scheduleRender() {
        // Skipped after release, without a renderer, or once a render was scheduled;
        // renderScheduled is not cleared until release.
        if (destroyed || rewardContext == null || rewardContext.renderer == null || renderScheduled) {
            getPageId();
            return;
        }
        getPageId();
        renderScheduled = true;
        View view = rewardContext.rootView;
        // With no root view the dispatch happens synchronously.
        if (view == null) {
            dispatchRender();
            return;
        }
        renderTask = new Runnable() {
            @Override
            public void run() {
                renderTask = null;
                if (destroyed) {
                    return;
                }
                dispatchRender();
            }
        };
        // Posting defers the dispatch to the view's message queue; renderTask is kept so
        // cancelRender can remove it.
        view.post(renderTask);
    }

    private void dispatchRender() {
        if (destroyed) {
            return;
        }
        if (rewardContext == null || rewardContext.renderer == null
                || rewardContext.dynamicAdapter == null) {
            getPageId();
            logDynamicEvent("express_dispatch_skipped", "reason=missing_dependency");
            return;
        }
        // An initialized renderer only gets new material; otherwise it is initialized with the
        // container size.
        if (rewardContext.renderer.isInitialized()) {
            getPageId();
            logDynamicEvent("express_dispatch", "action=updateMaterialData");
            reportShowTime();
            rewardContext.renderer.updateMaterial(rewardContext.adModel);
            return;
        }
        getPageId();
        // Two-element size, logged as width by height in dp.
        float[] desiredSize = rewardContext.dynamicAdapter.getContainerSize(rewardContext.containerInfo);
        logDynamicEvent("express_dispatch",
                "action=initExpressView,containerDp=" + desiredSize[0] + "x" + desiredSize[1]);
        reportShowTime();
        rewardContext.renderer.init(desiredSize);
    }

    private void cancelRender() {
        if (renderTask == null) {
            return;
        }
        // Removed from the same root view it was posted to.
        if (rewardContext != null && rewardContext.rootView != null) {
            rewardContext.rootView.removeCallbacks(renderTask);
        }
        renderTask = null;
    }

    private void reportShowTime() {
        if (pageWrapper != null && pageWrapper.getShowTracker() != null) {
            // Wall-clock time in milliseconds, tagged with this session's page ID.
            pageWrapper.getShowTracker().onShowTime(getPageId(), System.currentTimeMillis());
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 播放器逻辑
    // ═══════════════════════════════════════════════════════════════

    private void resetState() {
        // Clearing the terminal flag lets the next completion, error or timeout act again.
        playbackEnded.set(false);
        playStarted = false;
        nearlyComplete = false;
        cancelPendingError();

        if (rewardContext != null && rewardContext.expressLayout != null) {
            // Both express markers are reset so a new playback does not start marked complete or
            // failed.
            rewardContext.expressLayout.setPlayComplete(false);
            rewardContext.expressLayout.setPlayError(false);
        }
    }

    private boolean isSessionValid() {
        // Requires an attached view context, a session and a session page ID.
        if (pageWrapper == null || adSession == null || adSession.getPageId() == null) {
            return false;
        }
        RenderState state = pageWrapper.getRenderState();
        // Example: session page p1 with render state page p2, or a released state, makes every
        // player callback return early.
        return state != null && !state.isReleased() && adSession.getPageId().equals(state.getPageId());
    }

    private boolean shouldReportProgress(long currentMs, long durationMs) {
        // Progress is ignored after a terminal event, while the page is not lifecycle-visible, or
        // for a stale session.
        if (rewardContext == null || controller == null
                || playbackEnded.get() || !lifecycleVisible || !isSessionValid()) {
            return false;
        }

        // 页面不可见时暂停播放器
        if (!rewardContext.pageVisible) {
            if (controller.isPlaying()) {
                controller.pause();
            }
            return false;
        }

        // No progress handling while the end card is showing.
        if (rewardContext.endCardShowing.get()) {
            return false;
        }

        // An express player that reports progress without playing only has its timeout cancelled.
        if (isExpressAd() && !controller.isPlaying()) {
            controller.cancelTimeout();
            return false;
        }

        // The controller's progress is updated only when every check passes.
        controller.updateProgress(currentMs, durationMs);

        return true;
    }

    private void reportProgress(long currentMs, long durationMs) {
        // Truncated seconds, for example 12500 ms gives 12.
        int currentSeconds = (int) (currentMs / 1000);
        int remainingSeconds = remainingSeconds(currentMs, durationMs);

        // A reward dialog or feedback block pauses the player if progress arrives while it is
        // still playing.
        if ((rewardContext.rewardDialogShowing.get() || rewardContext.feedbackBlocked.get()) && controller.isPlaying()) {
            controller.pause();
        }

        if (rewardContext.nativeVideoEnabled && rewardContext.nativeVideoLayout != null) {
            rewardContext.nativeVideoLayout.updateProgress(currentSeconds);
        }

        // Native-only pages stop after the native layout update.
        if (!isExpressAd() || rewardContext.expressLayout == null || rewardContext.expressLayout.getExpressView() == null) {
            return;
        }

        // The express view receives both the remaining seconds as text and the elapsed seconds.
        rewardContext.expressLayout.getExpressView().setTime(String.valueOf(remainingSeconds), currentSeconds, 0, false);
        rewardContext.expressLayout.getExpressView().updateVideoProgress(currentMs, durationMs);
    }

    private int remainingSeconds(long currentMs, long durationMs) {
        // Rounds up. Example: 30000 ms duration at 12500 ms gives (17500 + 999) / 1000 = 18. A
        // zero duration or a position at or past the end gives 0.
        long remaining = (durationMs > 0 && currentMs < durationMs)
                ? (durationMs - currentMs + 999) / 1000 : 0;
        return (int) Math.max(0, remaining);
    }

    // 延迟 2 秒上报播放错误，期间收到进度则取消
    private void scheduleVideoError(final long totalPlayTime, final int percent) {
        // Only one deferred report is kept; an earlier one is removed first.
        cancelPendingError();
        pendingErrorTask = new Runnable() {
            @Override
            public void run() {
                pendingErrorTask = null;
                handlePlayError(totalPlayTime, percent, 0, "video player error", "video_controller");
            }
        };
        // The 2000 ms delay gives progress callbacks time to cancel the report through
        // cancelPendingError.
        if (rewardContext.handler != null) {
            rewardContext.handler.postDelayed(pendingErrorTask, 2000L);
            return;
        }
        // Without a handler the error is reported at once.
        handlePlayError(totalPlayTime, percent, 0, "video player error", "video_controller");
    }

    private void handlePlayError(long totalPlayTime, int percent, int code, String message, String source) {
        // Claims the terminal flag; a second error, timeout or completion in the same playback
        // returns here.
        if (!isSessionValid() || !playbackEnded.compareAndSet(false, true)) {
            return;
        }
        stopTimers();

        if (isExpressAd() && rewardContext.expressLayout != null) {
            rewardContext.expressLayout.setPlayComplete(false);
            // Express layout is marked failed and not complete.
            rewardContext.expressLayout.setPlayError(true);
        }

        // The play state is reported before stopPlayback, while hasStarted still reflects the
        // failed playback.
        reportPlayState(2);
        controller.stopPlayback();
        logDynamicEvent("media_error",
                "totalPlayTime=" + totalPlayTime
                        + ",percent=" + percent
                        + ",source=" + source);
        sendTemplateEvent(
                "play_error",
                code,
                message,
                source);
    }

    private void handleTimeout(String source, String type) {
        // Same terminal guard as handlePlayError.
        if (!isSessionValid() || !playbackEnded.compareAndSet(false, true)) {
            return;
        }
        stopTimers();

        stopVideoTimer();
        if (isExpressAd() && rewardContext.expressLayout != null) {
            rewardContext.expressLayout.setPlayComplete(false);
            rewardContext.expressLayout.setPlayError(true);
        }

        // Reports 1 when playback never started and 0 otherwise.
        reportPlayState(!controller.hasStarted() ? 1 : 0);
        // Only start timeouts send the timeout event and the linear-ad error to the tracker.
        if ("start_timeout".equals(source)) {
            EventReporter.report(rewardContext.adModel, "play_video_time_out", rewardContext.eventTag, null);
            reportLinearAdError();
        }
        controller.stopPlayback();

        sendTemplateEvent(
                source,
                0,
                "video timeout",
                type);
    }

    private void reportPlayState(int event) {
        // The first argument is 1 when the controller has not started and 0 otherwise.
        boolean restart = !controller.hasStarted();
        controller.reportPlayState(restart ? 1 : 0, event);
    }

    private void reportLinearAdError() {
        AdInfo adInfo = rewardContext.adModel == null ? null : rewardContext.adModel.getAdInfo();
        AdTracker tracker = adInfo == null ? null : adInfo.getTracker();
        // The error goes to the VAST tracker only when the ad info has one.
        if (tracker != null) {
            tracker.onError(VastErrorCode.GENERAL_LINEAR_AD_ERROR);
        }
    }

    private void stopVideoTimer() {
        // Cancels the native layout countdown if it has one.
        if (rewardContext.nativeVideoLayout != null && rewardContext.nativeVideoLayout.countdownTimer != null) {
            rewardContext.nativeVideoLayout.countdownTimer.cancel();
        }
    }

    private void handleSkipAd() {
        AdSlotModel adSlotModel = rewardContext.adModel;
        if (adSlotModel == null || rewardContext.nativeVideoLayout == null) {
            return;
        }

        // Non-express ads that need reward verification get state 1 and a refreshed skip state.
        if (!isExpressAd() && adSlotModel.needsRewardVerify()) {
            adSlotModel.setRewardVerifyState(1);
            rewardContext.nativeVideoLayout.refreshSkipState();
        }

        // Ad type 21 is marked rewarded at most once, because the isRewarded check skips ads
        // already marked.
        if (adSlotModel.getAdType() == 21 && !adSlotModel.isRewarded()) {
            adSlotModel.setRewarded(true);
            rewardContext.nativeVideoLayout.refreshSkipState();
        }

        // The skip item is enabled unless the ad hides skip.
        if (!AdSlotModel.isSkipHidden(adSlotModel)) {
            controller.setTopBarItem("skip", true);
        }
    }

    private void stopTimers() {
        // Cancels the deferred error report, the controller timeout and handler messages 300 and
        // 400.
        cancelPendingError();

        if (controller != null) {
            controller.cancelTimeout();
        }

        if (rewardContext != null && rewardContext.handler != null) {
            rewardContext.handler.removeMessages(300);
            rewardContext.handler.removeMessages(400);
        }
    }

    private void cancelPendingError() {
        // Removes the queued report from the handler and clears the field so the next schedule
        // starts fresh.
        if (pendingErrorTask == null) {
            return;
        }
        if (rewardContext != null && rewardContext.handler != null) {
            rewardContext.handler.removeCallbacks(pendingErrorTask);
        }
        pendingErrorTask = null;
    }

    // ═══════════════════════════════════════════════════════════════
    // 工具方法
    // ═══════════════════════════════════════════════════════════════

    private String getAdKey() {
        if (rewardContext == null || rewardContext.adModel == null) {
            return null;
        }
        // Key built as adId#creativeId#requestId; null without an ad model.
        return rewardContext.adModel.getAdId()
                + "#" + rewardContext.adModel.getCreativeId()
                + "#" + rewardContext.adModel.getRequestId();
    }

    private void logDynamicEvent(String action, String extra) {
        // The show order is -1 when there is no context.
        com.bytedance.sdk.openadsdk.component.reward.DynamicEventLogger.log(
                "dynamic",
                action,
                "dynamic:pageId=" + getPageId() + ",adShowOrder="
                        + (rewardContext == null ? -1 : rewardContext.getShowOrder()),
                rewardContext == null ? null : rewardContext.adModel,
                rewardContext,
                pageCallback,
                extra);
    }

    // ═══════════════════════════════════════════════════════════════
    // 内部类
    // ═══════════════════════════════════════════════════════════════

    private final class PlayerListener implements com.bykv.vk.openvk.ez.ez.ez.agm.hxw.ez {

        // 播放完成
        @Override
        public void ez(long totalPlayTime, int percent) {
            // Completion path: the first terminal event wins; later ones return after the guard.
            getPageId();
            if (!isSessionValid() || !playbackEnded.compareAndSet(false, true)) {
                getPageId();
                return;
            }
            stopTimers();

            // Progress is set to the full play time, so the controller sees the position at its
            // end.
            controller.updateProgress(totalPlayTime, totalPlayTime);

            // Express pages mark their layout complete; other pages set the context's
            // playCompleted flag.
            if (isExpressAd() && rewardContext.expressLayout != null) {
                rewardContext.expressLayout.setPlayError(false);
                rewardContext.expressLayout.setPlayComplete(true);
            } else {
                rewardContext.playCompleted.set(true);
            }
            // Updates reward verification and skip state after completion.
            handleSkipAd();

            logDynamicEvent("media_complete",
                    "totalPlayTime=" + totalPlayTime + ",percent=" + percent);

            if (templateListener != null) {
                // Sends play_complete with null params, unlike onPlayComplete, which sends the
                // code, message and source map.
                templateListener.onEvent(getPageId(), "play_complete", null);
            }
        }

        // 播放出错
        @Override
        public void wuh(long totalPlayTime, int percent) {
            getPageId();
            // Only reads the terminal flag; the claim happens later in handlePlayError, so a
            // deferred error can still lose to a completion.
            if (!isSessionValid() || playbackEnded.get()) {
                return;
            }

            controller.cancelTimeout();
            stopVideoTimer();

            // If the player still reports playing, the error is deferred 2 s and a progress
            // callback in that window cancels it; otherwise it is reported at once.
            if (controller.isPlaying()) {
                scheduleVideoError(totalPlayTime, percent);
                return;
            }

            handlePlayError(totalPlayTime, percent, 0, "video player error", "video_controller");
        }

        // 播放超时
        @Override
        public void ez() {
            getPageId();
            // Timeout with play_timeout source, so the start-timeout reports are not sent.
            handleTimeout("play_timeout", "video_controller");
        }

        // 开始渲染画面
        @Override
        public void wuh() {
            getPageId();
            // Ignored for a stale session or after a terminal event.
            if (!isSessionValid() || playbackEnded.get()) {
                return;
            }

            // The timeout is cancelled and show time is reported.
            controller.cancelTimeout();

            logDynamicEvent("media_render_start",
                    "playerCallback=true");
            reportShowTime();
        }

        // 播放进度
        @Override
        public void ez(long currentMs, long durationMs) {
            // shouldReportProgress also updates the controller progress and may pause a player on
            // a hidden page.
            if (!shouldReportProgress(currentMs, durationMs)) {
                return;
            }

            // Progress means the player recovered, so a deferred error report is dropped.
            cancelPendingError();
            reportProgress(currentMs, durationMs);

            // The percent also feeds the 99-percent flag and the progress params.
            int percent = calcPercent(currentMs, durationMs);
            updateFlags(currentMs, durationMs, percent);

            if (templateListener != null) {
                templateListener.onEvent(getPageId(), "video_progress", buildProgressParams(currentMs, durationMs, percent));
            }
        }

        private void updateFlags(long currentMs, long durationMs, int percent) {
            // playStarted is set once on the first accepted progress.
            if (!playStarted) {
                playStarted = true;
                getPageId();
            }
            // nearlyComplete turns on at 99 percent and stays on until resetState.
            if (!nearlyComplete && percent >= 99) {
                nearlyComplete = true;
                getPageId();
            }
        }

        private int calcPercent(long currentMs, long durationMs) {
            // Integer percent clamped to 0..100. Example: 12500 of 30000 gives 1250000 / 30000 =
            // 41; a duration of zero or less gives 0.
            return durationMs <= 0 ? 0
                    : (int) Math.max(0, Math.min(100, currentMs * 100 / durationMs));
        }

        private Map<String, Object> buildProgressParams(long currentMs, long durationMs, int percent) {
            // Progress events carry both the percent and a finer per-mille value.
            Map<String, Object> params = new HashMap<>();
            params.put("currentMs", currentMs);
            params.put("durationMs", durationMs);
            params.put("percent", percent);
            params.put("progressPermille", calcPermille(currentMs, durationMs, percent));
            params.put("source", "video_controller");
            return params;
        }

        // 有时长时按时长计算千分比，否则由百分比换算
        private int calcPermille(long currentMs, long durationMs, int percent) {
            // Example: 12500 of 30000 gives 12500000 / 30000 = 416 per mille, clamped to 0..1000.
            if (durationMs > 0) {
                return (int) Math.max(0, Math.min(1000, currentMs * 1000 / durationMs));
            }
            // Fallback without a duration; from this listener percent is already 0 when the
            // duration is zero or less, so it yields 0.
            return Math.max(0, Math.min(1000, percent * 10));
        }
    }
}
