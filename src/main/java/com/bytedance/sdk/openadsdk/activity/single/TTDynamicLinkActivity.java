/*
 * Hosts a single-process dynamic-link ad page. onCreate reads the listener key, start time and
 * video flags from the saved state or launch intent, builds the layered root view, parses the ad
 * model and asks DynamicLinkRuntimeFactory for the RuntimeBundle that renders the page. Until
 * checkContentReady first runs from onResume, lifecycle callbacks only record flags; after that
 * they go straight to the RuntimeBundle, and the recorded flags are replayed once. The page
 * reports back through the AdHost methods, mainly onAdAction, which turns show, click, close and
 * reward messages into calls on the AdListener or VideoListener that CacheManager holds under the
 * listener key. Atomic flags let show, close and reward callbacks fire at most once per instance.
 * On a configuration change the page's stats and countdown snapshot are parked in static maps so
 * the recreated instance can pick them up.
 */
package com.bytedance.sdk.openadsdk.activity.single;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.bykv.vk.openvk.media.video.api.callback.MediaCallback;
import com.bykv.vk.openvk.media.video.api.model.MediaOptions;
import com.bytedance.sdk.openadsdk.branding.view.BrandBarHelper;
import com.bytedance.sdk.openadsdk.component.reward.RewardReporter;
import com.bytedance.sdk.openadsdk.component.reward.page.PageLoader;
import com.bytedance.sdk.openadsdk.component.reward.page.RewardIntentHelper;
import com.bytedance.sdk.openadsdk.config.ConfigStore;
import com.bytedance.sdk.openadsdk.core.CacheManager;
import com.bytedance.sdk.openadsdk.core.SdkCore;
import com.bytedance.sdk.openadsdk.core.SdkRuntime;
import com.bytedance.sdk.openadsdk.core.ViewRegistry;
import com.bytedance.sdk.openadsdk.core.display.screen.ScreenChecker;
import com.bytedance.sdk.openadsdk.core.model.AdSlotModel;
import com.bytedance.sdk.openadsdk.core.video.callback.PlayerCallback;
import com.bytedance.sdk.openadsdk.core.video.preload.MediaPreloader;
import com.bytedance.sdk.openadsdk.crashmonitor.TryCatchMonitor;
import com.bytedance.sdk.openadsdk.dynamiclink.control.ActionHandler;
import com.bytedance.sdk.openadsdk.dynamiclink.control.AdEventSink;
import com.bytedance.sdk.openadsdk.dynamiclink.control.AdEventTracker;
import com.bytedance.sdk.openadsdk.dynamiclink.control.CallbackRegistry;
import com.bytedance.sdk.openadsdk.endcard.control.EndcardListener;
import com.bytedance.sdk.openadsdk.endcard.control.EventCallback;
import com.bytedance.sdk.openadsdk.dynamiclink.control.EventListener;
import com.bytedance.sdk.openadsdk.dynamiclink.control.IntentHandler;
import com.bytedance.sdk.openadsdk.dynamiclink.control.RenderStateListener;
import com.bytedance.sdk.openadsdk.dynamiclink.control.RequestHandler;
import com.bytedance.sdk.openadsdk.dynamiclink.control.StateRestorer;
import com.bytedance.sdk.openadsdk.dynamiclink.control.ViewFactory;
import com.bytedance.sdk.openadsdk.dynamiclink.control.ViewProvider;
import com.bytedance.sdk.openadsdk.agm.endcard.AdViewContext;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderErrorEvent;
import com.bytedance.sdk.openadsdk.agm.endcard.RenderFinishEvent;
import com.bytedance.sdk.openadsdk.dynamiclink.request.AdRequest;
import com.bytedance.sdk.openadsdk.dynamiclink.runtime.ActionMessage;
import com.bytedance.sdk.openadsdk.dynamiclink.runtime.AdHost;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.CountdownController;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.DynamicLinkRuntimeFactory;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.ErrorReporter;
import com.bytedance.sdk.openadsdk.dynamiclink.runtime.EventType;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.PerformanceStats;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RenderState;
import com.bytedance.sdk.openadsdk.agm.dynamiclink.RuntimeBundle;
import com.bytedance.sdk.openadsdk.dynamiclink.runtime.RuntimeBundleBuilder;
import com.bytedance.sdk.openadsdk.dynamiclink.runtime.ShowDispatcher;
import com.bytedance.sdk.openadsdk.dynamiclink.session.AdSessionInfo;
import com.bytedance.sdk.openadsdk.dynamiclink.session.AdSessionResolver;
import com.bytedance.sdk.openadsdk.dynamiclink.topbar.PrerenderRegistry;
import com.bytedance.sdk.openadsdk.endcard.topbar.RenderError;
import com.bytedance.sdk.openadsdk.endcard.topbar.TopBarController;
import com.bytedance.sdk.openadsdk.endcard.topbar.TopBarView;
import com.bytedance.sdk.openadsdk.event.EventReporter;
import com.bytedance.sdk.openadsdk.listener.reward.AdListener;
import com.bytedance.sdk.openadsdk.listener.video.VideoListener;
import com.bytedance.sdk.openadsdk.utils.ActivityStateUtils;
import com.bytedance.sdk.openadsdk.utils.AdTrackUtils;
import com.bytedance.sdk.openadsdk.utils.CacheUtils;
import com.bytedance.sdk.openadsdk.utils.DisplayUtils;
import com.bytedance.sdk.openadsdk.widget.ProgressView;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Acts as the AdHost for the page runtime: it supplies the container view and context, shows load
 * progress, starts the show dispatch and receives action messages from the page.
 */
