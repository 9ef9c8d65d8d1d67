/*
 * Controls an ad end card page. It binds an ad request to an EndcardView, starts either a normal
 * load or a background prerender, and answers the page's render, hide and error callbacks by
 * changing the visibility of the container, a native backup view and a popup host. The flags and
 * renderState (0 idle, 1 rendering, 2 success, 3 failed) are shared by all callbacks and decide
 * which path onRenderCompleted takes. bindAd resets that state and builds the session info and
 * popup host before any load. destroy clears it, and the load and render callbacks then do nothing
 * until bindAd runs again. Most page events go to the EventCallback as named events keyed by
 * source id.
 */
package com.bytedance.sdk.openadsdk.endcard.control;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.component.reward.layout.RewardLayoutHelper;
import com.bytedance.sdk.openadsdk.core.interaction.model.ClickViewInfo;
import com.bytedance.sdk.openadsdk.core.model.AdSlotModel;
import com.bytedance.sdk.openadsdk.core.widget.endcard.backup.EndcardBackupView;
import com.bytedance.sdk.openadsdk.crashmonitor.TryCatchMonitor;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderLog;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderState;
import com.bytedance.sdk.openadsdk.agm.endcard.AdViewContext;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderErrorEvent;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderFinishEvent;
import com.bytedance.sdk.openadsdk.endcard.page.AdSessionInfo;
import com.bytedance.sdk.openadsdk.endcard.page.EndcardLifecycleListener;
import com.bytedance.sdk.openadsdk.endcard.page.EndcardView;
import com.bytedance.sdk.openadsdk.endcard.page.PopupHost;
import com.bytedance.sdk.openadsdk.endcard.page.PopupHostImpl;
import com.bytedance.sdk.openadsdk.endcard.request.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the listener for the page, the popup host and both controller interfaces, so every
 * callback works on one shared set of fields.
 */
public final class EndcardController implements EndcardLifecycleListener, PopupHostImpl.PopupHostListener, EndcardListener, ControlListener {

    /**
     * Used only when an item in the backup view is clicked; its static isSupported also gates
     * building that view.
     */
    private final ClickHandler renderer = new ClickHandler();

    private AdViewContext adViewContext;
    private AdRequest adRequest;
    private AdSessionInfo adSessionInfo;
    private EventCallback eventCallback;
    private EndcardView endcardView;
    private PopupHost popupHost;

    /**
     * Set by startPrerender and cleared by the first prerender success or fail, so RenderLog gets
     * one timing line per prerender.
     */
    private boolean prerenderPending;
    /**
     * True while a background load runs. It makes onRenderRequest skip a second load and sends
     * onRenderCompleted into the prerender branches.
     */
    private boolean prerendering;
    private boolean destroyed;
    /**
     * Set in onRenderCompleted and cleared on hide or error. onEndcardRequestFail only falls back
     * while it is true, and resumeCountdown requires it.
     */
    private boolean pageVisible;
    /**
     * Marks that the fallback path has run. fallbackToPrerenderVisible then runs once per bind,
     * and onRenderCompleted shows the backup instead of the page.
     */
    private boolean backupRendered;
    private boolean fallbackShown;

    // 0 = idle, 1 = rendering, 2 = success, 3 = failed
    private int renderState = 0;
    /**
     * Last prerender error, kept so the fallback run later from onRenderCompleted can pass it to
     * onEndcardRequestFail.
     */
    private int errorCode;
    private String errorMessage;
    /**
     * Built lazily by createBackupView, reused afterwards, and held as a child of the endcard
     * container.
     */
    private View backupView;
    /**
     * elapsedRealtime at startPrerender; 0 means no prerender, and getPrerenderCost then returns
     * 0.
     */
    private long prerenderStartMs;
    /**
     * Label of the RenderState that started the prerender; only written into log lines.
     */
    private String activeSource;

