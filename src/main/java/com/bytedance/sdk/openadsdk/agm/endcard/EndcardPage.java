/*
 * Shows an ad end card inside a host container. It builds the end card URL with size, orientation
 * and pre-render query parameters, renders it through a web or "ugen" EndcardRenderer, and swaps
 * in a native backup view when rendering fails or is still pending at show time. One int state
 * field (idle, rendering, done, error) drives renderByState, which onShow runs after attaching a
 * FrameLayout container to the host; startPrerender can start rendering earlier into an invisible
 * container. Renderers report back through prepareContent, showContent and showError. destroy
 * detaches the container and resets the view and flag fields; RewardHelper and EndcardJsCallback
 * turn backup and JS bridge clicks into dispatched page events.
 */
package com.bytedance.sdk.openadsdk.agm.endcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.endcard.control.ClickHandler;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.JsonUtils;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderLog;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderState;
import com.bytedance.sdk.openadsdk.component.reward.manager.RewardAdManager;
import com.bytedance.sdk.openadsdk.component.reward.manager.RewardIntentHelper;
import com.bytedance.sdk.openadsdk.core.backup.endcard.view.BackupEndcardView;
import com.bytedance.sdk.openadsdk.core.interaction.touch.ClickArea;
import com.bytedance.sdk.openadsdk.core.model.AdSlotModel;
import com.bytedance.sdk.openadsdk.core.player.listener.EndcardHostCallback;
import com.bytedance.sdk.openadsdk.crashmonitor.TryCatchMonitor;
import com.bytedance.sdk.openadsdk.event.EventReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Owns one container per lifecycle; bind must run before onShow or startPrerender, because those
 * read the endcardUrl and container that bind prepares.
 */
public class EndcardPage extends AbstractEndcardPage {
    // Render states
    private static final int STATE_IDLE = 0;
    /**
     * STATE_RENDERING is entered only in startRender; STATE_DONE is set by markRendered or by a
     * successful fallbackToBackup; STATE_ERROR is set only by showFailure.
     */
    private static final int STATE_RENDERING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_ERROR = 3;
    /**
     * Returned by getBackupListener and used by requestBackup to build the backup view; subclasses
     * may override getBackupListener to supply another creator.
     */
    private final ViewCreator adListener = new ViewFactory();
    /**
     * Handed to each renderer created by createRenderer.
     */
    private final JsBridge jsBridge = new JsBridge(this);
    private final ClickHandler clickHandler = new ClickHandler();
    /**
     * Created lazily by createRenderer from renderType, then released and nulled by resetState, so
     * the next render after destroy builds a fresh one.
     */
    private EndcardRenderer renderer;
    /**
     * Created on first use by getRewardHelper and released in resetState.
     */
    private RewardHelper rewardHelper;

    /**
     * Holds the backup view, the rendered content and the close view; created invisible and
     * transparent in ensureContainer.
     */
    private FrameLayout container;
    /**
     * The view meant to be on screen; fallbackToBackup replaces it with backupView.
     */
    private View contentView;
    private ViewGroup.LayoutParams contentParams;
    /**
     * Built at most once per lifecycle by requestBackup and kept in the container while invisible,
     * so a fallback can show it without reparenting.
     */
    private View backupView;
    private ViewGroup.LayoutParams backupParams;
    private String endcardUrl;
    /**
     * True between onShow and onHide; while false, render results are attached to the container
     * but kept invisible.
     */
    private boolean visible;
    /**
     * Set only when attachContainer really gave the container a parent, so a failed attach is
     * retried on the next onShow.
     */
    private boolean containerAttached;
    private boolean muted;

    /**
     * True for renders started by startPrerender; showFailure also overwrites it with its
     * triggerFallback flag, and notifyAdShown forwards it to the web renderer.
     */
    private boolean prerenderMode;
    private String renderType;
    private int state = STATE_IDLE;
    /**
     * Ensures "render_finish" is dispatched once per lifecycle.
     */
    private boolean renderFinished;
    private int errorCode;
    private String errorMessage;
    /**
     * True once contentView sits in the container; attachRenderedContent returns early while it is
     * set.
     */
    private boolean contentAttached;
    /**
     * Limits backup creation to one attempt per lifecycle, even when that attempt returned null.
     */
    private boolean backupRequested;
    /**
     * Once true, later renderer content is hidden instead of shown, and fallbackToBackup does
     * nothing.
     */
    private boolean backupShown;
    private boolean prerenderStarted;
    /**
     * Set while a second end card is requested; getCloseType reports 2 for generic closes once it
     * is set.
     */
    private boolean secondEndcardTriggered;
    /**
     * SystemClock.elapsedRealtime base for the cost values in the prerender logs; set only by
     * startPrerender.
     */
    private long startTime;
    private String activeId;
    /**
     * Makes finishClose run its reporting only once per lifecycle.
     */
    private boolean closed;
    private View closeView;
    /**
     * Set by destroy and cleared by bind; while set, renderer callbacks (showContent,
     * prepareContent, showError) are ignored.
     */
    private boolean destroyed;

    public EndcardPage(AdViewContext viewContext, AdSession adSession) {
        super(viewContext, adSession);
    }

    @Override
    public void bind(AdViewContext viewContext, AdSession adSession) {
        // Cleared first so a page rebound after destroy accepts renderer callbacks again.
        destroyed = false;
        // Null when no URL resolves; onRenderStateChanged and startPrerender then report failure
        // 1001.
        endcardUrl = buildEndcardUrl(getAdModel());
        muted = isMuted();
        getPageName();
        truncateUrl(endcardUrl);
        super.bind(viewContext, adSession);
        // Runs after super.bind; when the host or its Context is missing, the container stays null
        // and later attach calls return early.
        ensureContainer();
    }

