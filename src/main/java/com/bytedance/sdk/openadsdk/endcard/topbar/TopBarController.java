/*
 * Shows a top bar over an end card and keeps it in step with playback and navigation state. The
 * bar's view comes from a supplied prerender source when there is one, or else from rendering the
 * ad slot's dynamic top-bar template, and it is placed at the top of the given container. The
 * first updateData call starts rendering once. The setters store a value and call refreshOverlay,
 * which pushes the whole stored state to the renderer once one exists; updateData stores values
 * without refreshing. Failures reach the render and error listeners at most once, on the main
 * thread, and after release all callbacks and updates are ignored.
 */
package com.bytedance.sdk.openadsdk.endcard.topbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.core.model.AdSlotModel;
import com.bytedance.sdk.openadsdk.core.model.DynamicTemplate;
import com.bytedance.sdk.openadsdk.core.model.EventInfo;
import com.bytedance.sdk.openadsdk.core.model.NextAdInfo;
import com.bytedance.sdk.openadsdk.core.render.callback.RenderCallback;
import com.bytedance.sdk.openadsdk.core.render.callback.RenderEventListener;
import com.bytedance.sdk.openadsdk.core.render.dynamic.DynamicRenderer;
import com.bytedance.sdk.openadsdk.crashmonitor.TryCatchMonitor;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.EndcardConfig;
import com.bytedance.sdk.openadsdk.endcard.topbar.prerender.PrerenderSource;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own TopBarListener so renderer events pass through dispatchEvent, and as the
 * TopBarView that the host drives with state setters.
 */
public final class TopBarController implements TopBarListener, TopBarView {

    private final Context context;
    private final FrameLayout container;
    private final AdSlotModel dataModel;
    private final PrerenderSource prerenderSource;
    private final boolean enabled;
    private final int renderTimeout;
    /**
     * Tags added by recordTag; as a set, a repeated tag is kept only once.
     */
    private final Set<String> shownTags = new HashSet();
    /**
     * Created first in the constructor and handed to every renderer, so renderer events enter
     * dispatchEvent, which drops them after release.
     */
    private final RenderEventListener rendererListener;
    private boolean skipShown;
    /**
     * Set only by setCloseAllowed; refreshOverlay shows Close when this is true and Skip is not
     * shown.
     */
    private boolean closeAllowed;
    private boolean recordCloseAllowed;
    private boolean nextAdAvailable;
    private boolean nextAdEnabled;
    private int currentIndex;
    private int totalCount;
    private boolean showWaitTips;
    private int waitSeconds;
    private String nextAdTips;
    private String waitTipsFormat;
    /**
     * Starts from the prerender record, is OR-ed with the end card config in updateData, and
     * setHidden overwrites it directly.
     */
    private boolean hidden;
    private int currentPosition;
    private int duration;
    private int topInset;
    private EndcardConfig endcardConfig;
    private NextAdInfo adInfo;
    private RenderCallback prerenderListener;
    private PrerenderRecord prerenderRecord;
    private View renderedView;
    private RenderCallback renderListener;
    private TopBarListener listener;
    private ErrorListener callback;
    /**
     * Set once by reportError and never cleared, so later failures are not reported again.
     */
    private volatile boolean errored;
    private boolean retryEnabled;
    /**
     * Counts retries of a 3006 failure; retries are allowed only while this is zero, which limits
     * them to one.
     */
    private int retryCount;
    /**
     * These flags are volatile because render callbacks and posted runnables read them on threads
     * other than the one that set them.
     */
    private volatile boolean started;
    private volatile boolean released;
    private volatile boolean attached;