    @Override
    public void bindAd(AdViewContext viewContext, AdRequest adRequest) {
        this.adViewContext = viewContext;
        this.adRequest = adRequest;
        adSessionInfo = AdSessionInfo.fromAdRequest(adRequest);
        destroyed = false;
        prerendering = false;
        renderState = 0;
        errorCode = 0;
        errorMessage = null;
        backupRendered = false;
        pageVisible = false;
        fallbackShown = false;
        backupView = null;
        prerenderStartMs = 0L;
        prerenderPending = false;
        activeSource = null;
        ensurePopupHost();
        if (endcardView != null) {
            endcardView.bind(adSessionInfo, this);
        }
        if (popupHost != null) {
            popupHost.bind(adSessionInfo);
        }
        setViewVisible(false);
    }

    @Override
    public View getView() {
        return endcardView == null ? null : endcardView.getView();
    }

    @Override
    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * May run before or after bindAd. If session info already exists, the view is bound at once;
     * otherwise bindAd binds it later.
     */
    public void setEndcardView(EndcardView endcardView) {
        this.endcardView = endcardView;
        if (adSessionInfo != null && endcardView != null) {
            endcardView.bind(adSessionInfo, this);
        }
    }

    // Loads the page in the background; the container stays invisible until rendering completes.
    public void startPrerender(RenderState state) {
        // Timing, the pending flag and the source label are recorded before the null and destroyed
        // checks, so they are set even when this call returns early.
        prerenderStartMs = SystemClock.elapsedRealtime();
        prerenderPending = true;
        activeSource = state == null ? null : state.getLabel();
        if (popupHost != null) {
            popupHost.bind(adSessionInfo);
        }
        if (endcardView == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        prerendering = true;
        renderState = 1;
        errorCode = 0;
        errorMessage = null;
        backupRendered = false;
        // The container stays invisible while the inner page is set visible, so the page can
        // render without being seen. The call after load() makes sure the container ends
        // invisible.
        setViewVisible(false);
        endcardView.setVisible(true);
        reportShown();
        endcardView.load();
        setViewVisible(false);
    }

    @Override
    public void onRenderRequest(RenderState state) {
        if (popupHost != null) {
            popupHost.bind(adSessionInfo);
        }
        if (prerendering) {
            return;
        }
        if (endcardView == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        renderState = 1;
        errorCode = 0;
        errorMessage = null;
        backupRendered = false;
        reportShown();
        endcardView.load();
    }

    @Override
    public void onRenderCompleted(RenderFinishEvent render) {
        if (endcardView == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        pageVisible = true;
        if (backupRendered && backupView != null) {
            setBackupVisible(true);
            fallbackShown = true;
            return;
        }
        if (prerendering && renderState == 3) {
            fallbackToPrerenderVisible(render);
            return;
        }
        if (prerendering) {
            if (renderState != 2) {
                endcardView.reset();
                endcardView.setListener(null);
                endcardView.setVisible(false);
            }
            prerendering = false;
        }
        // Both branches call show(); only the first one also sets the flag.
        if (!fallbackShown) {
            endcardView.show();
            fallbackShown = true;
        } else {
            endcardView.show();
        }
    }

    @Override
    public void resumeCountdown() {
        if (destroyed) {
            return;
        }
        if (!pageVisible) {
            return;
        }
        if (renderState != 2 && renderState != 3) {
            return;
        }
        notifyLoadingHidden(adSessionInfo, buildSourcePayload("countdown_bound_replay"));
    }

    @Override
    public void onPageHidden(RenderFinishEvent render) {
        // pageVisible is cleared before the guards, so fallbacks stop even after destroy.
        pageVisible = false;
        if (endcardView == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        hideEndcard();
    }

    @Override
    public void onPageError(RenderErrorEvent error) {
        pageVisible = false;
        if (endcardView == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        hideEndcard();
    }

    /**
     * Hides the page, the container and the backup view together. Callers have already checked
     * that endcardView is not null.
     */
    private void hideEndcard() {
        endcardView.hide();
        setViewVisible(false);
        setBackupVisible(false);
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (endcardView != null) {
            endcardView.release();
        }
        if (popupHost != null) {
            popupHost.destroy();
            popupHost = null;
        }
        adViewContext = null;
        adRequest = null;
        adSessionInfo = null;
        eventCallback = null;
        prerendering = false;
        renderState = 0;
        errorCode = 0;
        errorMessage = null;
        backupRendered = false;
        pageVisible = false;
        fallbackShown = false;
        detachBackupView();
    }

    @Override
    public void onWindowFocus(boolean hasFocus) {
    }

    /**
     * INVISIBLE rather than GONE keeps the container laid out, so getWidth and getHeight still
     * give the sizes that getRenderWidthDp reads.
     */
    private void setViewVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Called right before each load. It passes the source id and the wall-clock time to the
     * tracker when the context has one.
     */
    private void reportShown() {
        if (adViewContext != null && adViewContext.getTracker() != null) {
            adViewContext.getTracker().report(getSourceId(adSessionInfo), System.currentTimeMillis());
        }
    }

    /**
     * -1 means no view, apart from the platform constants VISIBLE (0), INVISIBLE (4) and GONE (8).
     */
    private int getVisibility() {
        View view = getView();
        return view == null ? -1 : view.getVisibility();
    }

    /**
     * Elapsed milliseconds on the monotonic clock, clamped at zero. Example: started at 10000, now
     * 10450, gives 450.
     */
    private long getPrerenderCost() {
        if (prerenderStartMs <= 0L) {
            return 0L;
        }
        return Math.max(SystemClock.elapsedRealtime() - prerenderStartMs, 0L);
    }

    @Override
    public void onLandingPageStarted(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "landingpage_page_started", params);
    }

    @Override
    public void onPrerenderSuccess(AdSessionInfo info, Map<String, Object> params) {
        if (prerenderPending) {
            prerenderPending = false;
            RenderLog.logSuccess(
                    "landing page",
                    "active=" + activeSource
                            + ", target=" + getSourceId(info)
                            + ", mode=prerender"
                            + ", cost=" + getPrerenderCost() + "ms"
            );
        }
        renderState = 2;
        errorCode = 0;
        errorMessage = null;
        backupRendered = false;
        if (eventCallback != null) {
            eventCallback.onRenderSuccess(getSourceId(info));
        }
        notifyLoadingHidden(info, params);
    }

    @Override
    public void onPrerenderFail(AdSessionInfo info, int errorCode, String msg, Map<String, Object> params) {
        if (prerenderPending) {
            prerenderPending = false;
            RenderLog.logFailed(
                    "landing page",
                    "active=" + activeSource
                            + ", target=" + getSourceId(info)
                            + ", mode=prerender"
                            + ", cost=" + getPrerenderCost() + "ms"
                            + ", code=" + errorCode
                            + ", message=" + msg
            );
        }
        renderState = 3;
        this.errorCode = errorCode;
        this.errorMessage = msg;
        if (eventCallback != null) {
            eventCallback.onRenderFail(getSourceId(info), errorCode, msg);
        }
        notifyLoadingHidden(info, params);
    }

    /**
     * Shared by both prerender outcomes and by resumeCountdown, so the event name stays the same
     * on every path.
     */
    public void notifyLoadingHidden(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "loading_hidden", params);
    }

    @Override
    public void onInteraction(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "landingpage_interaction", params);
    }

    @Override
    public void onLegacyClick(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "legacy_click_callback", params);
    }

    @Override
    public void onEndcardRequestFail(AdSessionInfo info, int errorCode, String msg, Map<String, Object> params) {
        if (!isAdReady(info)) {
            reportEvent(getSourceId(info), "landing_page_request_endcard_backup", buildErrorPayload(errorCode, msg, params));
            return;
        }
        if (!pageVisible) {
            return;
        }
        fallbackToEndcard(errorCode, msg);
    }

    @Override
    public void onEndcardInteraction(AdSessionInfo info, Map<String, Object> params) {
        tryShowPopup(info, params);
    }

    @Override
    public void onPopupDismiss(AdSessionInfo info, Map<String, Object> params) {
        if (popupHost != null) {
            popupHost.dismiss(info, params);
        }
    }

    @Override
    public void onPopupConfirm(AdSessionInfo info, Map<String, Object> params) {
        if (popupHost != null) {
            popupHost.confirm();
        }
    }

    @Override
    public void onPopupCancel(AdSessionInfo info, Map<String, Object> params) {
        if (popupHost != null) {
            popupHost.cancel();
        }
    }

    @Override
    public boolean showPopup() {
        return tryShowPopup(adSessionInfo, buildSourcePayload("dialog_show"));
    }

    @Override
    public void onDialogShow(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "dialog_show", params);
    }