public class TTDynamicLinkActivity extends TTBaseActivity implements AdHost {
    // Page state kept across configuration changes, keyed by the listener key.
    private static final ConcurrentHashMap<String, PerformanceStats> rendererCache = new ConcurrentHashMap();
    /**
     * Holds countdown snapshots, stored next to rendererCache by releaseResources during a
     * configuration change and read back once by createPage in the recreated instance. Both maps
     * are static, so entries outlive the destroyed activity.
     */
    private static final ConcurrentHashMap<String, CountdownController.CountdownSnapshot> rendererStateCache = new ConcurrentHashMap();

    /**
     * Full-screen layer returned by getAdContainer as the host view for the page. It is the first
     * child of rootLayout, so it sits beneath the progress bar and the overlay.
     */
    private FrameLayout contentContainer;
    private FrameLayout rootLayout;
    /**
     * Top-gravity layer that the TopBarController draws into; initViews brings it to the front.
     */
    private FrameLayout overlayContainer;
    /**
     * Two-dp bar pinned to the bottom of rootLayout. It stays hidden until setProgress receives a
     * value above zero.
     */
    private ProgressView progressBar;
    private AdSlotModel adModel;
    private VideoListener videoListener;
    private AdListener adListener;
    private boolean videoCached;
    private int orientationAngle;
    private long startShowTime;
    /**
     * Index returned by CacheManager.register in onSaveInstanceState, where -1 means nothing is
     * pending. onStart passes it to CacheManager.restore and resets it, so a registration is
     * handed back at most once.
     */
    private int metaIndex = -1;
    /**
     * Set once, in checkContentReady. Before that, lifecycle callbacks only record the flags below
     * and do not reach pageController.
     */
    private boolean contentReady;
    /**
     * hasFocus, attached, restarted, started, resumed and focusChanged record the lifecycle events
     * seen so far, so that checkContentReady can replay them on the page after it loads.
     */
    private boolean hasFocus;
    private boolean attached;
    private boolean restarted;
    private boolean started;
    private boolean resumed;
    private boolean focusChanged;
    /**
     * Page runtime created in onCreate. It is null before creation, when creation fails, and after
     * releaseResources destroys it, so every use checks for null.
     */
    private RuntimeBundle pageController;
    /**
     * Value from PageLoader.countPages, passed on to the PageLoader, its callback and
     * PageLoader.computeSize.
     */
    private int screenOrientation;
    private TopBarController topBar;
    private PageLoader loader;
    private PageLoader.LoaderCallback loaderCallback;
    /**
     * Page id read from the saved state and passed to loadPage, so a recreated activity reopens
     * the page that was active when it was saved. On a fresh start it is null.
     */
    private String activePageId;
    /**
     * showHandled, closeHandled and rewardHandled guard the show, close and reward callbacks.
     * Repeated or concurrent messages therefore fire each of them at most once.
     */
    private final AtomicBoolean showHandled = new AtomicBoolean(false);
    private final AtomicBoolean closeHandled = new AtomicBoolean(false);
    private final AtomicBoolean rewardHandled = new AtomicBoolean(false);
    /**
     * Set when showAd first dispatches. After that, canShowAd reports false and later showAd calls
     * do not dispatch.
     */
    private final AtomicBoolean showStarted = new AtomicBoolean(false);
    /**
     * Ensures the body of releaseResources runs only once.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * True when finish came from the ShowDispatcher onShown callback. releaseResources then skips
     * closeAd and the CacheManager release.
     */
    private boolean finishRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The runtime is initialised before anything else. If the SDK core is not ready there is
        // nothing to render, so the activity closes at once.
        SdkRuntime.init(this.getApplicationContext());
        if (!SdkCore.isReady()) {
            this.finish();
            return;
        }
        // Runs first because the listeners, the page cache lookups in createPage and the recreate
        // report all depend on listenerKey.
        this.restoreIntentState(savedInstanceState);
        this.initViews();
        // The model comes from the intent or the saved state. Without one the activity has nothing
        // to show and finishes.
        this.adModel = RewardIntentHelper.parseAdModel(this.getIntent(), savedInstanceState, (PlayerCallback)null);
        if (this.adModel == null) {
            this.finish();
        } else {
            describeAd(this.adModel);
            this.applyBrandBar();
            try {

                this.initLoader(this.adModel);
                PageLoader.applyLayout(this, this.rootLayout, this.adModel);
                this.adModel.setStartTime(this.startShowTime);
                AdTrackUtils.track(this.adModel);
                // On recreation with a restored model, the reward counts as already granted, so a
                // later reward_verify message is ignored.
                if (savedInstanceState != null && this.adModel.isRestored()) {
                    this.rewardHandled.set(true);
                }

                if (savedInstanceState != null) {
                    // Reports why the activity was recreated; the reason is resolved from the
                    // saved state and the listener key.
                    int saveReason = ActivityStateUtils.resolveReason(this, savedInstanceState, this.listenerKey);
                    EventReporter.report(this.adModel, "activity_recreate", this.adModel.getAdType(), "activity_recreate", ActivityStateUtils.describe(saveReason));
                }

                this.pageController = this.createPage(this.adModel, savedInstanceState);
                // A null runtime means the page could not be built, so the activity finishes
                // instead of showing an empty container.
                if (this.pageController == null) {
                    this.finish();
                    return;
                }

                // Read after the page is built. It is used only when checkContentReady first loads
                // the page.
                this.activePageId = savedInstanceState != null ? savedInstanceState.getString("dynamic_link_active_page_id") : null;
            } catch (Throwable e) {
                TryCatchMonitor.reportException(e, "", "", "", 179, "");
                EventReporter.report(this.adModel, "show_ad_fail", this.adModel.getAdType(), "init_view_crash");
                this.finish();
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag is recorded even before the content is ready, so checkContentReady can replay
        // the restart later.
        this.restarted = true;
        if (this.contentReady && this.pageController != null) {
            this.pageController.restart();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A registration left by onSaveInstanceState is handed back to CacheManager when the same
        // instance becomes visible again. The index is then cleared so it is restored only once.
        if (this.metaIndex >= 0) {
            CacheManager.getInstance().restore(this.metaIndex);
            this.metaIndex = -1;
        }
        this.started = true;
        if (this.contentReady && this.pageController != null) {
            this.pageController.start();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attached = true;
        // Refreshes the loader once the window exists. The page gets attached() here only if it is
        // already loaded; otherwise checkContentReady replays the event.
        if (loader != null) {
            loader.refresh();
        }
        if (this.contentReady && this.pageController != null) {
            this.pageController.attached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.focusChanged = true;
        this.hasFocus = hasFocus;
        if (this.contentReady && this.pageController != null) {
            this.pageController.focusChanged(hasFocus);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;
        this.refreshLoader();
        if (this.rootLayout != null) {
            // The inset check is posted so that it runs after the pending layout pass.
            // checkContentReady then loads the page on the first resume, or only forwards resume
            // on later ones.
            this.rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TTDynamicLinkActivity.this.waitForLayout("activity_onResume_after_layout", 0);
                }
            });
        }
        this.checkContentReady();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the size rules for the new configuration when the activity handles the change
        // itself instead of being recreated.
        PageLoader.applyLayout(this, this.rootLayout, this.adModel);
        this.logLayoutState("activity_onConfigurationChanged");
    }

    /**
     * Creates and starts the PageLoader and its callback. refreshLoader and waitForLayout use the
     * callback until the decor view reports insets, after which it is released.
     */
    private void initLoader(AdSlotModel model) {
        this.screenOrientation = PageLoader.countPages(this, model);
        this.loader = new PageLoader(this, model, this.screenOrientation, false, null);
        this.loader.start();
        this.loaderCallback = new PageLoader.LoaderCallback();
    }

    /**
     * Called on each resume. It reapplies the callback with the template id while the callback
     * still exists, then refreshes the loader.
     */
    private void refreshLoader() {
        if (this.adModel != null && this.loaderCallback != null) {
            this.loaderCallback.apply(this, this.screenOrientation, this.adModel.getTemplateId());
        }
        if (this.loader != null) {
            this.loader.refresh();
        }
    }

    // Retries up to three layout passes until the decor view has received its insets.
    private void waitForLayout(final String tag, final int attempt) {
        // A null callback means insets were already seen or resources were released, so there is
        // nothing left to wait for.
        if (this.loaderCallback == null) {
            return;
        }
        if (this.getWindow() == null) {
            return;
        }
        View decor = this.getWindow().getDecorView();
        if (decor == null) {
            return;
        }
        // All-zero padding means insets have not arrived yet. Starting from 0, attempts 0, 1 and 2
        // each post another try, and attempt 3 returns. The callback then stays in place until
        // releaseResources frees it.
        if (decor.getPaddingLeft() == 0 && decor.getPaddingTop() == 0 && decor.getPaddingRight() == 0 && decor.getPaddingBottom() == 0) {
            if (attempt >= 3) {
                return;
            }
            if (this.rootLayout != null) {
                this.rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        TTDynamicLinkActivity.this.waitForLayout(tag, attempt + 1);
                    }
                });
                return;
            }
        } else {
            // Once any inset is present the callback has done its job. It is released and cleared,
            // so later calls return early.
            this.loaderCallback.release(this);
            this.loaderCallback = null;
            describePadding(decor);
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared and the page is paused before super is called, mirroring onResume in
        // reverse order.
        this.resumed = false;

        if (this.contentReady && this.pageController != null) {
            this.pageController.pause();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        this.started = false;
        if (this.contentReady && this.pageController != null) {
            this.pageController.stop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the saved-state bookkeeping for this listener key, then releases the page, loader
        // and caches before super runs.
        ActivityStateUtils.clear(this, this.listenerKey);
        this.releaseResources();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        this.handleBackPress();
    }

    private void handleBackPress() {
        this.hasBackIntercept();
        // Back is forwarded to the page only when the reward rule stored for this model's id
        // equals 1. Otherwise this override does nothing, since it never calls
        // super.onBackPressed.
        if (hasBackIntercept() && this.pageController != null) {
            this.pageController.backPressed();
        }
    }

    private boolean hasBackIntercept() {
        if (this.adModel == null) {
            return false;
        }
        // A missing model never intercepts back.
        return SdkRuntime.getRewardRuleStore().getRewardRule(String.valueOf(this.adModel.getModelId())) == 1;
    }

    @Override
    protected boolean handlesBackInternally() {
        return true;
    }

    @Override
    public ViewGroup getAdContainer() {
        return this.contentContainer;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setProgress(final float progress) {
        // A call from a background thread is reposted through rootLayout and re-enters this method
        // on the main thread.
        if (this.rootLayout != null && Looper.myLooper() != Looper.getMainLooper()) {
            this.rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TTDynamicLinkActivity.this.setProgress(progress);
                }
            });
            return;
        }
        if (this.progressBar != null) {
            // Progress is clamped to 0..1. For example, 1.4 shows as 1.0, and -0.2 becomes 0,
            // which hides the bar. Visibility 4 is INVISIBLE and 0 is VISIBLE.
            float clamped = Math.max(0.0F, Math.min(1.0F, progress));
            this.progressBar.setProgress(clamped);
            if (clamped <= 0.0F) {
                this.progressBar.setVisibility(4);
            } else if (this.progressBar.getVisibility() != 0) {
                this.progressBar.setVisibility(0);
            }
        }
    }