    /**
     * Compared by identity in callbacks, so a result from a renderer that has since been replaced
     * by a retry, or dropped by release, is ignored.
     */
    private DynamicRenderer currentRenderer;
    private String lastState;
    /**
     * Null until the first refresh, so the first refreshOverlay always treats the NextAd
     * visibility as changed.
     */
    private Boolean lastNextAdVisible;
    public TopBarController(Context context, FrameLayout container, AdSlotModel dataModel,
            PrerenderSource prerenderSource, boolean enabled, int renderTimeout) {
        this.rendererListener = new RenderEventListener() {

            @Override
            public void dispatchEvent(View view, String eventName, EventInfo eventInfo, Map<String, Object> params) {
                TopBarController.this.dispatchEvent(view, eventName, eventInfo, params);
            }
        };
        this.context = context;
        this.container = container;
        this.dataModel = dataModel;
        this.prerenderSource = prerenderSource;
        this.enabled = enabled;
        this.renderTimeout = renderTimeout;
    }

    @Override
    public void setRenderListener(RenderCallback renderCallback) {
        this.renderListener = renderCallback;
    }

    public void setCallback(ErrorListener errorListener) {
        this.callback = errorListener;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    @Override
    public void setListener(TopBarListener topBarListener) {
        this.listener = topBarListener;
    }

    @Override
    public synchronized void updateData(PrerenderRecord prerenderRecord, EndcardConfig endcardConfig) {
        if (this.released) {
            return;
        }
        if (prerenderRecord != null) {
            this.prerenderRecord = prerenderRecord;
            this.hidden = prerenderRecord.isHidden();
            this.recordCloseAllowed = prerenderRecord.isCloseAllowed();
            this.nextAdAvailable = prerenderRecord.isNextAdAvailable();
            this.nextAdEnabled = prerenderRecord.isNextAdEnabled();
            this.currentIndex = prerenderRecord.getCurrentIndex();
            this.totalCount = prerenderRecord.getTotalCount();
            this.nextAdTips = prerenderRecord.getNextAdTips();
            this.waitTipsFormat = prerenderRecord.getWaitTipsFormat();
            this.adInfo = prerenderRecord.getNextAdInfo();
        }
        if (endcardConfig != null) {
            this.endcardConfig = endcardConfig;
            this.currentPosition = endcardConfig.getCurrentPosition();
            this.duration = endcardConfig.getDuration();
            this.topInset = endcardConfig.getTopInset();
            this.hidden = this.hidden || endcardConfig.isHidden();
        }
        // Because the method is synchronized, only one caller sees started as false, so start runs
        // a single time.
        if (!this.started) {
            this.started = true;
            start();
        }
    }

    /**
     * A prerender source, when supplied, always wins over rendering the template here.
     */
    private void start() {
        if (this.prerenderSource != null) {
            renderPrerender();
        } else {
            renderDynamic();
        }
    }

    /**
     * Reports 3000 and stops when there is no model, no template or an invalid one. The renderer
     * is stored in currentRenderer before render is called, so the success and failure callbacks
     * can check that they still belong to the current attempt.
     */
    private void renderDynamic() {
        DynamicTemplate templateInfo = getTemplateInfo();
        if (templateInfo == null || !templateInfo.isValid()) {
            reportError(3000, "dynamic link topbar tpl_info is invalid");
            return;
        }
        final DynamicRenderer dynamicRenderer = new DynamicRenderer(this.context, this.dataModel,
                templateInfo.getTemplate(), templateInfo.getTemplateData());
        this.currentRenderer = dynamicRenderer;
        dynamicRenderer.setEventListener(this.rendererListener);
        checkWaitTips(templateInfo);
        dynamicRenderer.render(new RenderCallback() {

            @Override
            public void onRenderSuccess(View view) {
                // Drops the result after release, after a retry has replaced this renderer, or
                // when there is no view or container to place it in.
                if (TopBarController.this.released || TopBarController.this.currentRenderer != dynamicRenderer
                        || view == null || TopBarController.this.container == null) {
                    return;
                }
                TopBarController.this.attached = true;
                TopBarController.this.renderedView = view;
                // A view that still has a parent cannot be added to another ViewGroup (Android
                // throws IllegalStateException), so it is detached first.
                if (TopBarController.this.renderedView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) TopBarController.this.renderedView.getParent())
                            .removeView(TopBarController.this.renderedView);
                }
                // Clears any earlier bar so the container holds just this view.
                TopBarController.this.container.removeAllViews();
                // The bar spans the full width and wraps its height (-2 is WRAP_CONTENT), and
                // gravity 48 is Gravity.TOP, which pins it to the top of the container.
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2);
                layoutParams.gravity = 48;
                TopBarController.this.container.addView(TopBarController.this.renderedView, layoutParams);
                TopBarController.this.container.bringToFront();
                TopBarController.this.logViewTree("render_success_attach");
                // The listener gets the attached view first, and refreshOverlay then applies the
                // stored state, including hiding the view when hidden is set.
                TopBarController.this.notifyRenderListener();
                // The posted runnable runs after the messages already queued, by which time a
                // layout pass may have given the view its size.
                TopBarController.this.renderedView.post(new Runnable() {

                    @Override
                    public void run() {
                        TopBarController.this.logViewTree("render_success_post");
                    }
                });
                TopBarController.this.refreshOverlay();
            }

            @Override
            public void onRenderFailed(int code, String message) {
                if (!TopBarController.this.released) {
                    TopBarController.this.onRenderError(dynamicRenderer, code, message);
                }
            }
        }, this.renderTimeout);
    }

    /**
     * Always finishes on the main thread: off it, the call re-posts itself to the main looper and
     * returns.
     */
    private void onRenderError(final DynamicRenderer dynamicRenderer, final int code, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    TopBarController.this.onRenderError(dynamicRenderer, code, message);
                }
            });
            return;
        }
        // Ignores failures after release or from a renderer that is no longer current.
        if (this.released || this.currentRenderer != dynamicRenderer) {
            return;
        }
        // A 3006 failure of the dynamic template is retried once on the next frame
        if (this.retryEnabled && this.prerenderSource == null && code == 3006 && this.retryCount <= 0) {
            // Without a container there is nothing to post the retry on, so the failure is
            // reported at once.
            FrameLayout frameLayout = this.container;
            if (frameLayout == null) {
                reportError(code, message);
                return;
            }
            // Counted before posting. A first 3006 takes retryCount from 0 to 1 and schedules a
            // retry, while a second 3006 fails the retryCount <= 0 test and is reported.
            this.retryCount++;
            // View.post returns false when the runnable could not be queued; the retry is then
            // given up and the failure reported.
            if (!frameLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the retry if the controller was released, a view got attached
                        // meanwhile, or another renderer took over.
                        if (TopBarController.this.released || TopBarController.this.attached
                                || TopBarController.this.currentRenderer != dynamicRenderer) {
                            return;
                        }
                        // The old renderer is released and cleared before renderDynamic builds a
                        // new one and stores it in currentRenderer.
                        dynamicRenderer.release();
                        TopBarController.this.currentRenderer = null;
                        TopBarController.this.renderDynamic();
                    }
                })) {
                reportError(code, message);
                return;
            }
            return;
        }
        reportError(code, message);
    }

    /**
     * Checks the source in a fixed order. A rendered source is attached at once, a failed one
     * reports its own error (3002 when it gives none), and an unavailable one reports 3003.
     * Otherwise a callback is registered to wait for the render.
     */
    private void renderPrerender() {
        this.prerenderSource.prepare();
        this.prerenderSource.touch();
        if (this.prerenderSource.isRendered()) {
            attachPrerender(this.prerenderSource.getRenderer(), this.prerenderSource.getRenderedView());
            return;
        }
        if (this.prerenderSource.isFailed()) {
            RenderError renderError = this.prerenderSource.getError();
            int code = 3002;
            String message = "topbar prerender failed";
            if (renderError != null) {
                code = renderError.getCode();
                message = renderError.getMessage();
            }
            reportError(code, message);
            return;
        }
        if (!this.prerenderSource.isAvailable()) {
            reportError(3003, "topbar prerender record is released");
            return;
        }
        RenderCallback prerenderCallback = new RenderCallback() {

            @Override
            public void onRenderSuccess(View view) {
                if (TopBarController.this.released) {
                    return;
                }
                TopBarController topBarController = TopBarController.this;
                // The renderer is read from the source when the callback fires, not captured when
                // it was registered.
                topBarController.attachPrerender(topBarController.prerenderSource.getRenderer(), view);
            }

            @Override
            public void onRenderFailed(int code, String message) {
                if (!TopBarController.this.released) {
                    TopBarController.this.reportError(code, message);
                }
            }
        };
        // Kept so release can unregister it from the source.
        this.prerenderListener = prerenderCallback;
        this.prerenderSource.addRenderCallback(prerenderCallback);
        this.prerenderSource.touch();
    }

    /**
     * Re-posts itself to the container when called off the main thread. With no container it goes
     * on in the current thread and reaches the 3004 check.
     */
    private void attachPrerender(final DynamicRenderer dynamicRenderer, final View view) {
        if (this.container != null && Looper.myLooper() != Looper.getMainLooper()) {
            this.container.post(new Runnable() {

                @Override
                public void run() {
                    TopBarController.this.attachPrerender(dynamicRenderer, view);
                }
            });
            return;
        }
        // Any missing piece, or a release, is reported as 3004; reportError itself ignores the
        // report after release.
        if (this.released || view == null || this.container == null || dynamicRenderer == null) {
            reportError(3004, "topbar prerender attach invalid state");
            return;
        }
        // Takes over the prerendered renderer and points its events at this controller's listener.
        this.currentRenderer = dynamicRenderer;
        dynamicRenderer.setEventListener(this.rendererListener);
        this.attached = true;
        this.renderedView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.renderedView.getParent()).removeView(this.renderedView);
        }
        this.container.removeAllViews();
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2);
        layoutParams.gravity = 48;
        this.container.addView(this.renderedView, layoutParams);
        this.container.bringToFront();
        PrerenderSource prerenderSource = this.prerenderSource;
        if (prerenderSource != null) {
            prerenderSource.touch();
        }
        PrerenderSource prerenderSource2 = this.prerenderSource;
        if (prerenderSource2 != null) {
            prerenderSource2.touch();
        }
        logViewTree("prerender_attach");
        notifyRenderListener();
        refreshOverlay();
    }

    @Override
    public boolean isStarted() {
        return this.started;
    }

    @Override
    public boolean isAttached() {
        return this.attached;
    }

    @Override
    public boolean isErrored() {
        return this.errored;
    }

    @Override
    public boolean isRetryEnabled() {
        return this.retryEnabled;
    }

    private void logViewTree(String stage) {
        describeView(this.container);
        describeView(this.renderedView);
        describeViewGroup(this.container);
    }

    /**
     * Joins the children's descriptions as "0:... | 1:...", with an empty string for no children
     * and "null" for no group.
     */
    private String describeViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append(i);
            sb.append(":");
            sb.append(describeView(viewGroup.getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Produces a string such as
     * "FrameLayout{visibility=VISIBLE,id=-1,size=1080x200,measured=1080x200,layout=-1x-2}", where
     * the layout part shows the raw layout-param width and height.
     */
    private String describeView(View view) {
        if (view == null) {
            return "null";
        }
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        return view.getClass().getSimpleName() + "{visibility=" + visibilityName(view.getVisibility()) + ",id=" +
                view.getId()
                + ",size=" + view.getWidth() + "x" + view.getHeight() + ",measured=" + view.getMeasuredWidth() + "x"
                + view.getMeasuredHeight()
                + ",layout=" + (layoutParams == null
                        ? "null"
                        : layoutParams.width + "x" + layoutParams.height)
                + "}";
    }

    /**
     * Any visibility other than the three View constants is returned as its number.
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
     * Null when there is no model, which renderDynamic reports as an invalid template.
     */
    private DynamicTemplate getTemplateInfo() {
        AdSlotModel adSlotModel = this.dataModel;
        return adSlotModel == null ? null : adSlotModel.getTopBarTemplate();
    }

    /**
     * Position and duration are clamped at zero, and topInset is stored as given.
     */
    @Override
    public void setProgress(int position, int duration, int topInset) {
        this.currentPosition = Math.max(position, 0);
        this.duration = Math.max(duration, 0);
        this.topInset = topInset;
        refreshOverlay();
    }

    @Override
    public void setSkipShown(boolean skipShown) {
        this.skipShown = skipShown;
        refreshOverlay();
    }

    @Override
    public void setCloseAllowed(boolean closeAllowed) {
        this.closeAllowed = closeAllowed;
        refreshOverlay();
    }

    @Override
    public void setNextAdAvailable(boolean nextAdAvailable) {
        this.nextAdAvailable = nextAdAvailable;
        refreshOverlay();
    }

    @Override
    public void setNextAdTips(String nextAdTips) {
        this.nextAdTips = nextAdTips;
        refreshOverlay();
    }

    @Override
    public void setWaitMode(boolean showWaitTips, int waitSeconds, int totalSeconds) {
        this.showWaitTips = showWaitTips;
        // The wait seconds are clamped at zero and forced to zero when tips are off, so a call
        // with true and -3 stores 0.
        this.waitSeconds = showWaitTips ? Math.max(waitSeconds, 0) : 0;
        refreshOverlay();
    }

    @Override
    public void setNextAdEnabled(boolean nextAdEnabled, int reason) {
        this.nextAdEnabled = nextAdEnabled;
        refreshOverlay();
    }

    @Override
    public void setIndex(int currentIndex, int totalCount) {
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
        refreshOverlay();
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refreshOverlay();
    }

    @Override
    public void dispatchEvent(View view, String eventName, EventInfo eventInfo, Map<String, Object> params) {
        if (this.released) {
            return;
        }
        TopBarListener topBarListener = this.listener;
        if (topBarListener != null) {
            topBarListener.dispatchEvent(view, eventName, eventInfo, params);
        }
    }

    @Override
    public synchronized void release() {
        this.released = true;
        this.listener = null;
        this.callback = null;
        this.renderListener = null;
        PrerenderSource prerenderSource = this.prerenderSource;
        if (prerenderSource != null && this.prerenderListener != null) {
            prerenderSource.removeRenderCallback(this.prerenderListener);
            this.prerenderListener = null;
        }
        View view = this.renderedView;
        if (view != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) this.renderedView.getParent()).removeView(this.renderedView);
        }
        this.renderedView = null;
        if (this.currentRenderer != null) {
            this.currentRenderer.release();
            this.currentRenderer = null;
        }
        FrameLayout frameLayout = this.container;
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Does nothing until a renderer exists, so values set before rendering are only stored and get
     * applied by the refresh that runs on attach.
     */
    private void refreshOverlay() {
        String indicatorVisibility;
        if (this.released || this.currentRenderer == null) {
            return;
        }
        boolean showCountdown = shouldShowCountdown();
        boolean showSkip = this.skipShown;
        // Close and Skip are never shown together; Skip wins.
        boolean showClose = this.closeAllowed && !showSkip;
        NextAdInfo nextAdInfo = buildNextAdInfo();
        this.currentRenderer.setNextAdInfo(nextAdInfo);
        this.currentRenderer.setComponentVisibility("CountdownText", showCountdown ? "visible" : "hidden");
        this.currentRenderer.setComponentVisibility("Skip", showSkip ? "visible" : "hidden");
        this.currentRenderer.setComponentVisibility("Close", showClose ? "visible" : "hidden");
        // SoundView is hidden only when the end card type is agg_endcard.
        this.currentRenderer.setComponentVisibility("SoundView", isAggEndcard() ? "hidden" : "visible");
        logOverlayState(showCountdown, showSkip, showClose);
        // NextAd shows when either the availability flag or the enabled flag is set.
        boolean showNextAd = this.nextAdAvailable || this.nextAdEnabled;
        this.currentRenderer.setComponentVisibility("NextAd", showNextAd ? "visible" : "hidden");
        if (this.lastNextAdVisible == null || this.lastNextAdVisible.booleanValue() != showNextAd) {
            resolveNextAdText(nextAdInfo);
            this.lastNextAdVisible = showNextAd;
        }
        // The indicator shows for wait tips, or when both index and total are positive: index 2 of
        // 3 shows, and index 0 does not.
        boolean showIndicator = this.showWaitTips || (this.currentIndex > 0 && this.totalCount > 0);
        String indicatorText = indicatorText(showIndicator);
        this.currentRenderer.setIndicatorText(indicatorText);
        DynamicRenderer dynamicRenderer = this.currentRenderer;
        if (showIndicator) {
            indicatorVisibility = "visible";
        } else {
            indicatorVisibility = "hidden";
        }
        dynamicRenderer.setComponentVisibility("IndicatorView", indicatorVisibility);
        // The elapsed time is clamped to 0..duration. Position 3000 with duration 10000 gives 7000
        // remaining, and position 12000 gives 0.
        int max = Math.max(0, Math.min(this.currentPosition, this.duration));
        this.currentRenderer.setCountdown(this.duration - max, this.duration);
        View view = this.renderedView;
        if (view != null) {
            // Hidden uses GONE, so the bar also gives up its layout space.
            view.setVisibility(this.hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void logOverlayState(boolean showCountdown, boolean showSkip, boolean showClose) {
        EndcardConfig endcardConfig = this.endcardConfig;
        String state = (endcardConfig == null ? null : endcardConfig.getKey()) + "|" + this.hidden + "|"
                + showCountdown + "|" + showSkip
                + "|" + showClose
                + "|" + this.skipShown + "|" + this.closeAllowed;
        if (state.equals(this.lastState)) {
            return;
        }
        this.lastState = state;
    }

    /**
     * Reuses adInfo when its own text already equals the resolved text. Otherwise the JSON is
     * copied by reparsing its string form, so adInfo's JSON is not changed, and
     * endcard_next_ad_text is set to the resolved text. With no adInfo, the result holds only that
     * key. On any failure, adInfo is returned as it is, possibly null.
     */
    private NextAdInfo buildNextAdInfo() {
        String resolveNextAdText = resolveNextAdText(this.adInfo);
        NextAdInfo nextAdInfo = this.adInfo;
        if (nextAdInfo != null && TextUtils.equals(resolveNextAdText, nextAdInfo.getNextAdText())) {
            return this.adInfo;
        }
        try {
            JSONObject json = this.adInfo != null && this.adInfo.getJson() != null
                    ? new JSONObject(this.adInfo.getJson().toString())
                    : new JSONObject();
            json.put("endcard_next_ad_text", resolveNextAdText);
            return NextAdInfo.fromJson(json);
        } catch (Throwable e) {
            TryCatchMonitor.reportException(e, "",
                    "", "", 623, "");
            return this.adInfo;
        }
    }

    /**
     * Priority: the info's own non-empty text, then nextAdTips, then the
     * tt_multiple_playable_next_ad_tips string resource.
     */
    private String resolveNextAdText(NextAdInfo nextAdInfo) {
        if (nextAdInfo != null && !TextUtils.isEmpty(nextAdInfo.getNextAdText())) {
            return nextAdInfo.getNextAdText();
        }
        if (!TextUtils.isEmpty(this.nextAdTips)) {
            return this.nextAdTips;
        }
        return this.context.getString(ResourceUtils.getStringId(this.context,
                "tt_multiple_playable_next_ad_tips"));
    }

    /**
     * Needs a positive duration and a position past zero, and is off whenever Skip or Close is
     * allowed.
     */
    private boolean shouldShowCountdown() {
        return this.duration > 0 && this.currentPosition > 0 && !this.skipShown
                && !this.closeAllowed;
    }

    private boolean isAggEndcard() {
        return this.endcardConfig != null && "agg_endcard".equals(this.endcardConfig.getEndcardType());
    }

    /**
     * Wait tips take precedence over the index text. If the tt_multiple_ad_indicator resource
     * cannot be formatted, the text falls back to a plain "2/3".
     */
    private String indicatorText(boolean showIndicator) {
        if (!showIndicator) {
            return "";
        }
        if (this.showWaitTips) {
            return waitTipsText(this.waitSeconds);
        }
        try {
            return this.context
                    .getString(ResourceUtils.getStringId(this.context, "tt_multiple_ad_indicator"),
                            this.currentIndex, this.totalCount);
        } catch (Throwable e) {
            TryCatchMonitor.reportException(e, "",
                    "", "", 660, "");
            return this.currentIndex + "/" + this.totalCount;
        }
    }

    /**
     * The format comes from the prerender record, then the tt_multiple_playable_wait_tips
     * resource, then a built-in English pattern. Seconds are clamped at zero, so "Next ad in
     * %1$ds" with 5 gives "Next ad in 5s". A format that String.format rejects falls back to the
     * same text built by concatenation.
     */
    private String waitTipsText(int seconds) {
        String format = this.waitTipsFormat;
        if (TextUtils.isEmpty(format)) {
            try {
                format = this.context
                        .getString(ResourceUtils.getStringId(this.context, "tt_multiple_playable_wait_tips"));
            } catch (Throwable e) {
                TryCatchMonitor.reportException(e, "",
                        "", "", 671, "");
                format = "Next ad in %1$ds";
            }
        }
        try {
            return String.format(format, Integer.valueOf(Math.max(seconds, 0)));
        } catch (Throwable e) {
            TryCatchMonitor.reportException(e, "",
                    "", "", 677, "");
            return "Next ad in " + Math.max(seconds, 0) + "s";
        }
    }

    /**
     * Moves to the main thread first, so the errored check and set are not raced. Both the render
     * listener and the error listener get the same code and message.
     */
    private void reportError(final int code, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    TopBarController.this.reportError(code, message);
                }
            });
            return;
        }
        if (this.released || this.errored) {
            return;
        }
        this.errored = true;
        RenderError renderError = new RenderError(code, message);
        RenderCallback renderCallback = this.renderListener;
        if (renderCallback != null) {
            renderCallback.onRenderFailed(code, message);
        }
        ErrorListener errorListener = this.callback;
        if (errorListener != null) {
            errorListener.onError(renderError);
        }
    }

    /**
     * Passes renderedView, which both attach paths set just before calling this.
     */
    private void notifyRenderListener() {
        RenderCallback renderCallback = this.renderListener;
        if (renderCallback != null) {
            renderCallback.onRenderSuccess(this.renderedView);
        }
    }

    private void recordTag(String tag) {
        this.shownTags.add(tag);
    }

    /**
     * Searches both the template and its data, at any depth, for either spelling of the wait-tips
     * key or for IndicatorView, and records the playable_wait_tips tag only when none of them is
     * found.
     */
    private void checkWaitTips(DynamicTemplate dynamicTemplate) {
        if (jsonContainsKey(dynamicTemplate.getTemplate(), "playableWaitTips")
                || jsonContainsKey(dynamicTemplate.getTemplateData(), "playableWaitTips")
                || jsonContainsKey(dynamicTemplate.getTemplate(), "playable_wait_tips")
                || jsonContainsKey(dynamicTemplate.getTemplateData(), "playable_wait_tips")
                || jsonContainsKey(dynamicTemplate.getTemplate(), "IndicatorView")
                || jsonContainsKey(dynamicTemplate.getTemplateData(), "IndicatorView")) {
            return;
        }
        recordTag("playable_wait_tips");
    }

    /**
     * Recurses through objects and arrays. A key matches as a property name at any depth, and also
     * as a plain value equal to the key, so {"a":{"b":["IndicatorView"]}} matches IndicatorView.
     * Any other value type, or null, matches only by equals.
     */
    private boolean jsonContainsKey(Object value, String key) {
        if (value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String name = (String) keys.next();
                if (key.equals(name) || jsonContainsKey(jsonObject.opt(name), key)) {
                    return true;
                }
            }
            return false;
        } else if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonContainsKey(jsonArray.opt(i), key)) {
                    return true;
                }
            }
            return false;
        } else {
            return key.equals(value);
        }
    }

    /**
     * Gets one RenderError per controller, on the main thread, carrying the same code and message
     * passed to the render listener.
     */
    public interface ErrorListener {
        void onError(RenderError renderError);
    }
}