    @Override
    public void onDialogDismiss(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "dialog_dismiss", params);
    }

    @Override
    public void onSkipNext(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "request_skip_next", params);
    }

    @Override
    public void onStayCurrent(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "stay_current", params);
    }

    @Override
    public void onPopupShowFail(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "landingpage_popup_show_fail", params);
    }

    @Override
    public void onPopupRenderFinish(AdSessionInfo info, Map<String, Object> params) {
        reportEvent(getSourceId(info), "landingpage_popup_render_finish", params);
    }

    /**
     * Builds the host on demand. After destroy, or when bound without a view context, it cannot be
     * built, so popup_host_missing is reported through onPopupShowFail and false is returned.
     */
    private boolean tryShowPopup(AdSessionInfo info, Map<String, Object> params) {
        ensurePopupHost();
        if (popupHost == null) {
            onPopupShowFail(info, buildSourcePayload("popup_host_missing"));
            return false;
        }
        return popupHost.show(info, params);
    }

    /**
     * Creates at most one host per bind and passes this as its listener, so popup events come back
     * through the PopupHostListener methods.
     */
    private void ensurePopupHost() {
        if (popupHost != null) {
            return;
        }
        if (adViewContext == null) {
            return;
        }
        popupHost = new PopupHostImpl(adViewContext, this);
    }

    /**
     * Drops the event silently when there is no callback or the source id is null.
     */
    private void reportEvent(String sourceId, String event, Map<String, Object> payload) {
        if (eventCallback != null && sourceId != null && event != null) {
            eventCallback.onEvent(sourceId, event, payload);
        }
    }

    /**
     * Prefers the id on the given session info and falls back to the bound request; null when
     * neither exists.
     */
    private String getSourceId(AdSessionInfo info) {
        return info != null ? info.getSourceId() : adRequest == null ? null : adRequest.getSourceId();
    }

    /**
     * The caller's params are nested under payload rather than merged, so their keys cannot
     * overwrite errorCode or message. Example: code 5, message x and params {a:1} give
     * {errorCode:5, message:x, payload:{a:1}}.
     */
    private Map<String, Object> buildErrorPayload(int errorCode, String msg, Map<String, Object> params) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("errorCode", errorCode);
        payload.put("message", msg);
        if (params != null) {
            payload.put("payload", params);
        }
        return payload;
    }

    private Map<String, Object> buildSourcePayload(String source) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("source", source);
        return payload;
    }

    /**
     * Sets backupRendered first, so it runs once per bind. It hides the prerendered page and its
     * loading, ends prerender mode, and then goes through onEndcardRequestFail with the stored
     * error, so the same end-card check applies. The flag does not stop fallbackToEndcard, which
     * returns early only if backupView also exists.
     */
    private void fallbackToPrerenderVisible(RenderFinishEvent render) {
        if (backupRendered) {
            return;
        }
        backupRendered = true;
        if (endcardView != null) {
            endcardView.setVisible(false);
            endcardView.dismissLoading();
        }
        prerendering = false;
        onEndcardRequestFail(adSessionInfo, errorCode, errorMessage, buildSourcePayload("prerender_visible_fallback"));
    }

    /**
     * Maps renderState to a name; any value other than 1 to 3 reads as idle.
     */
    private String stateName(int state) {
        if (state == 1) {
            return "rendering";
        }
        if (state == 2) {
            return "success";
        }
        if (state == 3) {
            return "failed";
        }
        return "idle";
    }

    private boolean isAdReady(AdSessionInfo info) {
        return info != null && info.isEndcardEnabled();
    }

    /**
     * An existing backup view is only made visible again. Otherwise the page and its loading are
     * hidden and the view is built. If building returns null, a backup-request event nests source
     * endcard_ugen_backup_unavailable in its payload, and backupRendered stays true. On success
     * the view is shown and render_finish is reported.
     */
    private void fallbackToEndcard(int errorCode, String msg) {
        if (backupRendered && backupView != null) {
            setBackupVisible(true);
            return;
        }
        backupRendered = true;
        prerendering = false;
        if (endcardView != null) {
            endcardView.setVisible(false);
            endcardView.dismissLoading();
        }
        View created = createBackupView(errorCode, msg);
        if (created == null) {
            reportEvent(getSourceId(adSessionInfo), "landing_page_request_endcard_backup", buildErrorPayload(errorCode, msg, buildSourcePayload("endcard_ugen_backup_unavailable")));
            return;
        }
        setBackupVisible(true);
        fallbackShown = true;
        reportEvent(getSourceId(adSessionInfo), "render_finish", buildSourcePayload("endcard_ugen_backup"));
    }

    /**
     * Returns the cached view if present. It needs an Activity host context, a slot model and
     * ClickHandler.isSupported(); if any is missing it returns null. The view is sized from the
     * render dp values and attached hidden. Any Throwable leaves backupView null, so a later call
     * can try again.
     */
    private View createBackupView(int errorCode, String msg) {
        if (backupView != null) {
            return backupView;
        }
        if (adViewContext == null || adViewContext.getHost() == null) {
            return null;
        }
        Context context = adViewContext.getHost().getContext();
        if (!(context instanceof Activity)) {
            return null;
        }
        AdSlotModel slot = adSessionInfo == null ? null : adSessionInfo.getAdSlotModel();
        if (slot == null) {
            return null;
        }
        if (!ClickHandler.isSupported()) {
            return null;
        }
        try {
            backupView = new EndcardBackupView((Activity) context, slot, getRenderWidthDp(), getRenderHeightDp(), isLandscapeLayout(), false, getMaxSlotCount(), slot.getEndcardConfig(), new EndcardBackupView.OnItemClickListener() {
                @Override
                public void onItemClick(View clickView, AdSlotModel clickSlot, int index, float downX, float downY, float clickX, float clickY, SparseArray<ClickViewInfo> viewBg, boolean multiSkipVideoBgEnable) {
                    // The ad index passed on is the session index plus one, or -1 without a
                    // session. The click is reported only when the handler's callback completes.
                    renderer.render((Activity) context, backupView, clickView, clickSlot, slot.getEndcardConfig(), adSessionInfo == null ? -1 : adSessionInfo.getIndex() + 1, downX, downY, clickX, clickY, viewBg, new ClickHandler.RenderCallback() {
                        @Override
                        public void onComplete() {
                            reportEndcardClick(clickSlot, index);
                        }
                    });
                }
            });
            attachBackupView(false);
            return backupView;
        } catch (Throwable e) {
            TryCatchMonitor.reportException(e, "", "", "", 552, "");
            backupView = null;
            return null;
        }
    }

    /**
     * Moves the backup view out of any other parent and adds it once, filling the container (-1 is
     * MATCH_PARENT), then applies the visibility. Nothing happens if the page view is not a
     * ViewGroup.
     */
    private void attachBackupView(boolean visible) {
        if (backupView == null || adViewContext == null) {
            return;
        }
        View endcard = getView();
        ViewGroup container = endcard instanceof ViewGroup ? (ViewGroup) endcard : null;
        if (container == null) {
            return;
        }
        if (backupView.getParent() instanceof ViewGroup && backupView.getParent() != container) {
            ((ViewGroup) backupView.getParent()).removeView(backupView);
        }
        if (backupView.getParent() == null) {
            if (container instanceof FrameLayout) {
                container.addView(backupView, new FrameLayout.LayoutParams(-1, -1));
            } else {
                container.addView(backupView, new ViewGroup.MarginLayoutParams(-1, -1));
            }
        }
        setBackupVisible(visible);
    }

    /**
     * Showing the backup also forces the container visible, since the backup is its child. Hiding
     * changes only the backup and leaves the container as it is.
     */
    private void setBackupVisible(boolean visible) {
        View endcard = getView();
        if (visible && endcard != null) {
            endcard.setVisibility(View.VISIBLE);
        }
        if (backupView != null) {
            backupView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void detachBackupView() {
        if (backupView != null && backupView.getParent() instanceof ViewGroup) {
            ((ViewGroup) backupView.getParent()).removeView(backupView);
        }
        backupView = null;
    }

    /**
     * Sent as legacy_click_callback. adIndex is the item index from the backup view, and ad id and
     * log data are added when the slot exists.
     */
    private void reportEndcardClick(AdSlotModel slot, int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("source", "endcard_ugen_backup");
        params.put("adIndex", index);
        if (slot != null) {
            params.put("adId", slot.getAdId());
            params.put("logExtra", slot.getLogExtra());
        }
        reportEvent(getSourceId(adSessionInfo), "legacy_click_callback", params);
    }

    /**
     * A negative index count is clamped to 0, as is a missing render state.
     */
    private int getMaxSlotCount() {
        RenderState renderState = adViewContext == null ? null : adViewContext.getRenderState();
        return renderState == null ? 0 : Math.max(renderState.getIndexCount(), 0);
    }

    /**
     * Landscape only when both values are positive and width exceeds height; example 1920 by 1080
     * gives true.
     */
    private boolean isLandscapeLayout() {
        int width = getViewWidthDp();
        int height = getViewHeightDp();
        return width > 0 && height > 0 && width > height;
    }

    /**
     * Uses the container's laid-out width in dp. Before layout the width is 0, so the first entry
     * of the reward container size is used, truncated. Example: 1080 px at density 3.0 gives 360.
     */
    private int getRenderWidthDp() {
        int px = getViewWidthPx();
        if (px > 0) {
            return pxToDp(px);
        }
        float[] size = getRewardSize();
        return size != null && size.length > 0 ? (int) size[0] : 0;
    }

    /**
     * Same as the width, but uses the second size entry, which is read only when the array has at
     * least two.
     */
    private int getRenderHeightDp() {
        int px = getViewHeightPx();
        if (px > 0) {
            return pxToDp(px);
        }
        float[] size = getRewardSize();
        return size != null && size.length >= 2 ? (int) size[1] : 0;
    }

    /**
     * Passes the render width through dpToPx; example 360 at density 3.0 gives 1080.
     */
    private int getViewWidthDp() {
        return dpToPx(getRenderWidthDp());
    }

    private int getViewHeightDp() {
        return dpToPx(getRenderHeightDp());
    }

    /**
     * Returns {0, 0} when any input is missing, so the callers fall back to 0.
     */
    private float[] getRewardSize() {
        if (adViewContext == null || adViewContext.getHost() == null || !(adViewContext.getHost().getContext() instanceof Activity) || adSessionInfo == null || adSessionInfo.getAdSlotModel() == null) {
            return new float[]{0f, 0f};
        }
        Activity activity = (Activity) adViewContext.getHost().getContext();
        AdSlotModel slot = adSessionInfo.getAdSlotModel();
        return RewardLayoutHelper.getContainerSize(slot.getLayoutMode(), activity, slot);
    }

    private int getViewWidthPx() {
        View endcard = getView();
        return endcard == null ? 0 : endcard.getWidth();
    }

    private int getViewHeightPx() {
        View endcard = getView();
        return endcard == null ? 0 : endcard.getHeight();
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest value. Example: 1000 px at density
     * 2.75 is 363.6, which becomes 364. Non-positive px or density gives 0.
     */
    private int pxToDp(int px) {
        DisplayMetrics metrics = getDisplayMetrics();
        if (metrics == null || metrics.density <= 0f || px <= 0) {
            return 0;
        }
        return (int) (px / metrics.density + 0.5f);
    }

    /**
     * Example: 364 dp at density 2.75 is 1001.0; adding 0.5 still gives 1001.
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = getDisplayMetrics();
        if (metrics == null || metrics.density <= 0f || dp <= 0) {
            return 0;
        }
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Reads the density from the host context's resources; null without a host or context, which
     * makes both conversions return 0.
     */
    private DisplayMetrics getDisplayMetrics() {
        if (adViewContext == null || adViewContext.getHost() == null || adViewContext.getHost().getContext() == null) {
            return null;
        }
        return adViewContext.getHost().getContext().getResources().getDisplayMetrics();
    }
}