    @Override
    public void setMuted(boolean mute) {
        super.setMuted(mute);
        // Kept for buildStateJson so later state messages carry the current mute flag.
        this.muted = mute;
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.setMuted(mute);
        }
        // Only while showing is the full state JSON resent, so the page script learns the new mute
        // value.
        if (visible) {
            notifyEndcardState(true);
        }
    }

    /**
     * Returns false when the second end card is not allowed or already triggered. The flag is set
     * before trying and rolled back on failure, so a later request may retry.
     */
    public boolean requestSecondEndcard(String action) {
        if (!canShowSecondEndcard() || secondEndcardTriggered) {
            return false;
        }
        secondEndcardTriggered = true;
        getPageName();
        boolean shown = tryShowSecondEndcard();
        if (!shown) {
            secondEndcardTriggered = false;
        }
        return shown;
    }

    @Override
    public void onRenderStateChanged(RenderState state) {
        super.onRenderStateChanged(state);
        if (isEmpty(endcardUrl)) {
            getPageName();
            showFailure(1001, "endcard url is empty", false);
            return;
        }
    }

    @Override
    public void onShow(RenderFinishEvent event) {
        // Order matters: renderers are told of the show, the container is attached to the host,
        // renderByState then picks the action for the current state, and updateContent rebinds the
        // current content view to the web renderer.
        super.onShow(event);
        visible = true;
        if (event == RenderFinishEvent.HOST) {
            notifyHostShown();
        }
        if (renderer != null) {
            renderer.onPageShow();
        }
        if (!containerAttached) {
            attachContainer();
            // Recomputed from the real parent, so when attachContainer bailed out this stays false
            // and the next onShow tries again.
            containerAttached = container != null && container.getParent() != null;
        }
        getPageName();
        renderByState();
        updateContent();
    }

    @Override
    public void onHide(RenderFinishEvent event) {
        // Host-hidden notice first, then visible is cleared and the web renderer gets shown=false,
        // endcard_show=false, page-invisible and page-hidden in that order.
        super.onHide(event);
        if (event == RenderFinishEvent.HOST) {
            notifyHostHidden();
        }
        visible = false;
        notifyShown(false);
        notifyEndcardState(false);
        notifyPageVisible(false);
        notifyReady();
    }

    @Override
    public void destroy() {
        // A cancellation log is written only when a prerender was still in progress at destroy
        // time.
        if (state == STATE_RENDERING && prerenderMode) {
            RenderLog.logCancelled(getLogTag(),
                    "active=" + activeId + ", target=" + getPageName()
                            + ", mode=prerender, type=" + renderType
                            + ", reason=page_destroyed, cost=" + getElapsedMs() + "ms");
        }
        destroyed = true;
        // resetState runs before super.destroy and detaches the container while the renderer still
        // exists to receive the "detach" event.
        resetState();
        super.destroy();
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    protected AdSlotModel getAdModel() {
        AdSession session = getSession();
        return session == null ? null : session.getAdModel();
    }

    /**
     * The bare resolved URL is stored on the model; only the page keeps the decorated copy with
     * size and flag parameters. Example: a resolved "page?id=1" with a 360x640 dp screen becomes
     * "page?id=1&orientation=portrait&height=640&width=360&aspect_ratio=..." on the page.
     */
    protected String buildEndcardUrl(AdSlotModel adSlotModel) {
        String url = resolveEndcardUrl(adSlotModel);
        if (isEmpty(url)) {
            return null;
        }
        if (adSlotModel != null) {
            adSlotModel.setEndcardUrl(url);
        }
        return appendEndcardParams(url, adSlotModel);
    }

    protected String resolveEndcardUrl(AdSlotModel adSlotModel) {
        if (adSlotModel == null) {
            return null;
        }
        // Aggregate pages take the aggregate URL from the model; other pages resolve it through
        // EndcardUrls.
        if ("agg_endcard".equals(getPageType())) {
            return adSlotModel.getAggEndcardUrl();
        }
        return EndcardUrls.getEndcardUrl(adSlotModel);
    }

    protected boolean isAggEndcard() {
        return "agg_endcard".equals(getPageType());
    }

    protected FrameLayout getContainer() {
        return container;
    }

    /**
     * Idempotent: the container is created once per lifecycle, invisible and fully transparent, so
     * it can sit in the hierarchy during prerender without covering anything. Without a host
     * Context nothing is created.
     */
    private void ensureContainer() {
        AdViewContext viewContext = getViewContext();
        if (viewContext == null || viewContext.getHost() == null || viewContext.getHost().getContext() == null) {
            getPageName();
            return;
        }
        if (container == null) {
            container = new FrameLayout(viewContext.getHost().getContext());
            container.setVisibility(View.INVISIBLE);
            container.setBackgroundColor(0x00000000);
            getPageName();
        }
        ensureCloseView();
    }

    /**
     * Adds a 40dp square view to the top-right corner with 14dp top and right margins, hidden and
     * disabled; done once per container. With density 2.0 that is 80px with 28px margins; without
     * display metrics dpToPx gives 0.
     */
    void ensureCloseView() {
        if (container == null || closeView != null) {
            return;
        }
        closeView = new View(container.getContext());
        closeView.setVisibility(View.INVISIBLE);
        closeView.setEnabled(false);
        closeView.setClickable(false);
        int size = dpToPx(40);
        int topMargin = dpToPx(14);
        int rightMargin = dpToPx(14);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        container.addView(closeView, params);
        getPageName();
    }

    View getCloseView() {
        return closeView;
    }

    /**
     * Places the container in the host's container view. If it is already a child there, it keeps
     * its current index (e.g. a prerender insertion); otherwise it is detached from any old parent
     * and appended on top with match-parent params. Either way it is made visible.
     */
    private void attachContainer() {
        AdViewContext viewContext = getViewContext();
        if (viewContext == null || viewContext.getHost() == null || viewContext.getHost().getContainerView() == null) {
            getPageName();
            return;
        }
        ensureContainer();
        if (container == null) {
            return;
        }
        ViewGroup parent = viewContext.getHost().getContainerView();
        int beforeParentCount = parent.getChildCount();
        ViewGroup oldParent = container.getParent() instanceof ViewGroup ? (ViewGroup) container.getParent() : null;
        int oldIndex = oldParent == null ? -1 : oldParent.indexOfChild(container);
        if (oldParent == parent) {
            getPageName();
            getGroupName(oldParent);
        } else {
            if (oldParent != null) {
                oldParent.removeView(container);
            }
            parent.addView(container, createMatchParams());
        }
        container.setVisibility(View.VISIBLE);
        container.requestLayout();
        getPageName();
        int afterParentCount = parent.getChildCount();
        boolean containerAttachedToRoot = container.getParent() == parent;
        int containerOrder = containerAttachedToRoot ? parent.indexOfChild(container) : -1;
        parent.getClass().getSimpleName();
        container.getVisibility();
    }

    /**
     * Used only for prerender, and only when the container has no parent yet: it is inserted
     * invisible at the index from findInsertIndex, so it does not cover the view currently on top.
     */
    private void attachPrerenderContainer() {
        AdViewContext viewContext = getViewContext();
        if (viewContext == null || viewContext.getHost() == null || viewContext.getHost().getContainerView() == null) {
            getPageName();
            return;
        }
        ensureContainer();
        if (container == null || container.getParent() != null) {
            return;
        }
        ViewGroup parent = viewContext.getHost().getContainerView();
        container.setVisibility(View.INVISIBLE);
        int beforeParentCount = parent.getChildCount();
        int insertIndex = findInsertIndex(parent);
        parent.addView(container, insertIndex, createMatchParams());
        getPageName();
        int afterParentCount = parent.getChildCount();
        boolean isAgg = isAggEndcard();
        container.getVisibility();
    }

    // Non-aggregate pages are inserted below the current top-most child
    private int findInsertIndex(ViewGroup parent) {
        // Example: a parent with 3 children gives index 2, placing the container just below the
        // third (top-most) child. Aggregate pages go to index 0, beneath every child; an empty or
        // null parent also gives 0.
        if (parent == null || parent.getChildCount() <= 0) {
            return 0;
        }
        if (isAggEndcard()) {
            return 0;
        }
        return Math.max(0, parent.getChildCount() - 1);
    }

    private String getGroupName(ViewGroup parent) {
        return parent == null ? "null" : parent.getClass().getSimpleName();
    }

    /**
     * "detach" is sent first because notifyEvent goes through the web renderer, which is released
     * further down. endcardUrl, muted, errorCode, errorMessage and startTime are not cleared here.
     */
    private void resetState() {
        notifyEvent("detach", false);
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        closeView = null;
        contentView = null;
        contentParams = null;
        backupView = null;
        backupParams = null;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        state = STATE_IDLE;
        renderType = null;
        prerenderMode = false;
        containerAttached = false;
        renderFinished = false;
        contentAttached = false;
        backupShown = false;
        visible = false;
        backupRequested = false;
        prerenderStarted = false;
        secondEndcardTriggered = false;
        closed = false;
        if (rewardHelper != null) {
            rewardHelper.releaseReward();
            rewardHelper = null;
        }
    }

    /**
     * INVISIBLE rather than GONE, so the container keeps its layout while hidden.
     */
    void setContainerVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * ugen rendering is only for non-aggregate pages whose model supports ugen and carries a
     * template, and only when the host Context is an Activity.
     */
    private boolean canUseUgen() {
        AdSlotModel adSlotModel = getAdModel();
        return !isAggEndcard()
                && AdSlotModel.supportsUgen(adSlotModel)
                && adSlotModel.getUgenTemplate() != null
                && getActivity() != null;
    }

    /**
     * Ignored once a prerender started or while rendering or done. An empty URL records failure
     * 1001 with the prerender flag but leaves prerenderStarted false, so a later call runs again.
     * Otherwise the container is attached invisibly and a prerender render starts.
     */
    public void startPrerender(RenderState state) {
        if (prerenderStarted || this.state == STATE_RENDERING || this.state == STATE_DONE) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        activeId = state == null ? null : state.getLabel();
        RenderLog.logStart(getLogTag(),
                "active=" + activeId + ", target=" + getPageName() + ", mode=prerender");
        if (isEmpty(endcardUrl)) {
            getPageName();
            showFailure(1001, "endcard url is empty", true);
            return;
        }
        prerenderStarted = true;
        ensureContainer();
        attachPrerenderContainer();
        setContainerVisible(false);
        getPageName();
        boolean hasParentAttached = container != null && container.getParent() != null;
        startRender(true);
    }

    /**
     * Decision table: aggregate pages that are not done go to renderAggWhenVisible; done shows the
     * rendered view; error falls back to the backup; idle starts a normal render; rendering goes
     * to renderWhenVisible.
     */
    private void renderByState() {
        getPageName();
        statusName(state);
        if (isAggEndcard() && state != STATE_DONE) {
            renderAggWhenVisible();
            return;
        }
        if (state == STATE_DONE) {
            showRenderedView();
            return;
        }
        if (state == STATE_ERROR) {
            fallbackToBackup(errorCode, errorMessage);
            return;
        }
        if (state == STATE_IDLE) {
            startRender(false);
            return;
        }
        if (state == STATE_RENDERING) {
            renderWhenVisible();
        }
    }

    /**
     * An aggregate page still rendering at show time is not waited for: it falls back with code
     * 1006. An idle aggregate page starts a normal render; since startRender skips the backup
     * request for aggregate pages, their backup is built only on fallback.
     */
    private void renderAggWhenVisible() {
        if (state == STATE_ERROR) {
            getPageName();
            fallbackToBackup(errorCode, errorMessage);
            return;
        }
        if (state == STATE_RENDERING) {
            getPageName();
            fallbackToBackup(1006, "aggregate endcard render pending when visible");
            return;
        }
        getPageName();
        startRender(false);
    }

    /**
     * Unless the session extra asks to wait, a render still pending at show time is replaced by
     * the backup with code 1006. When waiting, showEndcard shows content already handed over
     * through prepareContent; otherwise the view appears when markRendered sees visible.
     */
    private void renderWhenVisible() {
        boolean shouldWaitPrerender = shouldWaitPrerender();
        getPageName();
        if (!shouldWaitPrerender) {
            fallbackToBackup(1006, "endcard render pending when visible");
            return;
        }
        showEndcard();
    }

    private void startRender(boolean isPrerender) {
        // A second call while rendering is ignored, so a prerender in progress is not restarted by
        // onShow.
        if (state == STATE_RENDERING) {
            return;
        }
        prerenderMode = isPrerender;
        // An existing renderer keeps its type, so a renderer reused across renders is not swapped
        // for the other kind.
        renderType = renderer == null ? selectRenderType() : renderer.getRenderType();
        state = STATE_RENDERING;
        renderFinished = false;
        errorCode = 0;
        errorMessage = null;
        getPageName();
        trackRenderStart();
        // Non-aggregate pages build the backup up front and park it invisible in the container, so
        // a later fallback can show it at once.
        if (!isAggEndcard()) {
            requestBackup(0, null);
        }
        createRenderer();
        if (renderer != null) {
            renderer.render(isPrerender);
        }
    }

    /**
     * Picks the renderer class from renderType; anything other than "ugen" gets the web renderer.
     */
    private void createRenderer() {
        if (renderer != null) {
            return;
        }
        if ("ugen".equals(renderType)) {
            renderer = new UgenEndcardRenderer(this, jsBridge);
        } else {
            renderer = new WebEndcardRenderer(this, jsBridge);
        }
    }

    /**
     * "ugen" when canUseUgen passes, otherwise "web".
     */
    private String selectRenderType() {
        if (canUseUgen()) {
            return "ugen";
        }
        return "web";
    }

    /**
     * Shows content prepared during a pending render without changing state; returns quietly when
     * nothing has been prepared yet.
     */
    private void showEndcard() {
        if (container == null || contentView == null) {
            return;
        }
        attachRenderedContent(true);
        setContentVisible(true);
        setContainerVisible(true);
        notifyPageVisible(true);
        notifyEndcardState(true);
        notifyShown(true);
        notifyAdShown();
        postShowCheck();
    }

    /**
     * Marks success in the tracker and the renderer, then moves to STATE_DONE. When hidden, the
     * content is attached but invisible (false means INVISIBLE) so a later onShow can show it
     * through renderByState.
     */
    private void markRendered() {
        trackRenderEnd();
        notifyRendererState(true, 0, null);
        state = STATE_DONE;
        getPageName();
        if (prerenderMode) {
            RenderLog.logSuccess(getLogTag(),
                    "active=" + activeId + ", target=" + getPageName()
                            + ", mode=prerender, type=" + renderType
                            + ", cost=" + getElapsedMs() + "ms");
        }
        if (visible) {
            showRenderedView();
            return;
        }
        attachRenderedContent(false);
    }

    /**
     * Renderer success callback. When the backup already holds the screen, late content is hidden
     * and detached instead of shown. contentAttached records whether the renderer already put the
     * view into the container.
     */
    void showContent(String type, View view, ViewGroup.LayoutParams params) {
        if (destroyed) {
            return;
        }
        if (backupShown && view != backupView) {
            hideView(view, type);
            getPageName();
            String hiddenParentName = view == null || view.getParent() == null
                    ? "null" : view.getParent().getClass().getSimpleName();
            return;
        }
        renderType = type;
        contentView = view;
        contentParams = params;
        contentAttached = view != null && view.getParent() == container;
        markRendered();
    }

    /**
     * Renderer failure callback; ignored after destroy.
     */
    void showError(int code, String message, boolean triggerFallback) {
        if (destroyed) {
            return;
        }
        showFailure(code, message, triggerFallback);
    }

    boolean isVisibleNow() {
        return visible;
    }

    /**
     * Like showContent but without marking the render done: state stays STATE_RENDERING, so only
     * showEndcard or a later showContent will display the view.
     */
    void prepareContent(String type, View view, ViewGroup.LayoutParams params) {
        if (destroyed) {
            return;
        }
        if (backupShown && view != backupView) {
            hideView(view, type);
            getPageName();
            return;
        }
        renderType = type;
        contentView = view;
        contentParams = params;
        contentAttached = view != null && view.getParent() == container;
    }

    /**
     * true attaches the content visible and false attaches it invisible; nothing happens when it
     * is already attached.
     */
    void attachContent(boolean alignBottom) {
        attachRenderedContent(alignBottom);
    }

    /**
     * Reparents the view into the container (match-parent when params is null), makes both visible
     * and raises the container above its siblings.
     */
    void addViewToContainer(View view, ViewGroup.LayoutParams params) {
        if (container == null || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getParent() == null) {
            container.addView(view, params == null ? createMatchParams() : params);
        }
        view.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
    }

    boolean isContentAttached() {
        return contentAttached;
    }

    public boolean isRendered() {
        return state == STATE_DONE;
    }

    public boolean isRendering() {
        return state == STATE_RENDERING;
    }

    public boolean isErrored() {
        return state == STATE_ERROR;
    }

    public boolean isBackupShown() {
        return backupShown;
    }

    /**
     * Records the failure in the tracker and renderer, then enters STATE_ERROR. The
     * triggerFallback flag is also stored as prerenderMode and decides whether the failure log is
     * written. When visible, renderByState falls back at once; otherwise the fallback waits for
     * onShow.
     */
    private void showFailure(int code, String message, boolean triggerFallback) {
        trackRenderFail(code, message);
        notifyRendererState(false, code, message);
        state = STATE_ERROR;
        errorCode = code;
        errorMessage = message;
        prerenderMode = triggerFallback;
        getPageName();
        if (triggerFallback) {
            RenderLog.logFailed(getLogTag(),
                    "active=" + activeId + ", target=" + getPageName()
                            + ", mode=prerender, type=" + renderType
                            + ", code=" + code + ", message=" + message
                            + ", cost=" + getElapsedMs() + "ms");
        }
        if (visible) {
            renderByState();
        }
    }

    private String getLogTag() {
        return isAggEndcard() ? "agg_endcard page" : "endcard page";
    }

    /**
     * 0 when no prerender set startTime; otherwise elapsed ms clamped at 0. Example: start 10000,
     * now 10350 gives 350.
     */
    private long getElapsedMs() {
        return startTime <= 0 ? 0 : Math.max(SystemClock.elapsedRealtime() - startTime, 0);
    }

    /**
     * Needs both container and content; if either is missing the backup is tried with code 1005.
     * That nested call ends at once if the backup is already shown, because fallbackToBackup
     * returns when backupShown is true, so the two methods cannot loop.
     */
    private void showRenderedView() {
        if (container == null || contentView == null) {
            fallbackToBackup(1005, "endcard rendered view is unavailable");
            return;
        }
        attachRenderedContent(true);
        setContentVisible(true);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.requestLayout();
            container.invalidate();
        }
        getPageName();
        container.getVisibility();
        contentView.getVisibility();
        getWebViewId();
        describeSize(container);
        describeSize(contentView);
        describeSize(getWebContentView());
        container.getChildCount();
        notifyLoaded();
        notifyPrepared();
        if (renderer != null) {
            renderer.onContentShown();
        }
        notifyEndcardState(true);
        notifyShown(true);
        notifyPageVisible(true);
        notifyAdShown();
        postShowCheck();
        // "render_finish" goes out only on the first successful show per lifecycle.
        if (!renderFinished) {
            renderFinished = true;
            dispatchEvent("render_finish", null);
        }
    }

    /**
     * Skips when content is already attached, so this alone does not change the visibility of
     * attached content; callers that need it visible also call setContentVisible.
     */
    private void attachRenderedContent(boolean alignBottom) {
        if (container == null || contentView == null || contentAttached) {
            getPageName();
            return;
        }
        if (contentView.getParent() instanceof ViewGroup && contentView.getParent() != container) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (contentView.getParent() == null) {
            container.addView(contentView, contentParams == null ? createMatchParams() : contentParams);
        }
        setContentVisible(alignBottom);
        contentAttached = true;
        getPageName();
        contentView.getVisibility();
        getWebViewId();
        describeSize(contentView);
        describeSize(getWebContentView());
        container.getVisibility();
        container.getChildCount();
        contentView.getParent();
    }

    /**
     * The flag picks VISIBLE or INVISIBLE; the web renderer is told too when it owns the view, so
     * the web view's own visibility matches.
     */
    private void setContentVisible(boolean alignBottom) {
        if (contentView == null) {
            return;
        }
        int visibility = alignBottom ? View.VISIBLE : View.INVISIBLE;
        contentView.setVisibility(visibility);
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null && webRenderer.ownsView(contentView)) {
            webRenderer.setWebVisibility(visibility);
        }
    }

    /**
     * Re-applies visibility on a later main-loop turn through container.post, and skips if the
     * page was hidden or torn down in the meantime.
     */
    private void postShowCheck() {
        if (container == null) {
            return;
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                if (!visible || container == null || contentView == null) {
                    return;
                }
                container.setVisibility(View.VISIBLE);
                setContentVisible(true);
                updateContent();
                getPageName();
                container.getVisibility();
                contentView.getVisibility();
                getWebViewId();
                describeSize(container);
                describeSize(contentView);
                describeSize(getWebContentView());
            }
        });
    }

    /**
     * Any one of the three extra keys set to true enables waiting; a missing session or extra
     * means no waiting.
     */
    private boolean shouldWaitPrerender() {
        AdSession session = getSession();
        JSONObject extra = session == null ? null : session.getExtra();
        if (extra == null) {
            return false;
        }
        return extra.optBoolean("waitPrerenderOnShow")
                || extra.optBoolean("wait_pending_render")
                || extra.optBoolean("endcard_prerender_wait_enabled");
    }

    /**
     * Runs at most once per lifecycle because backupShown then blocks it. From idle, a render
     * start is tracked first so the tracker sees a start before the end or failure.
     */
    private void fallbackToBackup(int code, String message) {
        if (backupShown) {
            return;
        }
        getPageName();
        isAggEndcard();
        if (state == STATE_IDLE) {
            trackRenderStart();
        }
        requestBackup(code, message);
        // No backup view (never created or creation returned null): the failure is reported with
        // an "endcard_backup_unavailable" event, and state and content stay unchanged.
        if (backupView == null) {
            trackRenderFail(code, message);
            notifyRendererState(false, code, message);
            getPageName();
            dispatchErrorEvent("endcard_backup_unavailable", code);
            return;
        }
        notifyBackupCleared();
        if (contentView != null && contentView != backupView) {
            setContentVisible(false);
        }
        // The backup becomes the content, with full-size params when none were stored; renderType
        // "backup" makes isWebEndcard and canShowSecondEndcard false from here on.
        contentView = backupView;
        contentParams = backupParams == null ? createFullParams() : backupParams;
        contentAttached = backupView.getParent() == container;
        renderType = "backup";
        state = STATE_DONE;
        backupShown = true;
        trackRenderEnd();
        showRenderedView();
    }

    /**
     * The backup view is only made invisible and stays in its parent; other views are also
     * detached, and a web view owned by the renderer is marked invisible and not visible as a
     * page.
     */
    private void hideView(View view, String type) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        if ("web".equals(type)) {
            WebEndcardRenderer webRenderer = getWebRenderer();
            if (webRenderer != null && webRenderer.ownsView(view)) {
                webRenderer.setWebVisibility(View.INVISIBLE);
                webRenderer.setPageVisible(false);
            }
        }
        if (view.getParent() instanceof ViewGroup && view != backupView) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * One creation attempt per lifecycle. A successful backup is attached invisibly straight away
     * with full-size params.
     */
    private void requestBackup(int code, String message) {
        if (backupRequested || backupView != null) {
            return;
        }
        ViewCreator creator = getBackupListener();
        if (creator == null) {
            return;
        }
        if (isAggEndcard()) {
            int count = getAdCount();
        }
        backupRequested = true;
        backupView = creator.createView(getActivity(), getAdModel(), isAggEndcard(), code, message);
        if (backupView == null) {
            getPageName();
            return;
        }
        backupParams = createFullParams();
        attachBackupView(false);
        getPageName();
        boolean aggEndcard = isAggEndcard();
    }

    /**
     * Reparents the backup into the container if needed; visible selects VISIBLE or INVISIBLE.
     */
    private void attachBackupView(boolean visible) {
        if (container == null || backupView == null) {
            return;
        }
        if (backupView.getParent() instanceof ViewGroup && backupView.getParent() != container) {
            ((ViewGroup) backupView.getParent()).removeView(backupView);
        }
        if (backupView.getParent() == null) {
            container.addView(backupView, backupParams == null ? createMatchParams() : backupParams);
        }
        backupView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected ViewCreator getBackupListener() {
        return adListener;
    }

    /**
     * Sends the backup click with source "endcard_ugen_backup" and click_scence 2 through the
     * reward helper's callback, which ends as a "legacy_click_callback" event; with a null model
     * no helper exists and nothing is sent.
     */
    private void reportBackupClick(AdSlotModel adSlotModel, int index) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("source", "endcard_ugen_backup");
        extra.put("click_scence", 2);
        extra.put("adIndex", index);
        if (adSlotModel != null) {
            extra.put("adId", adSlotModel.getAdId());
            extra.put("logExtra", adSlotModel.getLogExtra());
        }
        RewardHelper helper = getRewardHelper(adSlotModel);
        if (helper != null) {
            helper.sendRewardEvent(extra);
        }
    }

    /**
     * Needs second end card config, no earlier trigger and STATE_DONE. Web content also needs the
     * web renderer to own the shown view and agree; backup content does not qualify.
     */
    private boolean canShowSecondEndcard() {
        if (!hasSecondEndcardConfig() || secondEndcardTriggered) {
            return false;
        }
        if ("web".equals(renderType)) {
            WebEndcardRenderer webRenderer = getWebRenderer();
            return isWebEndcard()
                    && state == STATE_DONE
                    && webRenderer != null
                    && webRenderer.canShowSecondEndcard();
        }
        return "ugen".equals(renderType)
                && state == STATE_DONE;
    }

    public boolean hasSecondEndcard() {
        return canShowSecondEndcard();
    }

    /**
     * True when the URL carries use_second_endcard=1, the model has second end card info, or the
     * session extra sets one of three flags.
     */
    public boolean hasSecondEndcardConfig() {
        AdSession session = getSession();
        JSONObject extra = session == null ? null : session.getExtra();
        AdSlotModel adSlotModel = getAdModel();
        return (endcardUrl != null && endcardUrl.contains("use_second_endcard=1"))
                || (adSlotModel != null && adSlotModel.getSecondEndcardInfo() != null)
                || (extra != null && (
                extra.optBoolean("use_second_endcard")
                        || extra.optBoolean("supportEndcardOverlay")
                        || extra.optBoolean("endcardOverlay")));
    }

    /**
     * Tries the web renderer first, then the ugen renderer; true when either accepts.
     */
    private boolean tryShowSecondEndcard() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (isWebEndcard()
                && webRenderer != null
                && webRenderer.showSecondEndcard()) {
            return true;
        }
        if (isUgenReady()) {
            return true;
        }
        return false;
    }

    protected boolean isUgenReady() {
        return renderer instanceof UgenEndcardRenderer
                && ((UgenEndcardRenderer) renderer).showSecondEndcard();
    }

    /**
     * Null when the host is missing or its Context is not an Activity; canUseUgen and startReward
     * depend on this.
     */
    Activity getActivity() {
        if (getViewContext() == null || getViewContext().getHost() == null) {
            return null;
        }
        Context context = getViewContext().getHost().getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Passes the current content view (null is possible) to the web renderer.
     */
    private void updateContent() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.bindContentView(contentView);
        }
    }

    private void notifyReady() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.onPageHidden();
        }
    }

    private void notifyPrepared() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (isWebEndcard() && webRenderer != null) {
            webRenderer.onContentPrepared();
        }
    }

    private void notifyShown(boolean isShow) {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (isWebEndcard() && webRenderer != null) {
            webRenderer.onShownChanged(isShow);
        }
    }

    private void notifyEndcardState(boolean endcardShow) {
        notifyEndcardJs(endcardShow, true);
    }

    /**
     * Only for web end cards whose renderer owns the current content; any exception while building
     * or sending the state is reported to the monitor and swallowed.
     */
    void notifyEndcardJs(boolean endcardShow, boolean logEnabled) {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (!isWebEndcard() || webRenderer == null) {
            return;
        }
        try {
            JSONObject jsonObject = buildStateJson(endcardShow);
            webRenderer.sendEndcardState(jsonObject, endcardShow, logEnabled);
        } catch (Exception e) {
            TryCatchMonitor.reportException(e, "", "", "", 1038, "");
            getPageName();
            e.getMessage();
        }
    }

    /**
     * Example result:
     * {"endcard_mute":false,"endcard_show":true,"multi_ads_show":3,"endcard_type":"end"}.
     */
    private JSONObject buildStateJson(boolean endcardShow) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("endcard_mute", muted);
        jsonObject.put("endcard_show", endcardShow);
        int multiAdsShow = getAdCount();
        String endcardType = getEndcardType();
        jsonObject.put("multi_ads_show", multiAdsShow);
        jsonObject.put("endcard_type", endcardType);
        getPageName();
        return jsonObject;
    }

    private void notifyAdShown() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (isWebEndcard() && webRenderer != null) {
            webRenderer.onAdShown(prerenderMode);
        }
    }

    private void notifyPageVisible(boolean isVisible) {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.setPageVisible(isVisible);
        }
    }

    /**
     * True only while renderType is "web" and the web renderer owns contentView, so it turns false
     * once the backup takes over.
     */
    private boolean isWebEndcard() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        return "web".equals(renderType) && webRenderer != null && webRenderer.ownsView(contentView);
    }

    private int getWebViewId() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        return webRenderer == null ? -1 : webRenderer.getWebViewId();
    }

    private View getWebContentView() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        return webRenderer == null ? null : webRenderer.getWebContentView();
    }

    private WebEndcardRenderer getWebRenderer() {
        if (renderer instanceof WebEndcardRenderer) {
            return (WebEndcardRenderer) renderer;
        }
        return null;
    }

    /**
     * Returns "WxH", or "null" for a missing view.
     */
    private String describeSize(View view) {
        if (view == null) {
            return "null";
        }
        return view.getWidth() + "x" + view.getHeight();
    }

    /**
     * close also dispatches a "close" event; dismiss does not. Both report the close through
     * finishClose.
     */
    void close(String closeType) {
        getPageName();
        finishClose(closeType);
        dispatchEvent("close", null);
    }

    public void dismiss(String reason) {
        getPageName();
        finishClose(reason);
    }

    /**
     * Runs once per lifecycle: tells the renderer, reports "click_close", then sends the close
     * type to the web renderer with success true.
     */
    private void finishClose(String closeType) {
        if (closed) {
            getPageName();
            return;
        }
        closed = true;
        getPageName();
        if (renderer != null) {
            renderer.onClose();
        }
        reportCloseEvent(closeType);
        notifyEvent(closeType, true);
    }

    /**
     * Either "muted" or "mute" set to true in the session extra counts as muted.
     */
    private boolean isMuted() {
        AdSession session = getSession();
        JSONObject extra = session == null ? null : session.getExtra();
        return extra != null && (extra.optBoolean("muted") || extra.optBoolean("mute"));
    }

    /**
     * "mid" only when a session exists and is not at the end position; a null session gives "end".
     */
    String getEndcardType() {
        AdSession session = getSession();
        return session != null && !session.isEndPosition() ? "mid" : "end";
    }

    private void notifyLoaded() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.onContentLoaded();
        }
    }

    private void notifyRendererState(boolean success, int code, String message) {
        if (renderer != null) {
            renderer.onRenderResult(success, code, message);
        }
    }

    private void trackRenderStart() {
        AdViewContext viewContext = getViewContext();
        if (viewContext != null && viewContext.getRenderTracker() != null) {
            viewContext.getRenderTracker().onRenderStart(getPageName(), System.currentTimeMillis());
        }
    }

    private void trackRenderEnd() {
        AdViewContext viewContext = getViewContext();
        if (viewContext != null && viewContext.getRenderTracker() != null) {
            viewContext.getRenderTracker().onRenderSuccess(getPageName(), System.currentTimeMillis());
        }
    }

    private void trackRenderFail(int code, String message) {
        AdViewContext viewContext = getViewContext();
        if (viewContext != null && viewContext.getRenderTracker() != null) {
            viewContext.getRenderTracker().onRenderFail(getPageName(), System.currentTimeMillis(), code, message);
        }
    }

    private void notifyBackupCleared() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.onBackupShown();
        }
    }

    private void notifyEvent(String event, boolean success) {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.sendEvent(event, success);
        } else {
            getPageName();
        }
    }

    private void notifyHostHidden() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.onHostHidden();
        } else {
            getPageName();
        }
    }

    private void notifyHostShown() {
        WebEndcardRenderer webRenderer = getWebRenderer();
        if (webRenderer != null) {
            webRenderer.onHostShown();
        } else {
            getPageName();
        }
    }

    /**
     * Without a model nothing is reported. A visible page adds endcard_content from getCloseType;
     * a hidden one adds endCardNotShow=1. JSON errors are reported to the monitor and the event is
     * still sent.
     */
    private void reportCloseEvent(String closeType) {
        AdSlotModel adSlotModel = getAdModel();
        getPageName();
        if (adSlotModel == null) {
            getPageName();
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            if (visible) {
                extra.put("endcard_content", getCloseType(closeType));
            } else {
                extra.put("endCardNotShow", 1);
            }
        } catch (Throwable e) {
            TryCatchMonitor.reportException(e, "", "", "", 1251, "");
        }
        getPageName();
        adSlotModel.getTag();
        adSlotModel.getAdId();
        extra.toString();
        EventReporter.reportEvent(adSlotModel, adSlotModel.getTag(), "click_close", extra);
        getPageName();
        adSlotModel.getTag();
        adSlotModel.getAdId();
    }

    /**
     * Mapping: "js_close" gives 1, "ugen_overlay_close" 3, any other type 2 once a second end card
     * was triggered, else 0.
     */
    private int getCloseType(String closeType) {
        if ("js_close".equals(closeType)) {
            return 1;
        }
        if ("ugen_overlay_close".equals(closeType)) {
            return 3;
        }
        if (secondEndcardTriggered) {
            return 2;
        }
        return 0;
    }

    private ViewGroup.LayoutParams createMatchParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Full-size FrameLayout params with default margins, used for the backup view.
     */
    ViewGroup.LayoutParams createFullParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        getPageName();
        int topMargin = params.topMargin;
        isAggEndcard();
        return params;
    }

    /**
     * Adds orientation=portrait when the model orientation is 1 or there is no model, then height
     * and width in dp when positive, the model's aspect ratio and is_pre_render=1 when flagged.
     * Keys already in the URL are left untouched, since appendQueryParam skips them.
     */
    private String appendEndcardParams(String link, AdSlotModel adSlotModel) {
        int screenDirection = adSlotModel == null ? 1 : adSlotModel.getOrientation();
        if (screenDirection == 1) {
            link = appendQueryParam(link, "orientation", "portrait");
        }
        int height = getEndcardHeight();
        int width = getEndcardWidth();
        if (height > 0) {
            link = appendQueryParam(link, "height", String.valueOf(height));
        }
        if (width > 0) {
            link = appendQueryParam(link, "width", String.valueOf(width));
        }
        if (adSlotModel != null) {
            link = appendQueryParam(link, "aspect_ratio", String.format(Locale.US, "%s", adSlotModel.getAspectRatio()));
        }
        if (isPreRender()) {
            link = appendQueryParam(link, "is_pre_render", "1");
        }
        getPageName();
        isAggEndcard();
        isLandscape();
        if (adSlotModel != null) {
            adSlotModel.getAspectRatio();
        }
        isPreRender();
        return link;
    }

    /**
     * Uses config "width", then "endCardWidth", then the measured width in dp. Example: 1080px at
     * density 3.0 gives 360.
     */
    private int getEndcardWidth() {
        int width = getConfigInt("width", getConfigInt("endCardWidth", 0));
        if (width > 0) {
            return width;
        }
        return pxToDp(getScreenWidth());
    }

    /**
     * Same fallback order as getEndcardWidth, using height keys.
     */
    private int getEndcardHeight() {
        int height = getConfigInt("height", getConfigInt("endCardHeight", 0));
        if (height > 0) {
            return height;
        }
        return pxToDp(getScreenHeight());
    }

    /**
     * Prefers the host container's laid-out width; before layout (width 0) it falls back to
     * display metrics, and to 0 with no Context.
     */
    private int getScreenWidth() {
        AdViewContext viewContext = getViewContext();
        if (viewContext != null && viewContext.getHost() != null && viewContext.getHost().getContainerView() != null) {
            ViewGroup parent = viewContext.getHost().getContainerView();
            if (parent != null && parent.getWidth() > 0) {
                return parent.getWidth();
            }
        }
        DisplayMetrics dm = getDisplayMetrics3();
        return dm == null ? 0 : dm.widthPixels;
    }

    private int getScreenHeight() {
        AdViewContext viewContext = getViewContext();
        if (viewContext != null && viewContext.getHost() != null && viewContext.getHost().getContainerView() != null) {
            ViewGroup parent = viewContext.getHost().getContainerView();
            if (parent != null && parent.getHeight() > 0) {
                return parent.getHeight();
            }
        }
        DisplayMetrics dm = getDisplayMetrics3();
        return dm == null ? 0 : dm.heightPixels;
    }

    /**
     * Landscape only when both sizes are known and width exceeds height.
     */
    private boolean isLandscape() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        return width > 0 && height > 0 && width > height;
    }

    /**
     * A positive index count from the render state wins; otherwise the "shownAdCount" then
     * "multi_ads_show" config keys, floored at 0.
     */
    private int getAdCount() {
        AdViewContext viewContext = getViewContext();
        RenderState state = viewContext == null ? null : viewContext.getRenderState();
        if (state != null && state.getIndexCount() > 0) {
            return state.getIndexCount();
        }
        int count = getConfigInt("shownAdCount", getConfigInt("multi_ads_show", 0));
        return Math.max(count, 0);
    }

    /**
     * Rewarded models give "rewarded_video"; all others, including null, give
     * "fullscreen_interstitial_ad".
     */
    String getAdType(AdSlotModel adSlotModel) {
        if (adSlotModel != null && adSlotModel.isRewardVideo()) {
            return "rewarded_video";
        }
        return "fullscreen_interstitial_ad";
    }

    @Override
    protected boolean handlesBackPress() {
        return false;
    }

    /**
     * Rounds to the nearest dp; 0 when metrics are missing or px is not positive. Example: 1000px
     * at density 2.75 gives 363.6 + 0.5, truncated to 364.
     */
    private int pxToDp(int px) {
        DisplayMetrics dm = getDisplayMetrics3();
        if (dm == null || dm.density <= 0 || px <= 0) {
            return 0;
        }
        return (int) (px / dm.density + 0.5f);
    }

    /**
     * Rounds to the nearest px; 0 when metrics are missing or dp is not positive. Example: 14dp at
     * density 2.75 gives 38.5 + 0.5, truncated to 39.
     */
    private int dpToPx(int dp) {
        DisplayMetrics dm = getDisplayMetrics3();
        if (dm == null || dm.density <= 0 || dp <= 0) {
            return 0;
        }
        return (int) (dp * dm.density + 0.5f);
    }

    private DisplayMetrics getDisplayMetrics3() {
        return getViewContext() == null || getViewContext().getHost() == null
                || getViewContext().getHost().getContext() == null
                ? null
                : getViewContext().getHost().getContext().getResources().getDisplayMetrics();
    }

    /**
     * optInt yields the default when the key is missing or not numeric, and also when there is no
     * session or extra.
     */
    private int getConfigInt(String key, int defaultValue) {
        AdSession session = getSession();
        JSONObject extra = session == null ? null : session.getExtra();
        return extra == null ? defaultValue : extra.optInt(key, defaultValue);
    }

    /**
     * Either "is_pre_render" or "preRender" set to true counts.
     */
    private boolean isPreRender() {
        AdSession session = getSession();
        JSONObject extra = session == null ? null : session.getExtra();
        return extra != null && (extra.optBoolean("is_pre_render") || extra.optBoolean("preRender"));
    }

    /**
     * Inserts the parameter before any fragment and picks "&" or "?" by whether a query exists.
     * Example: "page?id=1#top" plus width=360 gives "page?id=1&width=360#top". Empty link or key,
     * null value or an existing key returns the link unchanged.
     */
    String appendQueryParam(String link, String key, String value) {
        if (isEmpty(link) || isEmpty(key) || value == null || hasQueryParam(link, key)) {
            return link;
        }
        int hashIndex = link.indexOf('#');
        String suffix = "";
        if (hashIndex >= 0) {
            suffix = link.substring(hashIndex);
            link = link.substring(0, hashIndex);
        }
        String separator = link.indexOf('?') >= 0 ? "&" : "?";
        return link + separator + key + "=" + value + suffix;
    }

    /**
     * Matches only "?key=" or "&key=", so "a?maxwidth=5" does not count as having width.
     */
    private boolean hasQueryParam(String link, String key) {
        return link.contains("?" + key + "=") || link.contains("&" + key + "=");
    }

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * One helper per lifecycle; startReward is called each time but returns early once its manager
     * exists.
     */
    RewardHelper getRewardHelper(AdSlotModel adSlotModel) {
        if (adSlotModel == null) {
            return null;
        }
        if (rewardHelper == null) {
            rewardHelper = new RewardHelper();
        }
        rewardHelper.startReward(adSlotModel);
        return rewardHelper;
    }

    /**
     * Maps the state int to a label; unknown values give "unknown(n)".
     */
    private String statusName(int status) {
        switch (status) {
            case STATE_IDLE:
                return "idle";
            case STATE_RENDERING:
                return "rendering";
            case STATE_DONE:
                return "success";
            case STATE_ERROR:
                return "failed";
            default:
                return "unknown(" + status + ")";
        }
    }

    /**
     * Values over 128 characters become their first 128 characters plus "..."; shorter values and
     * null are returned as given.
     */
    String truncateUrl(String value) {
        if (value == null || value.length() <= 128) {
            return value;
        }
        return value.substring(0, 128) + "...";
    }

    /**
     * Builds the backup view; showEndcard receives isAggEndcard() from requestBackup, and code and
     * message carry the failure that prompted it (0 and null for up-front requests).
     */
    protected interface ViewCreator {
        View createView(Activity activity,
                        AdSlotModel adSlotModel,
                        boolean showEndcard,
                        int code,
                        String message);
    }

    /**
     * Holds the reward manager, its JS callback and the main-looper handler for one lifecycle;
     * resetState calls releaseReward and drops the helper.
     */
    final class RewardHelper {
        private RewardAdManager rewardView;
        private EndcardJsCallback jsCallback;
        private WeakHandler handler;

        /**
         * Built once, and only when an Activity is available: the callback doubles as the handler
         * callback, the manager gets the page's interaction listener, the Activity intent, end
         * card showing set, the aggregate flag and the end card size in dp.
         */
        void startReward(AdSlotModel adSlotModel) {
            if (rewardView != null || adSlotModel == null || getActivity() == null) {
                return;
            }
            jsCallback = new EndcardJsCallback(adSlotModel);
            handler = new WeakHandler(Looper.getMainLooper(), jsCallback);
            Activity activity = getActivity();
            rewardView = new RewardAdManager(
                    activity,
                    handler,
                    adSlotModel,
                    jsCallback,
                    2);
            rewardView.setInteractionListener(getInteractionListener());
            RewardIntentHelper.applyIntent(rewardView, activity.getIntent(), null);
            rewardView.endcardShowing.set(true);
            rewardView.aggregate = isAggEndcard();
            rewardView.endcardWidth = getEndcardWidth();
            rewardView.endcardHeight = getEndcardHeight();
            jsCallback.setRewardCallback(rewardView);
            getPageName();
            isAggEndcard();
        }

        RewardAdManager getRewardView() {
            return rewardView;
        }

        EndcardHostCallback getRewardCallback() {
            return jsCallback;
        }

        void notifyRewardReady() {
            if (jsCallback != null) {
                jsCallback.onLoadResult(true);
            }
        }

        void notifyRewardClosed() {
            if (jsCallback != null) {
                jsCallback.onAdClose();
            }
        }

        void sendRewardEvent(Map<String, Object> extra) {
            if (jsCallback != null) {
                jsCallback.reportClick(extra);
            }
        }

        /**
         * Drops references only; the manager is not otherwise shut down here.
         */
        void releaseReward() {
            rewardView = null;
            jsCallback = null;
            handler = null;
        }
    }

    /**
     * Of the host callback methods, only the click, JSB and ad list methods do work; the video and
     * lifecycle ones are empty or return null/false.
     */
    private final class EndcardJsCallback implements EndcardHostCallback, WeakHandler.Callback {
        private final AdSlotModel adModel;
        private RewardAdManager rewardView;

        private EndcardJsCallback(AdSlotModel adModel) {
            this.adModel = adModel;
        }

        void setRewardCallback(RewardAdManager rewardView) {
            this.rewardView = rewardView;
        }

        @Override
        public void onWebEndcardClick() {
            EndcardPage.this.getPageName();
            sendClickEvent("web_endcard_jsb", null);
        }

        @Override
        public void onBackupClick() {
            EndcardPage.this.getPageName();
            sendClickEvent("endcard_native_backup", null);
        }

        /**
         * The source comes from the map's "source" entry, defaulting to "endcard_unknown".
         */
        void reportClick(Map<String, Object> map) {
            String source = map == null
                    ? "endcard_unknown"
                    : JsonUtils.optString(map, "source", "endcard_unknown");
            sendClickEvent(source, map);
        }

        /**
         * Marks the model as clicked, copies the map so the caller's map is left unchanged, sets
         * source and click_scence 2 and dispatches "legacy_click_callback".
         */
        private void sendClickEvent(String source, Map<String, Object> map) {
            bindAd(adModel);
            Map<String, Object> extra = map == null
                    ? new HashMap<String, Object>()
                    : new HashMap<>(map);
            extra.put("source", source);
            extra.put("click_scence", 2);
            EndcardPage.this.getPageName();
            EndcardPage.this.getPageType();
            EndcardPage.this.dispatchEvent("legacy_click_callback", extra);
        }

        /**
         * Only "skipToNextAd" is handled, becoming a "skip_next_ad" event with source
         * "endcard_jsb".
         */
        @Override
        public void onJsbEvent(String action, JSONObject jsonObject) {
            if (!"skipToNextAd".equals(action)) {
                return;
            }
            Map<String, Object> extra = new HashMap<>();
            extra.put("source", "endcard_jsb");
            EndcardPage.this.dispatchEvent("skip_next_ad", extra);
        }

        @Override
        public List<AdSlotModel> getAdList() {
            try {
                // A null model or any error while reading the list gives an empty list; errors are
                // reported to the monitor.
                return adModel == null ? Collections.<AdSlotModel>emptyList() : adModel.getMultiAdList();
            } catch (Throwable e) {
                TryCatchMonitor.reportException(e, "", "", "", 1610, "");
                return Collections.emptyList();
            }
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onRewardVerify() {
        }

        @Override
        public void onPlayStateChanged(int playerState) {
        }

        @Override
        public View getVideoView() {
            return null;
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onMuteChanged(boolean complete) {
        }

        @Override
        public boolean onPlayProgress(long currentPosition, boolean handled) {
            return false;
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onVideoBuffering() {
        }

        @Override
        public void onSkip() {
        }

        @Override
        public void onVideoComplete(boolean playComplete) {
        }

        @Override
        public void onSaveState(Bundle bundle) {
        }

        @Override
        public void handleMessage(Message message) {
        }

        @Override
        public void onAdClose() {
        }

        /**
         * Prepares the model for a click and flags the end card as clicked; no-op for null.
         */
        private void bindAd(AdSlotModel adModel) {
            if (adModel == null) {
                return;
            }
            adModel.prepareClick();
            adModel.setEndcardClicked(true);
        }

        @Override
        public void onLoadResult(boolean success) {
        }
    }

    /**
     * Default backup view factory built on BackupEndcardView.
     */
    private final class ViewFactory implements ViewCreator {
        @Override
        public View createView(final Activity activity,
                               final AdSlotModel model,
                               boolean showEndcard,
                               int code,
                               String message) {
            // Returns null without an Activity or model, so requestBackup records no backup view.
            if (activity == null || model == null) {
                getPageName();
                return null;
            }
            try {
                RewardHelper helper = getRewardHelper(model);
                // getRewardHelper cannot return null here because the model is non-null; its
                // manager is null when startReward found no Activity.
                RewardAdManager reward = helper.getRewardView();
                // With a reward manager, the backup view is built from it and the ad count.
                if (reward != null) {
                    getPageName();
                    int width = reward.endcardWidth;
                    int height = reward.endcardHeight;
                    getAdCount();
                    return new BackupEndcardView(
                            reward,
                            showEndcard,
                            getAdCount());
                }
                // Without a reward manager, the backup view is built from the model only when
                // ClickHandler is enabled; otherwise no backup is created.
                if (!ClickHandler.isEnabled()) {
                    return null;
                }
                getPageName();
                int width = getEndcardWidth();
                int height = getEndcardHeight();
                int adCount = getAdCount();
                return new BackupEndcardView(
                        activity,
                        model,
                        width,
                        height,
                        isLandscape(),
                        showEndcard,
                        adCount,
                        model.getTag(),
                        new BackupEndcardView.OnAdClickListener() {
                            @Override
                            public void onAdClick(View view,
                                                  final AdSlotModel adSlotModel,
                                                  final int adIndex,
                                                  float downX,
                                                  float downY,
                                                  float upX,
                                                  float upY,
                                                  SparseArray<ClickArea> clickAreas,
                                                  boolean dynamic) {
                                // Clicks go through the shared ClickHandler with the backup view
                                // as root; once it reports the click handled, the backup click
                                // event is sent for that ad index.
                                clickHandler.handleClick(
                                        activity,
                                        backupView,
                                        view,
                                        adSlotModel,
                                        model.getTag(),
                                        getInteractionListener(),
                                        downX,
                                        downY,
                                        upX,
                                        upY,
                                        clickAreas,
                                        new ClickHandler.RenderCallback() {
                                            @Override
                                            public void onClickHandled() {
                                                reportBackupClick(adSlotModel, adIndex);
                                            }
                                        });
                            }
                        });
            } catch (Throwable e) {
                // Any failure is reported with code 924 and yields null, which requestBackup
                // treats as no backup.
                TryCatchMonitor.reportException(e, "", "", "", 924, "");
                getPageName();
                e.getMessage();
                return null;
            }
        }
    }
}