    @Override
    public boolean canShowAd() {
        // True only while there is a model, the activity is not finishing, and showAd has not yet
        // started a dispatch.
        boolean ready = this.adModel != null && !this.isFinishing() && !this.showStarted.get();
        this.isFinishing();
        this.showStarted.get();
        describeAd(this.adModel);
        return ready;
    }

    @Override
    public void showAd(EventType eventType, Object ad) {
        Objects.toString(eventType);
        Objects.toString(ad);
        describeAd(this.adModel);
        // Turns reporting off for the main model and every non-null sub-model, even when a
        // dispatch has already started.
        if (this.adModel != null) {
            this.adModel.setReportable(false);

            for(AdSlotModel subBean : this.adModel.getSubModels()) {
                if (subBean != null) {
                    subBean.setReportable(false);
                }
            }
        }

        // Only the first call dispatches. onShown finishes through finishFromCallback without
        // firing close, while onFailed goes through onAdFinish, which fires close before
        // finishing.
        if (!this.showStarted.compareAndSet(false, true)) {
            Objects.toString(eventType);
        } else {
            ShowDispatcher.dispatch(this, this.adModel, this.listenerKey, this.videoCached, this.orientationAngle, this.startShowTime, eventType, ad, new ShowDispatcher.Callback() {
                @Override
                public void onShown() {
                    TTDynamicLinkActivity.this.finishFromCallback();
                }

                @Override
                public void onFailed(Throwable t) {
                    TTDynamicLinkActivity.this.onAdFinish();
                }
            });
        }
    }

