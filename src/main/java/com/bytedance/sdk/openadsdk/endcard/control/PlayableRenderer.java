/*
 * Hosts a playable ad page in a FrameLayout and passes its lifecycle, load results and front-end
 * events to an EventCallback. bind resets all per-page state, increments a generation counter,
 * builds an AdLoader and obtains a manager handle from the factory. The listeners built there
 * capture that generation, so callbacks from an earlier bind or after destroy are dropped.
 * onVisible and onInvisible forward show and hide to the manager, and onVisible also replays a
 * load failure that was deferred while the page was inactive. Callback events go out only when
 * this renderer's page id matches the shared PageState's active id, or either id is null.
 */
package com.bytedance.sdk.openadsdk.endcard.control;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.component.reward.dialog.RewardDialogHost;
import com.bytedance.sdk.openadsdk.core.JsBridge;
import com.bytedance.sdk.openadsdk.core.PopupListener;
import com.bytedance.sdk.openadsdk.core.model.AdModelHelper;
import com.bytedance.sdk.openadsdk.core.render.material.RenderMaterials;
import com.bytedance.sdk.openadsdk.core.widget.PlayableIdleDialog;
import com.bytedance.sdk.openadsdk.endcard.common.PageState;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderLog;
import com.bytedance.sdk.openadsdk.endcard.model.AdLoader;
import com.bytedance.sdk.openadsdk.agm.endcard.AdSession;
import com.bytedance.sdk.openadsdk.agm.endcard.AdViewContext;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderErrorEvent;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderFinishEvent;
import com.bytedance.sdk.openadsdk.endcard.request.AdRequest;
import com.bytedance.sdk.openadsdk.crashmonitor.TryCatchMonitor;
import com.bytedance.sdk.openadsdk.endcard.control.PlayableManager;
import com.bytedance.sdk.openadsdk.reward.RewardVerifyListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class PlayableRenderer implements Renderer, ControlListener {

    /**
     * Records every event that is also sent to the callback, plus the front-end events the
     * callback does not receive.
     */
    private final PlayableEventTracker eventTracker = new PlayableEventTracker();
    private final PlayableManagerFactory factory;
    /**
     * Locked when the backup page is shown and reset by bind and destroy; the load listener checks
     * it to decide whether a late success is dropped.
     */
    private final BackupLock backupLock = new BackupLock();
    private final RenderMaterials materials;

    /**
     * Source of the host context, the page state, the popup state and the render reporter; every
     * use checks it for null.
     */
    private AdViewContext request;
    private AdLoader loader;
    /**
     * Wraps the PlayableManager; it is null until createManager obtains one, and destroy sets it
     * back to null.
     */
    private PlayableManagerHandle manager;
    private FrameLayout container;
    private EventCallback listener;
    private AdRequest pageInfo;

    private PlayableIdleDialog idleDialog;
    private Activity activity;

    private boolean destroyed;
    /**
     * Makes "playable_loading_hidden" go out at most once per bind.
     */
    private boolean loadingHidden;
    private boolean containerVisible;
    /**
     * Makes the first-show work in onVisible run once per bind.
     */
    private boolean playShown;
    /**
     * Timing label "prerender" or "realtime"; null means timing has not started, which
     * handleRenderError checks.
     */
    private String mode;

    private String activePageId;
    private long startTime;
    /**
     * Makes finishTiming and failTiming log at most once for each startTiming.
     */
    private boolean timingReported;

    private boolean prerender;
    /**
     * These pending fields hold a load failure that arrived while this page was inactive, until
     * onVisible flushes it.
     */
    private boolean pendingLoadFailed;
    private int pendingCode;
    private int pendingErrorDetail;
    private boolean pendingBackupShown;
    /**
     * Lets handleLoadFailed deliver only one failure per bind.
     */
    private boolean loadFailedReported;

    /**
     * Incremented by bind and destroy; each listener compares the value it captured with this one
     * to tell whether it is stale.
     */
    private int generation;

    public PlayableRenderer(PlayableManagerFactory factory, RenderMaterials materials) {
        this.factory = factory;
        this.materials = materials;
    }

    @Override
    public boolean shouldInterceptBack() {
        // Back presses are never consumed by this renderer.
        return false;
    }

    @Override
    public void bind(AdViewContext viewContext, AdRequest pageInfo) {
        // The previous idle dialog and manager are released before the new page's state is set up.
        if (idleDialog != null) {
            idleDialog.destroy();
            idleDialog = null;
        }
        PlayableManager previous = getPlayableManager();
        if (previous != null) {
            previous.release();
        }
        this.manager = null;
        this.request = viewContext;
        this.pageInfo = pageInfo;
        this.destroyed = false;
        this.loadingHidden = false;
        this.containerVisible = false;
        this.playShown = false;
        this.mode = null;
        this.activePageId = null;
        this.startTime = 0L;
        this.timingReported = false;
        this.prerender = false;
        this.pendingLoadFailed = false;
        this.pendingCode = 0;
        this.pendingErrorDetail = 0;
        this.pendingBackupShown = false;
        this.loadFailedReported = false;
        // Listeners from the previous bind hold the old value and now fail isCurrentGeneration.
        this.generation++;
        this.backupLock.reset();

        // Without a host context the container stays as it was, and createManager then reports -2
        // if it is null.
        if (viewContext != null && viewContext.getHost() != null && viewContext.getHost().getContext() != null) {
            this.container = new FrameLayout(viewContext.getHost().getContext());
            // The container stays invisible until the first onVisible.
            this.container.setVisibility(View.INVISIBLE);
        }

        // The page state may be null here and is passed on as it is.
        AdSession session = AdSession.create(pageInfo, viewContext != null ? viewContext.getPageState() : null);
        this.loader = AdLoader.create(pageInfo, session);
        getPageId();
        // The loader is initialised before createManager reads its playable config and ad model.
        this.loader.initTemplate();
        this.loader.initMaterial();
        this.loader.initConfig();
        this.loader.initResources();
        this.loader.shouldSkipIdleDialog();
        // Passing the just-incremented generation ties every listener built for this page to this
        // bind.
        createManager(generation);
    }

    @Override
    public void onPageStateChanged(PageState renderState) {
        getPageId();
        getPlayableManager();
    }

    /**
     * bind sets this back to false before createManager reads it, so it only labels timing that
     * starts later, as in handleRenderError when no timing has begun.
     */
    public void setPrerender() {
        prerender = true;
    }

    @Override
    public void onVisible(RenderFinishEvent event) {
        getPageId();
        Objects.toString(event);
        dumpViewTree("visible_before", event);
        // The container is made visible on the first onVisible only.
        if (container != null && !containerVisible) {
            container.setVisibility(View.VISIBLE);
            containerVisible = true;
        }
        PlayableManager manager = getPlayableManager();
        // Without a manager the error is reported as -1 and the rest is skipped, including the
        // flush of a deferred failure.
        if (manager == null) {
            handleRenderError(-1, "playable manager missing");
            return;
        }
        manager.onShow();
        // First show: the load start is marked again, and if the manager had already loaded, for
        // example when it was prerendered, the loading state is hidden at once.
        if (!playShown) {
            reportLoadStart();
            manager.onFirstShow();
            if (this.manager != null && this.manager.isLoaded()) {
                hideLoading("playable_visible_already_loaded");
            }
            playShown = true;
            trackEvent("playable_show", 0, this.manager != null && this.manager.isPrerendered() ? "prerender" : "normal");
        }
        // Runs on every visible call but acts only if a failure is pending and this page is now
        // active.
        flushPendingLoadFailed();
        dumpViewTree("visible_after", event);
        // Posts a dump that runs after the pending layout pass.
        postRenderEvent("visible_post", event);
    }

    @Override
    public void onInvisible(RenderFinishEvent event) {
        getPageId();
        Objects.toString(event);
        dumpViewTree("invisible_before", event);
        PlayableManager manager = getPlayableManager();
        if (manager != null) {
            // Hiding leaves the manager attached; only destroy or a new bind releases it.
            manager.onHide();
        }
        dumpViewTree("invisible_after", event);
        postRenderEvent("invisible_post", event);
    }

    @Override
    public void onRenderError(RenderErrorEvent event) {
        getPageId();
        Objects.toString(event);
        PlayableManager manager = getPlayableManager();
        // A render error only hides the manager; nothing is reported to the callback.
        if (manager != null) {
            manager.onHide();
        }
    }

    @Override
    public void destroy() {
        getPageId();
        // Setting destroyed and incrementing generation makes every outstanding listener fail
        // isCurrentGeneration.
        destroyed = true;
        generation++;
        if (idleDialog != null) {
            idleDialog.destroy();
            idleDialog = null;
        }
        // Popup state is cleared while request is still set, because both helpers read its
        // PopupState; the resume event is not delivered since destroyed is already true.
        setPopupShowing(false);
        setCountdownPaused(false);
        PlayableManager manager = getPlayableManager();
        if (manager != null) {
            manager.release();
        }
        if (container != null) {
            container.removeAllViews();
        }
        backupLock.reset();
        this.manager = null;
        // After destroy, getView returns null until bind creates a new container.
        this.container = null;
        this.listener = null;
        this.pageInfo = null;
        this.loader = null;
        this.request = null;
        this.activity = null;
        this.playShown = false;
        this.containerVisible = false;
    }

    @Override
    public void setEventCallback(EventCallback callback) {
        listener = callback;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onMuteChanged(boolean mute) {
        PlayableManager manager = getPlayableManager();
        if (manager != null) {
            // Does nothing when no manager has been obtained.
            manager.setMuted(mute);
        }
    }

    /**
     * Runs on the UI thread after the pending layout pass; it does nothing without a container.
     */
    private void postRenderEvent(final String event, final RenderFinishEvent renderEvent) {
        if (container == null) {
            return;
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                dumpViewTree(event, renderEvent);
            }
        });
    }

    // Collects the state of the container and its children; the result is not used.
    private void dumpViewTree(String event, RenderFinishEvent renderEvent) {
        StringBuilder children = new StringBuilder();
        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    children.append(" | ");
                }
                children.append(i).append(":").append(describeView(container.getChildAt(i)));
            }
        }
        getPageId();
        Objects.toString(renderEvent);
        getPlayableManager();
        if (manager != null) {
            manager.isPrerendered();
        }
        if (manager != null) {
            manager.isLoaded();
        }
        describeView(container);
        children.toString();
    }

    /**
     * Produces a one-line summary; for example a full-screen FrameLayout with no id gives
     * "FrameLayout{visibility=VISIBLE,id=-1,size=1080x1920,measured=1080x1920,layout=-1x-1}".
     */
    private String describeView(View view) {
        if (view == null) {
            return "null";
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        return view.getClass().getSimpleName()
                + "{visibility=" + visibilityName(view.getVisibility())
                + ",id=" + view.getId()
                + ",size=" + view.getWidth() + "x" + view.getHeight()
                + ",measured=" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight()
                + ",layout=" + (layoutParams == null ? "null" : layoutParams.width + "x" + layoutParams.height)
                + "}";
    }

    /**
     * Values other than the three known constants are printed as the raw number.
     */
    private String visibilityName(int visibility) {
        if (visibility == View.VISIBLE) {
            return "VISIBLE";
        }
        if (visibility == View.INVISIBLE) {
            return "INVISIBLE";
        }
        if (visibility == View.GONE) {
            return "GONE";
        }
        return String.valueOf(visibility);
    }

    /**
     * isActivePage also requires a listener, so the listener call below cannot see null;
     * forceVerify carries isRealSend, and the reward listener passes false.
     */
    void sendRewardVerify(String source, boolean isRealSend) {
        if (!isActivePage(generation)) {
            return;
        }
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("source", source);
        extras.put("forceVerify", isRealSend);
        eventTracker.track(request, getPageId(), "playable_reward_verify", extras);
        listener.onEvent(getPageId(), "playable_reward_verify", extras);
    }

    /**
     * Known event names map to a tracked event whose source is the original name; for example
     * "land_page_touch" becomes "video_click" with source "land_page_touch".
     */
    void handleFrontEndEvent(String event, JSONObject extras) {
        if (event == null) {
            return;
        }

        // This payload is used only for "playable_happen_interaction" and for the fallback below.
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("source", "video_business");
        if (extras != null) {
            payload.put("params", extras);
        }
        if ("show_endcard".equals(event)) {
            trackEvent("play_complete", 0, "video_business");
            return;
        }

        if ("landing_page_error".equals(event) || "land_page_fail".equals(event)) {
            trackEvent("play_error", 0, event);
            return;
        }

        if ("playable_loading_dismiss".equals(event)) {
            hideLoading(event);
            return;
        }

        if ("stay_dynamic_by_front_end".equals(event)) {
            trackEvent("stay_current", 0, event);
            return;
        }

        if ("skipToNextAd".equals(event)) {
            trackEvent("skip_next_ad", 0, event);
            return;
        }

        if ("playable_happen_interaction".equals(event)) {
            reportEvent("playable_interaction", payload);
            return;
        }

        if ("webview_download_click".equals(event) || "land_page_touch".equals(event)) {
            trackEvent("video_click", 0, event);
            return;
        }

        // Unknown events are recorded by the tracker even when the page is inactive, but reach the
        // callback only when it is active.
        eventTracker.track(request, getPageId(), event, payload);
        if (listener != null && isActivePage(generation)) {
            listener.onEvent(getPageId(), event, payload);
        }
    }

    /**
     * Failure codes: -2 for missing factory, container or loader, -3 for any Throwable while
     * obtaining, -4 for a handle with no manager.
     */
    private void createManager(int currentGeneration) {
        if (factory == null || container == null || loader == null) {
            handleRenderError(-2, "playable manager source invalid");
            return;
        }
        final RenderArgs args;
        try {
            args = new RenderArgs(
                    request,
                    loader,
                    container,
                    createRewardListener(currentGeneration),
                    createPopupListener(currentGeneration),
                    loader.getPlayableConfig(),
                    materials);
            // The load start is recorded before obtaining; onVisible records it again on the first
            // show.
            reportLoadStart();
            this.manager = factory.obtain(args);
            // Timing starts after obtain so its source can tell a prerendered handle
            // ("legacy_cache") from a new one ("normal_create").
            startTiming(prerender ? "prerender" : "realtime",
                    manager != null && manager.isPrerendered() ? "legacy_cache" : "normal_create");
            getPageId();
            if (manager != null) {
                manager.getManager();
            }
            if (manager != null) {
                manager.isPrerendered();
            }
            if (container != null) {
                container.getVisibility();
            }
        } catch (Throwable e) {
            TryCatchMonitor.report(e, "", "", "", 337, "");
            getPageId();
            e.getMessage();
            handleRenderError(-3, e.getMessage());
            return;
        }

        // A handle that wraps no manager counts as a failed obtain.
        if (manager == null || manager.getManager() == null) {
            handleRenderError(-4, "playable manager obtain failed");
            return;
        }
        if (manager.isPrerendered() && request != null && request.getRenderReporter() != null) {
            request.getRenderReporter().markPrerenderUsed(getPageId());
        }

        // Listeners are attached only after a manager exists, and they capture this bind's
        // generation.
        bindBackupListener(manager.getManager(), currentGeneration);
        bindLoadListener(manager.getManager(), currentGeneration);
        trackEvent("playable_manager_ready", 0, manager.isPrerendered() ? "prerender" : "normal");

        // For a prerendered manager that has already loaded, success is reported here directly
        // instead of through the load listener.
        if (manager.isPrerendered() && manager.isLoaded()) {
            if (isCurrentGeneration(currentGeneration)) {
                reportRenderSuccess();
                finishTiming();
                if (isActivePage(currentGeneration)) {
                    trackEvent("playable_prerender_attached", 0, manager.getSource());
                    listener.onRenderSuccess(getPageId());
                }
            }
        }
        // The idle dialog is set up last, once the manager and its JS bridge exist.
        showUserIdleDialog(currentGeneration);
    }

    /**
     * Does nothing without a render reporter; the timestamps are wall-clock milliseconds.
     */
    private void reportLoadStart() {
        if (request == null || request.getRenderReporter() == null) {
            return;
        }
        request.getRenderReporter().markLoadStart(getPageId(), System.currentTimeMillis());
    }

    private void reportRenderSuccess() {
        if (request == null || request.getRenderReporter() == null) {
            return;
        }
        request.getRenderReporter().markRenderSuccess(getPageId(), System.currentTimeMillis());
    }

    private void reportRenderFailed(int code, String message) {
        if (request == null || request.getRenderReporter() == null) {
            return;
        }
        request.getRenderReporter().markRenderFailed(getPageId(), System.currentTimeMillis(), code, message);
    }

    /**
     * The start time uses elapsedRealtime so the measured cost does not change with the wall
     * clock; the active page id is recorded for the log lines.
     */
    private void startTiming(String mode, String event) {
        this.mode = mode;
        PageState pageState = request == null ? null : request.getPageState();
        this.activePageId = pageState == null ? null : pageState.getActiveId();
        this.startTime = SystemClock.elapsedRealtime();
        this.timingReported = false;
        RenderLog.logStart("playable page", "active=" + activePageId + ", target=" + getPageId() + ", mode=" + this.mode + ", source=" + event);
    }

    private void finishTiming() {
        if (timingReported) {
            return;
        }
        timingReported = true;
        RenderLog.logSuccess("playable page", "active=" + activePageId + ", target=" + getPageId() + ", mode=" + mode + ", cost=" + elapsedMillis() + "ms");
    }

    private void failTiming(int code, String message) {
        if (timingReported) {
            return;
        }
        timingReported = true;
        RenderLog.logFailed("playable page", "active=" + activePageId + ", target=" + getPageId() + ", mode=" + mode
                + ", code=" + code + ", message=" + message + ", cost=" + elapsedMillis() + "ms");
    }

    /**
     * Returns 0 if timing never started and never returns a negative value; a start at 1000 with a
     * current value of 1350 gives 350.
     */
    private long elapsedMillis() {
        if (startTime <= 0) {
            return 0L;
        }
        return Math.max(SystemClock.elapsedRealtime() - startTime, 0L);
    }

    /**
     * Skips when a dialog already exists, the ad model disables it, there is no manager, the
     * loader asks to skip, or the host context is not an Activity.
     */
    private void showUserIdleDialog(int currentGeneration) {
        if (idleDialog != null) {
            return;
        }
        if (loader == null || loader.getAdModel() == null || !loader.getAdModel().isIdleDialogEnabled()) {
            return;
        }
        if (getPlayableManager() == null) {
            return;
        }
        if (loader.shouldSkipIdleDialog()) {
            getPageId();
            return;
        }
        activity = findActivity();
        if (activity == null || container == null) {
            getPageId();
            return;
        }

        WeakHandler.MessageHandler noopCallback = new WeakHandler.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // No messages are handled here.
            }
        };
        // The handler runs on the main looper; its callback ignores every message.
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), noopCallback);
        RewardDialogHost dialogWrapper = new RewardDialogHost(
                activity, handler, loader.getAdModel(), materials, 2);
        // The dialog callbacks tell the page's JS when the popup is shown or dismissed and keep
        // the shared popup state and countdown pause flag in step.
        idleDialog = new PlayableIdleDialog(dialogWrapper, new PlayableIdleDialog.Callback() {
            @Override
            public void onDialogSkip() {
                dismissIdleDialog("user_idle_dialog");
            }

            @Override
            public void onDialogDismiss() {
                notifyPopupEvent("popupDidDismiss");
                setPopupShowing(false);
                trackEvent("dialog_dismiss", 0, "user_idle_dialog");
            }

            @Override
            public void onDialogShow() {
                notifyPopupEvent("popupDidShow");
                setPopupShowing(true);
                trackEvent("dialog_show", 0, "user_idle_dialog");
            }

            @Override
            public int getCountdown() {
                return getIdleCountdown();
            }

            @Override
            public void onPauseCountdown() {
                setCountdownPaused(true);
            }

            @Override
            public void onResumeCountdown() {
                setCountdownPaused(false);
            }
        });

        // The dialog is attached to the container, so destroy's removeAllViews detaches it.
        idleDialog.attachTo(container);
        // Lets the page's JS request show and close, read the countdown and pause or resume it.
        JsBridge popupBridge = getPlayableManager().getJsBridge();
        if (popupBridge != null) {
            popupBridge.setPopupListener(new PopupListener() {
                @Override
                public void onShowRequest() {
                    // The dialog or activity may have been cleared by a later bind or by destroy.
                    if (idleDialog == null || activity == null) {
                        return;
                    }
                    boolean shown = idleDialog.show(activity);
                    if (!shown) {
                        trackEvent("playable_popup_show_fail", 0, "user_idle_dialog");
                    }
                }

                @Override
                public void onCloseRequest() {
                    if (idleDialog != null) {
                        idleDialog.close();
                    }
                }

                @Override
                public int getRemainingCountdown() {
                    return getIdleCountdown();
                }

                @Override
                public void onPauseRequest() {
                    setCountdownPaused(true);
                }

                @Override
                public void onResumeRequest() {
                    setCountdownPaused(false);
                }

                @Override
                public void onRenderFinish() {
                    trackEvent("playable_popup_render_finish", 0, "user_idle_dialog");
                }
            });
        }
        getPageId();
    }

    /**
     * A status code of 0 means success and any other value means failure; timing and the reporter
     * are updated even when the page is inactive, but loading and the callback are only touched
     * when it is active.
     */
    private void bindLoadListener(PlayableManager manager, final int currentGeneration) {
        manager.setLoadListener(new PlayableManager.LoadListener() {
            @Override
            public void onLoadComplete(int statusCode) {
                if (!isCurrentGeneration(currentGeneration)) {
                    return;
                }
                // Once the backup page is shown, a late success is ignored unless the lock allows it.
                if (backupLock.isLocked() && statusCode == 0 && !backupLock.acceptsLateSuccess()) {
                    trackEvent("playable_late_render_success_dropped", statusCode, "playable_manager");
                    return;
                }
                boolean success = statusCode == 0;
                if (success) {
                    reportRenderSuccess();
                    finishTiming();
                } else {
                    // For example, status 3 gives "playable loading failed, reason=3".
                    String message = "playable loading failed, reason=" + statusCode;
                    reportRenderFailed(statusCode, message);
                    failTiming(statusCode, message);
                }
                if (isActivePage(currentGeneration)) {
                    if (success) {
                        hideLoading("playable_manager_loading_complete");
                    }
                    Map<String, Object> payload = new HashMap<String, Object>();
                    payload.put("code", statusCode);
                    payload.put("source", "playable_manager");
                    payload.put("backupLocked", backupLock.isLocked());
                    eventTracker.track(request, getPageId(), "playable_loading_complete", payload);
                    listener.onEvent(getPageId(), "playable_loading_complete", payload);
                    if (success) {
                        listener.onRenderSuccess(getPageId());
                    }
                }
            }
        });
    }

    /**
     * A failure that arrives while this page is inactive is stored; a newer one overwrites an
     * older pending one.
     */
    private PlayableManager.LoadFailListener createPopupListener(final int currentGeneration) {
        return new PlayableManager.LoadFailListener() {
            @Override
            public void onLoadFailed(int statusCode, int subErrorCode, boolean isLocalH5) {
                if (!isCurrentGeneration(currentGeneration)) {
                    return;
                }
                if (!isCurrentPageActive()) {
                    // Kept until this page becomes active again.
                    pendingLoadFailed = true;
                    pendingCode = statusCode;
                    pendingErrorDetail = subErrorCode;
                    pendingBackupShown = isLocalH5;
                    getPageId();
                    getActivePageId();
                    return;
                }
                handleLoadFailed(statusCode, subErrorCode, isLocalH5);
            }
        };
    }

    /**
     * The flag is cleared before handling, so a failure is replayed once.
     */
    private void flushPendingLoadFailed() {
        if (!pendingLoadFailed || !isCurrentGeneration(generation) || !isCurrentPageActive()) {
            return;
        }
        int statusCode = pendingCode;
        int subErrorCode = pendingErrorDetail;
        boolean isLocalH5 = pendingBackupShown;
        pendingLoadFailed = false;
        getPageId();
        handleLoadFailed(statusCode, subErrorCode, isLocalH5);
    }

    /**
     * When there is no listener or the page is inactive, it returns without setting
     * loadFailedReported, so a later call can still report.
     */
    private void handleLoadFailed(int statusCode, int subErrorCode, boolean isLocalH5) {
        if (loadFailedReported) {
            return;
        }
        if (listener == null || !isCurrentPageActive()) {
            return;
        }
        loadFailedReported = true;
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("code", statusCode);
        payload.put("errorDetail", subErrorCode);
        payload.put("source", "playable_manager");
        payload.put("backupShown", isLocalH5);
        payload.put("backupEnabled", loader != null && AdModelHelper.isBackupEnabled(loader.getAdModel()));
        eventTracker.track(request, getPageId(), "playable_load_failed", payload);
        listener.onEvent(getPageId(), "playable_load_failed", payload);
        // If the backup page was shown, only the event is sent; otherwise onLoadError follows, for
        // example status 2 with detail 7 gives "playable loading failed, reason=2, detail=7".
        if (isLocalH5) {
            getPageId();
        } else {
            getPageId();
            listener.onLoadError(getPageId(), statusCode,
                    "playable loading failed, reason=" + statusCode + ", detail=" + subErrorCode);
        }
    }

    /**
     * When the page is inactive, the flag stays false so a later trigger can still hide the
     * loading state.
     */
    private void hideLoading(String event) {
        if (loadingHidden) {
            return;
        }
        if (!isCurrentPageActive()) {
            getPageId();
            getActivePageId();
            return;
        }
        loadingHidden = true;
        getPageId();
        trackEvent("playable_loading_hidden", 0, event);
    }

    /**
     * Skipping the idle dialog dismisses the popup, resumes the countdown and also tracks
     * "skip_next_ad".
     */
    private void dismissIdleDialog(String event) {
        notifyPopupEvent("popupDidDismiss");
        setPopupShowing(false);
        setCountdownPaused(false);
        trackEvent("dialog_dismiss", 0, event);
        trackEvent("skip_next_ad", 0, event);
    }

    private void bindBackupListener(PlayableManager manager, final int currentGeneration) {
        manager.setBackupListener(new PlayableManager.BackupListener() {
            @Override
            public void onBackupShow() {
                // The lock is taken only while this page is active, so a backup shown for an
                // inactive page does not block a later success.
                if (!isActivePage(currentGeneration)) {
                    return;
                }
                backupLock.lock();
                trackEvent("playable_backup_show", 0, "playable_manager");
            }
        });
    }

    private RewardVerifyListener createRewardListener(final int currentGeneration) {
        return new RewardVerifyListener() {
            @Override
            public void onRewardVerify() {
                // The generation check here means a reward from an earlier bind is dropped.
                if (!isActivePage(currentGeneration)) {
                    return;
                }
                sendRewardVerify("send_reward_listener", false);
            }
        };
    }

    /**
     * A null active id or a null page id counts as active; a current-generation event for another
     * page is recorded as "drop_late_event".
     */
    private boolean isActivePage(int currentGeneration) {
        if (!isCurrentGeneration(currentGeneration)) {
            return false;
        }
        PageState renderState = request == null ? null : request.getPageState();
        String active = renderState == null ? null : renderState.getActiveId();
        String pageId = getPageId();
        boolean isActive = active == null || pageId == null || pageId.equals(active);
        if (!isActive) {
            Map<String, Object> payload = new HashMap<String, Object>();
            payload.put("reason", "inactive_page");
            payload.put("activePageId", active);
            eventTracker.track(request, pageId, "drop_late_event", payload);
        }
        return isActive;
    }

    /**
     * Applies the same test as isActivePage to the current generation, without recording a dropped
     * event.
     */
    private boolean isCurrentPageActive() {
        if (!isCurrentGeneration(generation)) {
            return false;
        }
        String active = getActivePageId();
        String pageId = getPageId();
        return active == null || pageId == null || pageId.equals(active);
    }

    private String getActivePageId() {
        PageState renderState = request == null ? null : request.getPageState();
        return renderState == null ? null : renderState.getActiveId();
    }

    // Callbacks from an earlier bind or after destroy are ignored.
    private boolean isCurrentGeneration(int currentGeneration) {
        // A null listener also counts as not current, so nothing is delivered before
        // setEventCallback is called.
        return !destroyed && listener != null && currentGeneration == generation;
    }

    private PlayableManager getPlayableManager() {
        return manager == null ? null : manager.getManager();
    }

    private Activity findActivity() {
        if (request == null || request.getHost() == null) {
            return null;
        }
        Context context = request.getHost().getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private void notifyPopupEvent(String method) {
        PlayableManager manager = getPlayableManager();
        JsBridge bridge = manager == null ? null : manager.getJsBridge();
        if (bridge != null) {
            bridge.sendEvent(method, null);
        }
    }

    /**
     * Without popup state the countdown is 0, and a negative value is clamped to 0.
     */
    private int getIdleCountdown() {
        AdViewContext.PopupState popup = request == null ? null : request.getPopupState();
        return popup == null ? 0 : Math.max(popup.getCountdownSeconds(), 0);
    }

    private void setPopupShowing(boolean isShow) {
        AdViewContext.PopupState popup = request == null ? null : request.getPopupState();
        if (popup != null) {
            // The "playable_popup" key marks whether the idle dialog is on screen.
            popup.setState("playable_popup", isShow);
        }
    }

    private void setCountdownPaused(boolean paused) {
        AdViewContext.PopupState popup = request == null ? null : request.getPopupState();
        if (popup != null) {
            // The "playable_popup_request" key marks whether the countdown is paused.
            popup.setState("playable_popup_request", paused);
        }
        // The event carries the remaining countdown seconds in its code field.
        trackEvent(paused ? "playable_popup_countdown_pause" : "playable_popup_countdown_resume",
                getIdleCountdown(), "user_idle_dialog");
    }

    private String getPageId() {
        // Null when no page is bound, which isActivePage treats as active.
        return pageInfo == null ? null : pageInfo.getTargetPageId();
    }

    /**
     * When no timing has started, as in a -2 error raised inside bind, timing starts here with
     * source "obtain_failed" so failTiming can log a cost.
     */
    private void handleRenderError(int errorCode, String errorMessage) {
        if (this.mode == null) {
            startTiming(prerender ? "prerender" : "realtime", "obtain_failed");
        }
        reportRenderFailed(errorCode, errorMessage);
        failTiming(errorCode, errorMessage);
        if (listener != null && isActivePage(generation)) {
            Map<String, Object> payload = new HashMap<String, Object>();
            payload.put("code", errorCode);
            payload.put("message", errorMessage);
            eventTracker.track(request, getPageId(), "render_error", payload);
            listener.onError(getPageId(), errorCode, errorMessage);
        }
    }

    /**
     * The payload holds the numeric code and source; both the tracker and the callback are skipped
     * when the page is inactive.
     */
    private void trackEvent(String event, int code, String source) {
        if (listener != null && isActivePage(generation)) {
            Map<String, Object> payload = new HashMap<String, Object>();
            payload.put("code", code);
            payload.put("source", source);
            eventTracker.track(request, getPageId(), event, payload);
            listener.onEvent(getPageId(), event, payload);
        }
    }

    /**
     * Sends a payload the caller has built as it is, under the same active-page check as
     * trackEvent.
     */
    private void reportEvent(String event, Map<String, Object> payload) {
        if (listener != null && isActivePage(generation)) {
            eventTracker.track(request, getPageId(), event, payload);
            listener.onEvent(getPageId(), event, payload);
        }
    }
}