    @Override
    public void onAdFinish() {
        // Close fires before finish, so when releaseResources later calls closeAd, closeHandled is
        // already set and the listener is called only once.
        this.closeAd();
        this.finish();
    }

    @Override
    public void onAdAction(ActionMessage message) {
        // Null messages, empty actions and unknown action names are ignored. The four known
        // actions map to show, click, close and reward handling.
        if (message != null && !TextUtils.isEmpty(message.getAction())) {
            String action = message.getAction();
            Objects.toString(message.getArgs());
            if ("ad_show".equals(action)) {
                this.markShown();
            } else if ("ad_click".equals(action)) {
                this.notifyAdClicked();
            } else if ("ad_close".equals(action)) {
                this.closeAd();
            } else if ("reward_verify".equals(action)) {
                this.handleRewardAction(message);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(this.listenerKey)) {
            outState.putString("single_process_listener_key", this.listenerKey);
        }
        if (this.adModel != null) {
            // Registers the model with CacheManager and saves the index. onStart hands the
            // registration back if this same instance continues.
            this.metaIndex = CacheManager.getInstance().register(this.adModel);
            outState.putInt("meta_index", this.metaIndex);
        }

        if (this.pageController != null) {
            // Saves the page currently shown, so onCreate of the recreated activity can pass it to
            // loadPage.
            outState.putString("dynamic_link_active_page_id", this.pageController.getActivePageId());
        }

        // These values let restoreIntentState rebuild the same timing and video state from the
        // bundle.
        outState.putLong("start_show_time", this.startShowTime);
        outState.putBoolean("video_is_cached", this.videoCached);
        outState.putInt("orientation_angle", this.orientationAngle);
    }

    @Override
    protected void onBackInvoked() {
        this.handleBackPress();
    }

    private void restoreIntentState(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        // A non-positive saved start time falls back to the intent extra, and a missing extra
        // falls back to the current elapsedRealtime. With neither a saved state nor an intent, the
        // start time stays 0.
        this.startShowTime = 0L;
        if (savedInstanceState != null) {
            this.listenerKey = savedInstanceState.getString("single_process_listener_key");
            this.startShowTime = savedInstanceState.getLong("start_show_time", 0L);
            // Saved values take priority. The intent values are used only as defaults when a key
            // is absent from the bundle.
            this.videoCached = savedInstanceState.getBoolean("video_is_cached", RewardIntentHelper.isVideoCached(intent));
            this.orientationAngle = savedInstanceState.getInt("orientation_angle", RewardIntentHelper.getOrientationAngle(intent));
            if (this.startShowTime <= 0L && intent != null) {
                this.startShowTime = intent.getLongExtra("start_show_time", SystemClock.elapsedRealtime());
            }
        } else if (intent != null) {
            this.listenerKey = intent.getStringExtra("single_process_listener_key");
            this.startShowTime = intent.getLongExtra("start_show_time", SystemClock.elapsedRealtime());
            this.videoCached = RewardIntentHelper.isVideoCached(intent);
            this.orientationAngle = RewardIntentHelper.getOrientationAngle(intent);
        }
        // Listeners are looked up by key. An empty key leaves both null, so show, click, close and
        // reward take their fallback paths.
        this.adListener = this.loadAdListener(this.listenerKey);
        this.videoListener = this.loadVideoListener(this.listenerKey);
    }

    private AdListener loadAdListener(String memCacheKey) {
        // An empty key returns null without querying the cache.
        if (TextUtils.isEmpty(memCacheKey)) {
            return null;
        }
        return (AdListener) CacheManager.getInstance().get(memCacheKey, AdListener.class);
    }

    private VideoListener loadVideoListener(String memCacheKey) {
        if (TextUtils.isEmpty(memCacheKey)) {
            return null;
        }
        return (VideoListener) CacheManager.getInstance().get(memCacheKey, VideoListener.class);
    }

    private RuntimeBundle createPage(AdSlotModel model, Bundle savedInstanceState) {
        RuntimeBundleBuilder builder = new RuntimeBundleBuilder();
        builder.setContext(this);
        builder.setAdModel(model);
        builder.setRegistry(this.buildActionChain(savedInstanceState));
        PerformanceStats stats = null;
        // Auto retry on the top bar is enabled only when recreating with stats cached under this
        // key, which releaseResources stores during a configuration change.
        builder.setTopBar(this.createTopBar(savedInstanceState != null && !TextUtils.isEmpty(this.listenerKey) && rendererCache.containsKey(this.listenerKey)));
        CountdownController.CountdownSnapshot snapshot = null;
        // On recreation, the stats and countdown snapshot parked by releaseResources are handed to
        // the builder.
        if (savedInstanceState != null && !TextUtils.isEmpty(this.listenerKey)) {
            stats = (PerformanceStats)rendererCache.get(this.listenerKey);
            snapshot = (CountdownController.CountdownSnapshot)rendererStateCache.get(this.listenerKey);
            builder.setStats(stats);
            builder.setSnapshot(snapshot);
        }

        RuntimeBundle runtime = (new DynamicLinkRuntimeFactory()).create(builder);
        if (runtime != null && !TextUtils.isEmpty(this.listenerKey)) {
            // Entries are removed only when a runtime was created, and only if they still map to
            // the same objects. The two-argument remove keeps any newer entry stored in between.
            if (stats != null) {
                rendererCache.remove(this.listenerKey, stats);
            }

            if (snapshot != null) {
                rendererStateCache.remove(this.listenerKey, snapshot);
            }
        }

        return runtime;
    }

    // On the first call, replays the lifecycle events the page missed before it was loaded.
    private void checkContentReady() {
        if (this.pageController != null) {
            // Runs on every resume. Layout is reapplied each time, but loadPage happens only on
            // the first call.
            PageLoader.applyLayout(this, this.rootLayout, this.adModel);
            this.logLayoutState(this.contentReady ? "content_root_geometry_ready_again" : "content_root_geometry_ready");
            if (!this.contentReady) {
                this.contentReady = true;
                describeAd(this.adModel);
                // The page loads the saved page id, or null on a fresh start, before any lifecycle
                // event is replayed.
                this.pageController.loadPage(this.activePageId);
                if (!this.isFinishing()) {
                    // Events are replayed in the order attach, restart, start, resume, then focus.
                    // Nothing is replayed if the activity is already finishing.
                    if (this.attached) {
                        this.pageController.attached();
                    }

                    if (this.restarted) {
                        this.pageController.restart();
                    }

                    if (this.started) {
                        this.pageController.start();
                    }

                    if (this.resumed) {
                        this.pageController.resume();
                    }

                    if (this.focusChanged) {
                        this.pageController.focusChanged(this.hasFocus);
                    }
                }
            } else if (this.pageController != null && this.resumed) {
                this.pageController.resume();
            }
        }
    }

    private void initViews() {
        // Layers from bottom to top: the full-screen contentContainer, the progress bar at the
        // bottom (gravity 80 is BOTTOM), and overlayContainer at content height at the top
        // (gravity 48 is TOP). -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        this.rootLayout = new FrameLayout(this);
        this.contentContainer = new FrameLayout(this);
        this.overlayContainer = new FrameLayout(this);
        this.rootLayout.addView(this.contentContainer, new LayoutParams(-1, -1));
        this.progressBar = new ProgressView(this);
        this.progressBar.setVisibility(4);
        LayoutParams progressParams = new LayoutParams(-1, DisplayUtils.dpToPx(this, 2.0F));
        progressParams.gravity = 80;
        this.rootLayout.addView(this.progressBar, progressParams);
        LayoutParams topBarParams = new LayoutParams(-1, -2);
        topBarParams.gravity = 48;
        this.rootLayout.addView(this.overlayContainer, topBarParams);
        // Keeps the overlay last in rootLayout's child order, so it draws above the other layers.
        this.overlayContainer.bringToFront();
        this.setContentView(this.rootLayout);
        this.logLayoutState("init_root_layers_after_set_content_view");
    }

    private void applyBrandBar() {
        if (this.rootLayout != null && this.adModel != null) {
            // Needs both the root view and the model, so it runs after initViews and after the
            // model is parsed in onCreate.
            String brandText = BrandBarHelper.buildBrandText(this.adModel.getRequestId());
            TextUtils.isEmpty(brandText);
            describeAd(this.adModel);
            BrandBarHelper.attach(this, this.rootLayout, brandText);
        }
    }

    private static String describePadding(View view) {
        // Formats padding as left,top,right,bottom, for example "0,63,0,0". A null view yields
        // "null".
        return view == null ? "null" : view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom();
    }

    private void logLayoutState(String stage) {
        if (this.getWindow() != null) {
            View decorView = this.getWindow().getDecorView();
            Configuration configuration = this.getResources() == null ? null : this.getResources().getConfiguration();
            // Ad size is computed only in small-screen mode. Otherwise adSize stays null and is
            // not described.
            float[] adSize = ScreenChecker.isSmallScreenMode(this) ? PageLoader.computeSize(this, this.screenOrientation, false) : null;
            int smallestWidthDp = configuration == null ? 0 : configuration.smallestScreenWidthDp;
            int orientation = configuration == null ? 0 : configuration.orientation;
            this.describeView(decorView);
            describePadding(decorView);
            this.describeView(this.rootLayout);
            this.describeLayoutParams(this.rootLayout);
            this.describeView(this.contentContainer);
            this.describeLayoutParams(this.contentContainer);
            if (adSize != null) {
                new StringBuilder().append(adSize[0]).append("x").append(adSize[1]);
            }

        }
    }

    private String describeView(View view) {
        // The format is Class[left,top-right,bottom](widthxheight,measured=wxh), for example
        // FrameLayout[0,0-1080,2340](1080x2340,measured=1080x2340).
        return view == null ? "null" : view.getClass().getSimpleName() + "[" + view.getLeft() + "," + view.getTop() + "-" + view.getRight() + "," + view.getBottom() + "](" + view.getWidth() + "x" + view.getHeight() + ",measured=" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + ")";
    }

    private String describeLayoutParams(View view) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Gravity is appended only for FrameLayout params. For example, overlayContainer
            // yields "-1x-2,gravity=48".
            String gravity = lp instanceof LayoutParams ? ",gravity=" + ((LayoutParams)lp).gravity : "";
            return lp.width + "x" + lp.height + gravity;
        } else {
            return "null";
        }
    }

    private CallbackRegistry buildActionChain(Bundle savedInstanceState) {
        // Builds the registry that the page runtime calls back into. A single AdEventTracker is
        // shared between the StateRestorer and the registry, and two separate PlaceholderProvider
        // instances fill the view-provider and render-state slots.
        CallbackRegistry registry = new CallbackRegistry();
        AdEventTracker tracker = new AdEventTracker(this.adModel);
        registry.register(new StateRestorer(this, this.getIntent(), savedInstanceState, tracker));
        registry.register(tracker);
        registry.register(new IntentHandler(this, this.getIntent(), this.adModel));
        // The casts choose the register overload, because PlaceholderProvider implements several
        // of the registrable interfaces.
        registry.register((ViewProvider) new PlaceholderProvider());
        registry.registerAction(new ActionHandler());
        registry.register((RenderStateListener) new PlaceholderProvider());
        registry.registerRequest(new RequestHandler());
        registry.register(new AdEventListener());
        return registry;
    }

    private TopBarView createTopBar(boolean autoRetry) {
        // A prerendered source for this model, if there is one, is discarded from the registry,
        // then prepared and cancelled before being passed to the controller.
        PrerenderRegistry.PrerenderSource source = PrerenderRegistry.get().get(this.adModel);
        if (source != null) {
            PrerenderRegistry.get().discard(this.adModel);
            source.prepare();
            source.cancel();
            describeAd(this.adModel);
        } else {
            describeAd(this.adModel);
        }

        // A missing model is treated as a single ad at position 0.
        boolean onlyOne = this.adModel == null || this.adModel.isSingleAd();
        int position = this.adModel != null ? this.adModel.getPosition() : 0;
        this.topBar = new TopBarController(this, this.overlayContainer, this.adModel, source, onlyOne, position);
        this.topBar.setRetryEnabled(autoRetry);
        // Each top bar render error has its listeners cleared and is recycled, then reported as
        // TOPBAR_RENDER_FAILED through ErrorReporter.
        this.topBar.setErrorListener(new TopBarController.ErrorListener() {
            @Override
            public void onError(RenderError error) {
                error.clearListeners();
                error.recycle();
                TTDynamicLinkActivity.describeAd(TTDynamicLinkActivity.this.adModel);
                new ErrorReporter(TTDynamicLinkActivity.this).report(EventType.TOPBAR_RENDER_FAILED, error);
            }
        });
        return this.topBar;
    }

    private void releaseResources() {
        if (this.destroyed.compareAndSet(false, true)) {
            this.isFinishing();
            this.isChangingConfigurations();
            describeAd(this.adModel);
            // During a configuration change, the page state is parked in the static maps under the
            // listener key and the page is destroyed with isFinishing false. Otherwise the page is
            // destroyed as finishing.
            boolean changingConfigurations = this.isChangingConfigurations();
            if (this.pageController != null) {
                boolean isFinishing = !changingConfigurations;
                if (changingConfigurations && !TextUtils.isEmpty(this.listenerKey)) {
                    rendererCache.put(this.listenerKey, this.pageController.getPerformanceStats());
                    rendererStateCache.put(this.listenerKey, this.pageController.getCountdownSnapshot());
                }

                this.pageController.destroy(isFinishing);
                this.pageController = null;
            }

            if (this.loaderCallback != null) {
                this.loaderCallback.release(this);
                this.loaderCallback = null;
            }

            PrerenderRegistry.get().release(this.adModel);
            this.loader = null;
            // If the activity finishes by any route other than the onShown callback, close is
            // fired here. closeHandled keeps it from firing twice after onAdFinish.
            if (this.isFinishing() && !this.finishRequested) {
                this.closeAd();
            }

            if (!TextUtils.isEmpty(this.listenerKey)) {
                // The CacheManager release is skipped when onShown requested the finish.
                if (!this.finishRequested) {
                    CacheManager.getInstance().release(this.listenerKey, this.isFinishing(), this.isChangingConfigurations());
                }

                // Outside a configuration change, both entries for the key are removed. During
                // one, they stay for createPage in the recreated activity.
                if (!changingConfigurations) {
                    rendererCache.remove(this.listenerKey);
                    rendererStateCache.remove(this.listenerKey);
                }
            }

            CacheUtils.clearCache();
            // Unregisters the view entry keyed by this instance's identity hash code.
            ViewRegistry.getInstance().unregister(String.valueOf(this.hashCode()));
        }
    }

    private void finishFromCallback() {
        describeAd(this.adModel);
        // Sets finishRequested so that releaseResources, which runs later from onDestroy, skips
        // the close callback and the CacheManager release.
        this.finishRequested = true;
        this.finish();
    }

    private static String describeAd(AdSlotModel adModel) {
        // Summarises the model's ids and show flags for diagnostics. A null model yields "null".
        return adModel == null ? "null" : "{reqId=" + adModel.getRequestId() + ", adId=" + adModel.getAdId() + ", creativeId=" + adModel.getCreativeId() + ", slotType=" + adModel.getSlotType() + ", oneSlotMultiple=" + adModel.getOneSlotMultiple() + ", conversionLink=" + adModel.getConversionLink() + ", hasReportShow=" + adModel.hasReportedShow() + ", hasShowCallback=" + adModel.hasShowCallback() + "}";
    }

    private void markShown() {
        // The atomic flag stops repeats in this instance, and the model's show-callback flag stops
        // repeats across instances, for example after recreation with a model that already fired
        // onShow. Each listener that is present then receives onShow.
        if (this.showHandled.compareAndSet(false, true)) {
            if (this.adModel != null) {
                if (this.adModel.hasShowCallback()) {
                    return;
                }

                this.adModel.markShowCallback(true);
            }

            if (this.adListener != null) {
                this.adListener.onShow();
            }

            if (this.videoListener != null) {
                this.videoListener.onShow();
            }
        }

    }

    private void notifyAdClicked() {
        // Unlike close, the click goes to both listeners and is not deduplicated, so every
        // ad_click message triggers it.
        if (this.adListener != null) {
            this.adListener.onAdClicked();
        }

        if (this.videoListener != null) {
            this.videoListener.onAdClicked();
        }

    }

    private void closeAd() {
        // When the config store asks to keep the ad across configuration changes, this does
        // nothing while the activity is changing configurations. Otherwise it runs once.
        if ((!ConfigStore.shouldKeepOnConfigChange() || !this.isChangingConfigurations()) && this.closeHandled.compareAndSet(false, true)) {
            long showDurationMs = 0L;
            // Show duration is added only if the show was not already reported and a start time
            // was recorded. For example, starting at 10,000 ms and closing at 25,500 ms adds
            // 15,500 ms.
            if (this.adModel != null && !this.adModel.hasReportedShow()) {
                long showStartTime = this.adModel.getShowStartTime();
                if (showStartTime > 0L) {
                    showDurationMs = SystemClock.elapsedRealtime() - showStartTime;
                }

                if (showDurationMs > 0L) {
                    this.adModel.addShowDuration(showDurationMs);
                }
            }

            // Close goes to the ad listener, or else to the video listener. With neither listener,
            // it goes straight to the event report with value 0.
            if (this.adListener != null) {
                this.adListener.onClose();
            } else if (this.videoListener != null) {
                this.videoListener.onClose();
            } else {
                EventReporter.report(this.adModel, "close", 0);
            }

        }
    }

    private void handleRewardAction(ActionMessage message) {
        if (message != null) {
            JSONObject args = message.getArgs();
            JSONObject actionArgs = args == null ? null : args.optJSONObject("actionArgs");
            // rewardReason is read before the once-only check, so both reporting paths can use it.
            int rewardReason = this.readInt(args, actionArgs, "rewardReason", 0);
            // A second reward message, or one arriving after a restored reward, is ignored.
            if (!this.rewardHandled.compareAndSet(false, true)) {
                Objects.toString(message.getArgs());
            } else if (this.adListener == null) {
                Objects.toString(message.getArgs());
                if (this.adModel != null) {
                    this.adModel.setRewardVerified(true);
                    RewardReporter.report(this.adModel, false, rewardReason);
                }

            } else {
                Objects.toString(message.getArgs());
                // Defaults when a key is missing: verify true, amount 0, empty name, error code 0
                // and empty message.
                boolean rewardVerify = this.readBoolean(args, actionArgs, "rewardVerify", true);
                int rewardAmount = this.readInt(args, actionArgs, "rewardAmount", 0);
                String rewardName = this.readString(args, actionArgs, "rewardName", "");
                int errCode = this.readInt(args, actionArgs, "errorCode", 0);
                String errMsg = this.readString(args, actionArgs, "errorMsg", "");
                // The listener is called on the main thread. The model is marked verified before
                // the callback, and the report follows it.
                SdkCore.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (TTDynamicLinkActivity.this.adModel != null) {
                            TTDynamicLinkActivity.this.adModel.setRewardVerified(true);
                        }

                        TTDynamicLinkActivity.this.adListener.onReward(rewardVerify, rewardAmount, rewardName, errCode, errMsg);
                        if (TTDynamicLinkActivity.this.adModel != null) {
                            RewardReporter.report(TTDynamicLinkActivity.this.adModel, rewardVerify, rewardReason);
                        }

                    }
                });
            }
        }
    }

    // Values are looked up at the top level first, then in the nested "actionArgs" object.
    private boolean readBoolean(JSONObject args, JSONObject actionArgs, String key, boolean defaultValue) {
        // A key present at the top level wins even if its value is not a boolean. In that case
        // optBoolean returns the default and actionArgs is not consulted.
        if (args != null && args.has(key)) {
            return args.optBoolean(key, defaultValue);
        } else {
            return actionArgs == null ? defaultValue : actionArgs.optBoolean(key, defaultValue);
        }
    }

    private int readInt(JSONObject args, JSONObject actionArgs, String key, int defaultValue) {
        // For example, {"actionArgs":{"rewardAmount":10}} yields 10.
        // {"rewardAmount":"5","actionArgs":{"rewardAmount":10}} yields 5, because optInt converts
        // the top-level string.
        if (args != null && args.has(key)) {
            return args.optInt(key, defaultValue);
        } else {
            return actionArgs == null ? defaultValue : actionArgs.optInt(key, defaultValue);
        }
    }

    private String readString(JSONObject args, JSONObject actionArgs, String key, String defaultValue) {
        // optString turns a non-string value into its text, so a top-level 7 becomes "7".
        if (args != null && args.has(key)) {
            return args.optString(key, defaultValue);
        } else {
            return actionArgs == null ? defaultValue : actionArgs.optString(key, defaultValue);
        }
    }

    /**
     * Receives the page's resource requests. Only requests of type "ad" lead to media preloading;
     * endcard-direct landing pages and other types get no further action here.
     */
    private static final class AdEventListener implements AdEventSink {
        /**
         * Request ids whose media was already sent to preload. onRelease removes an id, so a later
         * request with that id preloads again.
         */
        private final Set<String> handledIds;

        private AdEventListener() {
            this.handledIds = new HashSet();
        }

        @Override
        public void onRequest(AdRequest request) {
            if (request == null) {
                return;
            }
            if ("ad".equals(request.getType())) {
                this.trackAdMaterial(request);
            } else if (this.isEndcardDirect(request)) {
                request.getRequestId();
                request.getType();
            } else {
                request.getRequestId();
                request.getType();
            }

        }

        @Override
        public void onRelease(String requestId) {
            this.handledIds.remove(requestId);
        }

        // Preloads the media of each ad request once per request id.
        private void trackAdMaterial(AdRequest request) {
            String requestId = request.getRequestId();
            // Requests without an id are skipped, since the id is the deduplication key.
            if (TextUtils.isEmpty(requestId)) {
                return;
            }
            if (this.handledIds.contains(requestId)) {
                this.handledIds.contains(requestId);
                return;
            }

            AdSlotModel slot = request.getSlot();
            // The id is recorded only when there is material to preload. A request that arrives
            // without material can therefore be handled if the same id comes again with material.
            if (slot != null && slot.getMaterial() != null) {
                this.handledIds.add(requestId);
                // The options carry the slot itself and its slot meta alongside the converted
                // media settings. The preload result callbacks take no action.
                MediaOptions options = AdSlotModel.toMediaOptions(slot);
                options.put("material_meta", slot);
                options.put("ad_slot", slot.getSlotMeta());
                request.getType();
                System.identityHashCode(slot);
                MediaPreloader.preload(options, new MediaCallback() {
                    @Override
                    public void onLoaded(MediaOptions options, int type) {
                    }

                    @Override
                    public void onFailed(MediaOptions options, int type, String message) {
                    }
                });
            } else {
                if (slot != null) {
                    slot.getMaterial();
                }

            }
        }

        private boolean isEndcardDirect(AdRequest request) {
            String type = request == null ? null : request.getType();
            // True only for landingpage requests whose slot resolves to the ENDCARD_DIRECT session
            // type.
            return "landingpage".equals(type) && AdSessionResolver.resolveType(request.getSlot()) == AdSessionInfo.Type.ENDCARD_DIRECT;
        }
    }

    /**
     * Minimal page-side implementation. createView makes an empty FrameLayout in the host's
     * context, getView returns it, and reset drops both the view and the stored callback. Render
     * events are accepted and ignored.
     */
    private static final class PlaceholderProvider implements ViewFactory, RenderStateListener, EndcardListener, EventListener, ViewProvider {
        private View placeholderView;
        private EventCallback pageHolder;

        @Override
        public void createView(AdViewContext context, AdRequest request) {
            // No view is created if the context, host or host context is missing, which leaves
            // getView returning null.
            if (context != null && context.getHost() != null && context.getHost().getContext() != null) {
                this.placeholderView = new FrameLayout(context.getHost().getContext());
            }
        }

        @Override
        public void reset() {
            this.placeholderView = null;
            this.pageHolder = null;
        }

        @Override
        public void setCallback(EventCallback pageHolder) {
            this.pageHolder = pageHolder;
        }

        @Override
        public View getView() {
            return this.placeholderView;
        }

        @Override
        public void onRenderState(RenderState state) {
        }

        @Override
        public void onRenderError(RenderErrorEvent e) {
        }

        @Override
        public void onRenderFinish(RenderFinishEvent e) {
        }

        @Override
        public void onRenderFinished(RenderFinishEvent e) {
        }
    }
}
