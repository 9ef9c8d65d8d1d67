/*
 * Runs a set of one-second countdowns for the active page and two event-driven state machines, one
 * for playable pages and one for landing pages. A caller binds a spec page with applySpecPage,
 * feeds page callbacks through the on* methods, and optionally starts a local timer or an endcard
 * close delay. A single TickRunnable posted on the main looper calls onTick once a second and
 * re-posts itself while canTick holds. Each tick decrements the counters, moves both state
 * machines forward and publishes an EndcardConfig to the StateListener. Events that target a page
 * other than the active RenderState page are dropped and reported as drop_late_event. Snapshots
 * save this state and restore it onto the same spec page id.
 */
package com.bytedance.sdk.openadsdk.component.dynamiclink;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.crashmonitor.TryCatchMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no locks. Tick callbacks run on the main looper, so every field is shared with whatever
 * thread calls the public methods.
 */
public final class LoadThrottle {

    /**
     * releasePauseReasons clears these six keys as a group. setPauseReason accepts any non-null
     * string, so a reason outside this list can only be removed by setPauseReason itself.
     */
    private static final String PAUSE_REASON_DIALOG = "dialog";
    private static final String PAUSE_REASON_PLAYABLE_POPUP = "playable_popup";
    private static final String PAUSE_REASON_PLAYABLE_POPUP_REQUEST = "playable_popup_request";
    private static final String PAUSE_REASON_LANDINGPAGE_POPUP = "landingpage_popup";
    private static final String PAUSE_REASON_PAGE_PAUSE_ON_ENTER = "page_pause_on_enter";
    private static final String PAUSE_REASON_VIDEO_PLAYER = "video_player";

    /**
     * These labels are written into PlayableCountdown.status. They reach only describeState and
     * event payloads, and no gating condition in this class reads them back.
     */
    private static final String PLAYABLE_STATUS_WAITING = "waiting_loading_complete";
    private static final String PLAYABLE_STATUS_COUNTDOWN_RUNNING = "countdown_running";
    private static final String PLAYABLE_STATUS_INTERACTED_MAX_SHOW_RUNNING =
            "interacted_max_show_running";
    private static final String PLAYABLE_STATUS_WAIT_TIPS_SHOWN = "wait_tips_shown";
    private static final String PLAYABLE_STATUS_INTERACTED_WAIT_TIPS_SHOWN =
            "interacted_wait_tips_shown";
    private static final String PLAYABLE_STATUS_NEXT_AD_TIPS_SHOWN = "next_ad_tips_shown";
    private static final String PLAYABLE_STATUS_POPUP_COUNTDOWN_RUNNING =
            "popup_countdown_running";
    private static final String PLAYABLE_STATUS_POPUP_NEXT_AD_TIPS_SHOWN =
            "popup_next_ad_tips_shown";
    private static final String PLAYABLE_STATUS_AUTO_NEXT_REQUESTED = "auto_next_requested";
    private static final String PLAYABLE_STATUS_STAY_CURRENT = "stay_current";
    private static final String PLAYABLE_STATUS_POPUP_PAUSED = "popup_paused";
    private static final String PLAYABLE_STATUS_POPUP_INTERACTED = "popup_interacted";
    private static final String PLAYABLE_STATUS_FINISHED = "finished";
    private static final String PLAYABLE_STATUS_LEGACY_DISABLED = "legacy_countdown_disabled";
    private static final String PLAYABLE_STATUS_POPUP_NEXT_AD_DISABLED = "popup_next_ad_disabled";
    /**
     * These labels are written into LandingCountdown.status. The four no_pending values are passed
     * to finishLandingIfIdle, which stores them as the result of a finished landing state.
     */
    private static final String LANDING_STATUS_WAITING_LOADING = "waiting_loading_hidden";
    private static final String LANDING_STATUS_COUNTDOWN_RUNNING = "countdown_running";
    private static final String LANDING_STATUS_INTERACTED = "interacted";
    private static final String LANDING_STATUS_POPUP_REQUEST = "popup_show_request";
    private static final String LANDING_STATUS_POPUP_VISIBLE = "popup_visible";
    private static final String LANDING_STATUS_POPUP_HIDDEN = "popup_hidden";
    private static final String LANDING_STATUS_POPUP_SHOW_FAIL = "popup_show_fail";
    private static final String LANDING_STATUS_NEXT_AD_TIPS_VISIBLE = "next_ad_tips_visible";
    private static final String LANDING_STATUS_STAY_CURRENT = "stay_current";
    private static final String LANDING_STATUS_REQUEST_SKIP_NEXT = "request_skip_next";
    private static final String LANDING_STATUS_FINISHED_NO_PENDING_INTERACTION =
            "no_pending_landing_work_after_interaction";
    private static final String LANDING_STATUS_FINISHED_NO_PENDING_POPUP_FAIL =
            "no_pending_landing_work_after_popup_fail";
    private static final String LANDING_STATUS_FINISHED_NO_PENDING_POPUP_DISMISS =
            "no_pending_landing_work_after_popup_dismiss";
    private static final String LANDING_STATUS_FINISHED_NO_PENDING_SKIP_NEXT =
            "no_pending_landing_work_after_skip_next";

    /**
     * The page currently shown. Incoming events, the local timer, the endcard delay and both state
     * machines are matched against its id through isActivePage, and getPageId is read again on
     * every check.
     */
    private final RenderState activePage;
    private FinishListener finishListener;
    private EventReporter eventReporter;
    private StateListener stateListener;

    /**
     * A value of -1 means no flow cap is set. Once setFlowTotalSeconds stores a value of 0 or
     * more, applySpecPage caps the flow and spec seconds with it and uses it as totalSeconds.
     */
    private int flowTotalSeconds = -1;
    /**
     * totalSeconds is only the denominator for progress in buildState. remainSeconds is the global
     * countdown that onTick decrements.
     */
    private int totalSeconds;
    private int remainSeconds;
    /**
     * This is the part of the flow time that lies beyond the spec page's own countdown.
     * onPageEnded cuts remainSeconds down to this value.
     */
    private int flowExtraSeconds;
    /**
     * The first applySpecPage call seeds remainSeconds and sets this flag. Later calls can only
     * shrink remainSeconds. destroy and restoreSnapshot are the only places that set it back.
     */
    private boolean flowStarted;
    private SpecPage specPage;
    /**
     * The local timer counts down only while its page id matches the active page. When it reaches
     * zero, onTick passes that id to the FinishListener.
     */
    private String localTimerPageId;
    private int localTimerRemainSeconds;
    private String endcardPageId;
    /**
     * The endcard close delay is the only counter that keeps ticking while pause reasons are set,
     * because canTick checks it before it checks the pauses.
     */
    private int endcardCloseDelayTotalSeconds;
    private int endcardCloseDelayRemainSeconds;
    private boolean endcardCloseDelayDone;
    private PlayableCountdown playableCountdown;
    private LandingCountdown landingCountdown;
    /**
     * Any entry in this set stops the global, local, playable and landing counters. Removing the
     * last entry lets scheduleTick post the tick again.
     */
    private final Set<String> pauseReasons = new HashSet<>();
    private Handler mainHandler;
    private Runnable tickTask;
    /**
     * This flag is true while a TickRunnable is posted. It stops startTick from posting a second
     * one, and runTick clears it before each run.
     */
    private boolean tickScheduled;
    /**
     * Counts consecutive exceptions thrown by onTick, whatever their source. A successful tick
     * resets it, and so do a switch to a different spec page id and destroy.
     */
    private int playableExceptionCount;
    /**
     * Set after three failed ticks in a row. While remainSeconds is still above zero, buildState
     * then hides the countdown and forces skip and close on.
     */
    private boolean tickBroken;

    public LoadThrottle(RenderState renderState) {
        activePage = renderState;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setEventReporter(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    /**
     * 切换到当前页时调用：绑定倒计时页面配置，并按既定语义恢复全局倒计时。
     */
    public void applySpecPage(SpecPage specPage, int landingPageWaitMlsAd) {
        // The previous spec page id is used to tell a real page switch from a re-apply.
        // Re-applying the same id keeps the error counters, the local timer and the endcard delay.
        final SpecPage previousSpecPage = this.specPage;
        final String previousPageId = previousSpecPage == null ? null : previousSpecPage.getPageId();
        this.specPage = specPage;
        final String currentPageId = specPage != null ? specPage.getPageId() : null;
        if (!sameId(previousPageId, currentPageId)) {
            this.resetPlayableErrors();
            this.clearLocalTimer();
            this.clearEndcardCloseDelay();
        }

        // Both state machines are rebuilt from the spec page on every call, even for the same id,
        // so their elapsed time and interaction flags start over.
        this.updatePlayableCountdown(specPage);
        this.updateLandingCountdown(specPage);
        int specSeconds;
        if (specPage != null && specPage.hasGlobalCountdown()) {
            specSeconds = Math.max(specPage.getCountdownSeconds(), 0);
        } else {
            specSeconds = 0;
        }

        // Example: landingPageWaitMlsAd 8 and a spec countdown of 5 with no cap give flowSeconds
        // 8, specSeconds 5, totalSeconds 8 and flowExtraSeconds 3. With flowTotalSeconds 6 the
        // result is flowSeconds 6, specSeconds 5, totalSeconds 6 and flowExtraSeconds 1.
        int flowSeconds = Math.max(landingPageWaitMlsAd, specSeconds);
        if (this.flowTotalSeconds >= 0) {
            flowSeconds = Math.min(flowSeconds, this.flowTotalSeconds);
            specSeconds = Math.min(specSeconds, this.flowTotalSeconds);
        }

        this.totalSeconds = this.flowTotalSeconds >= 0 ? this.flowTotalSeconds : flowSeconds;
        this.flowExtraSeconds = Math.max(flowSeconds - specSeconds, 0);
        // Only the first application seeds the countdown. Afterwards the min keeps a page switch
        // from extending it: with 4 seconds left and a new flowSeconds of 8, remainSeconds stays
        // 4.
        if (!this.flowStarted) {
            this.remainSeconds = flowSeconds;
            this.flowStarted = true;
        } else {
            this.remainSeconds = Math.min(this.remainSeconds, flowSeconds);
        }

        if (specPage != null) {
            specPage.hasGlobalCountdown();
        }

        if (specPage != null) {
            specPage.hasPlayableCountdown();
        }

        this.describePlayable();
        // State is published before scheduling, so listeners see the new totals even if no tick is
        // needed.
        this.notifyState();
        this.scheduleTick();
    }

    /**
     * A timer starts only for a non-null page id with a positive count, and each tick takes one
     * from the count. Any other input clears the current timer. No state is published here.
     */
    public void startLocalTimer(String landingPageWaitMlsAd, int isVideo) {
        if (landingPageWaitMlsAd != null && isVideo > 0) {
            this.localTimerPageId = landingPageWaitMlsAd;
            this.localTimerRemainSeconds = isVideo;
            this.scheduleTick();
        } else {
            this.clearLocalTimer();
        }
    }

    /**
     * 清理当前页面的局部倒计时。
     */
    public void clearLocalTimer() {
        // Does not notify listeners or stop the tick. canTick simply stops counting the local
        // timer on the next check.
        this.localTimerPageId = null;
        this.localTimerRemainSeconds = 0;
    }

    /**
     * A null page id clears the delay. isVideo of zero or less marks the delay done at once.
     * Otherwise isVideo is divided by 1000 and floored at 1, so 2500 gives 2 and 500 gives 1.
     */
    public void startEndcardCloseDelay(String landingPageWaitMlsAd, int isVideo) {
        if (landingPageWaitMlsAd == null) {
            this.clearEndcardCloseDelay();
        } else {
            this.endcardPageId = landingPageWaitMlsAd;
            if (isVideo <= 0) {
                this.endcardCloseDelayTotalSeconds = 0;
                this.endcardCloseDelayRemainSeconds = 0;
                this.endcardCloseDelayDone = true;
                this.notifyState();
            } else {
                this.endcardCloseDelayTotalSeconds = Math.max(isVideo / 1000, 1);
                this.endcardCloseDelayRemainSeconds = this.endcardCloseDelayTotalSeconds;
                this.endcardCloseDelayDone = false;
                this.notifyState();
                this.scheduleTick();
            }
        }
    }

    /**
     * 清理当前页面的终点延迟关闭倒计时。
     */
    public void clearEndcardCloseDelay() {
        // Listeners are notified only if some field was not already at its default, so clearing an
        // empty delay publishes nothing.
        final boolean changed;
        if (this.endcardPageId == null && this.endcardCloseDelayTotalSeconds == 0
                && this.endcardCloseDelayRemainSeconds == 0 && !this.endcardCloseDelayDone) {
            changed = false;
        } else {
            changed = true;
        }

        this.endcardPageId = null;
        this.endcardCloseDelayTotalSeconds = 0;
        this.endcardCloseDelayRemainSeconds = 0;
        this.endcardCloseDelayDone = false;
        if (changed) {
            this.notifyState();
        }
    }

    /**
     * 更新流程总倒计时；流程未开始时同步初始总时长。
     */
    public void setFlowTotalSeconds(int isVideo) {
        // Negative input is clamped to 0, and a cap of 0 forces both totals to 0 on the next
        // applySpecPage. After the flow has started, only applySpecPage applies the new cap. This
        // method neither notifies nor schedules a tick.
        this.flowTotalSeconds = Math.max(isVideo, 0);
        if (!this.flowStarted) {
            this.totalSeconds = this.flowTotalSeconds;
        }
    }

    /**
     * isVideo true adds the reason and false removes it, and a null reason is ignored. The
     * scheduleTick at the end stops and unposts the tick whenever a reason is present, unless the
     * endcard close delay is running.
     */
    public void setPauseReason(String landingPageWaitMlsAd, boolean isVideo) {
        if (landingPageWaitMlsAd == null) {
            return;
        }
        final boolean contained = this.pauseReasons.contains(landingPageWaitMlsAd);
        final Set<String> reasons = this.pauseReasons;
        if (isVideo) {
            reasons.add(landingPageWaitMlsAd);
        } else {
            reasons.remove(landingPageWaitMlsAd);
        }

        final boolean changed;
        // A reason is counted as changed only if membership actually flipped, so adding a reason
        // that is already present counts as no change.
        if (contained == this.pauseReasons.contains(landingPageWaitMlsAd)) {
            changed = false;
        } else {
            changed = true;
        }

        if (changed || isVideo || !this.pauseReasons.isEmpty()) {
            this.describeState();
        }

        this.notifyState();
        this.scheduleTick();
    }

    /**
     * 释放弹窗、页面进入暂停及视频播放器等暂停原因，避免旧状态继续阻塞倒计时。
     */
    public void releasePauseReasons(String landingPageWaitMlsAd) {
        // Non-short-circuit | makes every remove run. With || the removals after the first
        // successful one would be skipped and those reasons would stay set.
        boolean removed = this.pauseReasons.remove(PAUSE_REASON_DIALOG)
                | this.pauseReasons.remove(PAUSE_REASON_PLAYABLE_POPUP)
                | this.pauseReasons.remove(PAUSE_REASON_PLAYABLE_POPUP_REQUEST)
                | this.pauseReasons.remove(PAUSE_REASON_LANDINGPAGE_POPUP)
                | this.pauseReasons.remove(PAUSE_REASON_PAGE_PAUSE_ON_ENTER)
                | this.pauseReasons.remove(PAUSE_REASON_VIDEO_PLAYER);
        // Only a real removal publishes state and schedules a tick. Reasons that are not in this
        // list stay set.
        if (removed) {
            this.describeState();
            this.notifyState();
            this.scheduleTick();
        }

    }

    /**
     * Playable loadingComplete 回调入口。
     * 只记录 loadingComplete，状态机是否启动统一由 advancePlayableState 处理。
     */
    public void onPlayableLoadingComplete(String landingPageWaitMlsAd, Map<String, Object> payload) {
        // This callback only records the flag. It does not start the machine, schedule a tick or
        // publish state.
        PlayableCountdown playable = this.findPlayableCountdown(landingPageWaitMlsAd, "playable_loading_complete");
        if (playable != null) {
            playable.loadingComplete = true;
            this.branchName(playable);
            final String status = playable.status;

        }
    }

    /**
     * Playable loadingHidden 回调入口。
     * 推进状态机；弹窗分支已交互时尝试下发下一条广告提示。
     */
    public void onPlayableLoadingHidden(String pageId, Map<String, Object> payload) {
        PlayableCountdown playable = this.findPlayableCountdown(pageId, "playable_loading_hidden");
        if (playable == null) {
            return;
        }

        // Setting loadingHidden lets advancePlayableState start the legacy branch or an enabled
        // popup branch. Other branches only get a status.
        playable.loadingHidden = true;
        this.branchName(playable);
        this.describePlayableTimers(playable);
        this.advancePlayableState(playable);
        // In the popup branch an interaction that came before loadingHidden only scheduled a tick,
        // so the tips are tried here once loading is hidden.
        if (playable.popupBranch && !playable.legacyEnabled && playable.interacted) {
            this.tryShowNextAdTips(playable, "loading_hidden");
        }

    }

    /**
     * Playable interaction 回调入口。
     * 旧 5+5 分支首次交互时保存“交互等待时长”，之后按最大展示时长判断自动跳转；其他分支只记录交互。
     */
    public void onPlayableInteraction(String pageId, Map<String, Object> payload) {
        PlayableCountdown playable = this.findPlayableCountdown(pageId, "playable_interaction");
        if (playable == null) {
            return;
        }

        // In the non-legacy branches an interaction only sets flags. The popup tips are tried
        // right away if loading is already hidden; otherwise onPlayableLoadingHidden tries them
        // later.
        if (!playable.legacyEnabled) {
            playable.interacted = true;
            playable.status = playable.popupBranch ? PLAYABLE_STATUS_POPUP_INTERACTED : PLAYABLE_STATUS_LEGACY_DISABLED;
            this.branchName(playable);
            final String status = playable.status;
            final int elapsedSeconds = playable.elapsedSeconds;
            final int popupUserWaitTime = playable.popupUserWaitTime;
            final boolean popupNextAdTipsSent = playable.popupNextAdTipsSent;
            final boolean loadingHidden = playable.loadingHidden;
            final boolean started = playable.started;
            final boolean popupNextAdEnabled = playable.popupNextAdEnabled;
            if (playable.loadingHidden) {
                this.advancePlayableState(playable);
                this.tryShowNextAdTips(playable, "interaction");
            } else {
                this.scheduleTick();
            }
        } else {
            // Only the first legacy interaction computes this value. Example: maxShowTime 15 and
            // autoToNextTime 5 give 10, which effectiveWaitTipsTime then uses in place of
            // waitTipsTime.
            if (!playable.interacted) {
                playable.interactedWaitSeconds =
                        Math.max(playable.maxShowTime - playable.autoToNextTime, 0);
            }

            playable.interacted = true;
            final int elapsedSeconds = playable.elapsedSeconds;
            final int interactedWaitSeconds = playable.interactedWaitSeconds;
            this.resolveMaxShowTime(playable);
            this.computeAutoNextRemain(playable);
            this.describePlayableTimers(playable);
            // Once the machine has started, wait tips and auto-next are checked at once against
            // maxShowTime. Example: with elapsed 12 and maxShowTime 10, auto-next is requested
            // during this call.
            if (playable.started && !playable.autoNextRequested && !playable.stayCurrent) {
                playable.status = PLAYABLE_STATUS_INTERACTED_MAX_SHOW_RUNNING;
                this.maybeShowWaitTips(playable);
                this.maybeRequestAutoNext(playable, "playable_interaction", payload);
            }

            this.scheduleTick();
        }

    }

    /**
     * 标记停留在当前页，不再请求自动跳转。
     */
    public void onStayCurrent(String pageId, Map<String, Object> payload) {
        PlayableCountdown playable = this.findPlayableCountdown(pageId, "stay_current");
        if (playable == null) {
            return;
        }

        // stayCurrent makes canTickPlayableCountdown false and blocks auto-next and the popup
        // tips. No tick is scheduled here, and the tick loop winds down on its next run if no
        // other counter can tick.
        playable.stayCurrent = true;
        playable.status = PLAYABLE_STATUS_STAY_CURRENT;
        final int elapsedSeconds = playable.elapsedSeconds;
        final int autoNextRemain = this.computeAutoNextRemain(playable);
    }

    /**
     * Playable 自定义弹窗显示 / 关闭回调。
     * 弹窗显示时暂停当前倒计时；关闭后恢复，弹窗分支会尝试下发下一条广告提示。
     */
    public void onDialogVisibilityChanged(String pageId, boolean visible, Map<String, Object> payload) {
        PlayableCountdown playable = this.findPlayableCountdown(pageId, visible ? "dialog_show" : "dialog_dismiss");
        if (playable == null) {
            return;
        }

        // popupPaused stops only the playable counter. The global countdown is paused only through
        // pause reasons. On dismiss the status is restored only if the machine had started.
        playable.popupPaused = visible;
        if (visible) {
            playable.status = PLAYABLE_STATUS_POPUP_PAUSED;
        } else if (playable.started && playable.interacted) {
            playable.status = PLAYABLE_STATUS_INTERACTED_MAX_SHOW_RUNNING;
        } else if (playable.started) {
            playable.status = PLAYABLE_STATUS_COUNTDOWN_RUNNING;
        }

        this.branchName(playable);
        final int elapsedSeconds = playable.elapsedSeconds;
        final String status = playable.status;
        // In the popup branch a dismiss counts as an end condition, so the tips are sent whatever
        // the elapsed time is, unless they were already sent or blocked.
        if (!visible && playable.popupBranch) {
            this.tryShowNextAdTips(playable, "dialog_hide");
        }

        this.scheduleTick();
    }

    /**
     * Playable 弹窗展示失败回调，尝试下发下一条广告提示。
     */
    public void onPlayablePopupShowFail(String pageId, Map<String, Object> payload) {
        // A show failure also counts as an end condition, so in the popup branch the tips can be
        // sent without an interaction. popupPaused is left untouched.
        PlayableCountdown playable = this.findPlayableCountdown(pageId, "playable_popup_show_fail");
        if (playable == null) {
            return;
        }
        this.tryShowNextAdTips(playable, "popup_show_fail");
    }

    /**
     * 主动切下一个广告：记录请求并上报 request_skip_next 事件。
     */
    public void onRequestSkipNext(String pageId, Map<String, Object> payload) {
        PlayableCountdown playable = this.findPlayableCountdown(pageId, "request_skip_next");
        if (playable == null) {
            return;
        }

        // skipNextRequested stops the playable counter and blocks tips and auto-next. The caller's
        // payload is nested under "payload". No tick is scheduled.
        playable.skipNextRequested = true;
        playable.status = PLAYABLE_STATUS_FINISHED;
        final int elapsedSeconds = playable.elapsedSeconds;
        this.branchName(playable);
        this.emitPlayableEvent(playable, "request_skip_next",
                this.buildPlayablePayload(playable, "request_skip_next", payload));
    }

    public void onPageEnded(String landingPageWaitMlsAd) {
        // Only the active page can end the flow. Example: with 6 seconds left and flowExtraSeconds
        // 3, 3 seconds remain. With flowExtraSeconds 0 the tick is stopped right away.
        if (!this.isActivePage(landingPageWaitMlsAd)) {
            return;
        }
        this.remainSeconds = Math.min(this.remainSeconds, this.flowExtraSeconds);
        if (this.remainSeconds <= 0) {
            this.stopTick("page_finished");
        }
        this.notifyState();
    }

    public void onTick() {
        final boolean canTick = this.canTick();
        // The canTick gate means a tick that fires after every counter has stopped does nothing,
        // including publishing state.
        if (canTick) {
            final boolean paused = this.hasPauseReasons();
            if (!paused && this.canTickSpecPage()) {
                // Example: with remainSeconds 1, this tick brings it to 0 and canTickSpecPage
                // turns false, so the global countdown stops on its own.
                this.remainSeconds = Math.max(this.remainSeconds - 1, 0);
            }

            String finishedPageId = null;
            if (!paused) {
                finishedPageId = this.tickLocalTimer();
            }
            // The endcard delay is the one step that runs while paused, matching the order of
            // checks in canTick.
            this.tickEndcardCloseDelay();
            if (!paused) {
                this.tickPlayable();
                this.tickLanding();
            }
            // The check is repeated after the counters move, so the tick is stopped in the same
            // run in which the last counter reaches zero.
            if (!this.canTick()) {
                this.stopTick("tick_idle");
            }

            this.notifyState();
            // The finish callback runs after the new state has been published, so the listener
            // sees the cleared local timer.
            if (finishedPageId != null && this.finishListener != null) {
                this.finishListener.onFinish(finishedPageId);
            }
        }
    }

    public void onLandingLoadingHidden(String landingPageWaitMlsAd, Map<String, Object> payload) {
        // Only the first loadingHidden counts. The countdown is activated here, but it ticks only
        // if the spec page left stayCurrent false and some popup or next-ad work is pending.
        LandingCountdown landing = this.findLandingCountdown(landingPageWaitMlsAd, "loading_hidden");
        if (landing != null && !landing.loadingHidden) {
            landing.loadingHidden = true;
            landing.countdownActive = true;
            landing.status = LANDING_STATUS_COUNTDOWN_RUNNING;
            final boolean popupNextAdEnabled = landing.popupNextAdEnabled;
            final boolean stayCurrent = landing.stayCurrent;
            final int inactivityThresholdSeconds = landing.inactivityThresholdSeconds;
            final int maxPopupShowCount = landing.maxPopupShowCount;
            final int nextAdDelaySeconds = landing.nextAdDelaySeconds;
            this.isSpecPageFinished();
            this.scheduleTick();
        }
    }

    public void onLandingPageInteraction(String landingPageWaitMlsAd, Map<String, Object> payload) {
        LandingCountdown landing = this.findLandingCountdown(landingPageWaitMlsAd, "landingpage_interaction");
        if (landing == null) {
            return;
        }

        // The inactivity counter is reset, so the popup threshold starts again from this
        // interaction.
        landing.interactionHappened = true;
        landing.lastInteractionTime =
                0L;
        landing.status = LANDING_STATUS_INTERACTED;
        // A delay of 0 shows the next-ad tips at once. A positive delay is compared in tickLanding
        // with countDownTicks, which counts ticks since loading was hidden and is not reset here.
        if (landing.nextAdDelaySeconds <= 0 && this.canShowNextAd(landing)) {
            landing.nextAdTipsVisible = true;
            landing.status = LANDING_STATUS_NEXT_AD_TIPS_VISIBLE;
            this.emitLandingEvent(landing, "show_next_ad_tips", this.buildLandingPayload(landing,
                    "landingpage_interaction", payload));
        }

        // A false return means work is still pending, so the tick is scheduled to continue
        // counting.
        if (!this.finishLandingIfIdle(landing,
                LANDING_STATUS_FINISHED_NO_PENDING_INTERACTION)) {
            this.scheduleTick();
        }
    }

    public void onLandingPopupShowFail(String landingPageWaitMlsAd, Map<String, Object> payload) {
        // Ignored while stayCurrent is set. Clearing both popup flags lets canTickLandingCountdown
        // run again and counts this popup as spent against maxPopupShowCount.
        LandingCountdown landing = this.findLandingCountdown(landingPageWaitMlsAd, "landingpage_popup_show_fail");
        if (landing == null || landing.stayCurrent) {
            return;
        }

        landing.popupVisible = false;
        landing.popupShowRequested = false;
        landing.lastInteractionTime =
                0L;
        landing.status = LANDING_STATUS_POPUP_SHOW_FAIL;
        // The tips are shown only if they were not already visible and the global spec countdown
        // is not finished.
        if (this.canShowNextAd(landing)) {
            landing.nextAdTipsVisible = true;
            this.emitLandingEvent(landing, "show_next_ad_tips", this.buildLandingPayload(landing,
                    "landingpage_popup_show_fail", payload));
        } else {
            this.isSpecPageFinished();
            final boolean stayCurrent = landing.stayCurrent;
        }
        if (!this.finishLandingIfIdle(landing,
                LANDING_STATUS_FINISHED_NO_PENDING_POPUP_FAIL)) {
            this.scheduleTick();
        }

    }

    public void onLandingStayCurrent(String landingPageWaitMlsAd, Map<String, Object> payload) {
        // With stayCurrent set there is no pending landing work. The state is not finished here,
        // but the next tick that runs tickLanding finishes it with no_pending_landing_work.
        LandingCountdown landing = this.findLandingCountdown(landingPageWaitMlsAd, "stay_current");
        if (landing != null) {
            landing.stayCurrent = true;
            landing.lastInteractionTime =
                    0L;
            landing.status = LANDING_STATUS_STAY_CURRENT;
            final int elapsedSeconds = landing.elapsedSeconds;
            final boolean popupVisible = landing.popupVisible;
            final boolean popupShowRequested = landing.popupShowRequested;
            final int popupShowCount = landing.popupShowCount;

            Objects.toString(payload);
        }
    }

    public void onLandingDialogVisibilityChanged(String landingPageWaitMlsAd, boolean visible, Map<String, Object> payload) {
        // While the popup is visible the landing counter is stopped, and this callback schedules
        // nothing.
        LandingCountdown landing = this.findLandingCountdown(landingPageWaitMlsAd, visible ? "dialog_show" : "dialog_dismiss");
        if (landing == null) {
            return;
        }
        final String status;
        landing.popupVisible = visible;
        if (visible) {
            status = LANDING_STATUS_POPUP_VISIBLE;
        } else {
            // Dismissing clears the request flag, which releases the gate in
            // canTickLandingCountdown, and resets the inactivity counter for the next popup.
            landing.popupShowRequested = false;
            landing.lastInteractionTime =
                    0L;
            status = LANDING_STATUS_POPUP_HIDDEN;
        }

        landing.status = status;
        // A pending skip request suppresses the tips on dismiss.
        if (!visible && !landing.skipNextRequested && this.canShowNextAd(landing)) {
            landing.nextAdTipsVisible = true;
            landing.status = LANDING_STATUS_NEXT_AD_TIPS_VISIBLE;
            this.emitLandingEvent(landing, "show_next_ad_tips", this.buildLandingPayload(landing,
                    "dialog_dismiss", payload));
        } else if (!visible) {
            this.isSpecPageFinished();
            final boolean stayCurrent = landing.stayCurrent;
            final boolean skipNextRequested = landing.skipNextRequested;
        }

        // Only a dismiss can finish the landing state or restart the tick. Showing the popup
        // leaves the state as it is.
        if (!visible && !this.finishLandingIfIdle(landing,
                LANDING_STATUS_FINISHED_NO_PENDING_POPUP_DISMISS)) {
            this.scheduleTick();
        }

    }

    public void onLandingRequestSkipNext(String landingPageWaitMlsAd, Map<String, Object> payload) {
        LandingCountdown landing = this.findLandingCountdown(landingPageWaitMlsAd, "request_skip_next");
        // Ignored while stayCurrent is set. With skipNextRequested set, hasPendingLandingWork is
        // false, so the call below always finishes the state unless it was already finished.
        if (landing != null && !landing.stayCurrent) {
            landing.skipNextRequested = true;
            landing.status = LANDING_STATUS_REQUEST_SKIP_NEXT;
            final int elapsedSeconds = landing.elapsedSeconds;

            Objects.toString(payload);
            this.finishLandingIfIdle(landing,
                    LANDING_STATUS_FINISHED_NO_PENDING_SKIP_NEXT);
        }
    }

    /**
     * Progress is in thousandths of the total. Example: totalSeconds 10 and remainSeconds 4 give
     * 600. A total of zero or less gives 0 and avoids dividing by zero.
     */
    public EndcardConfig buildState() {
        final int progress;
        if (this.totalSeconds <= 0) {
            progress = 0;
        } else {
            progress = (this.totalSeconds - this.remainSeconds) * 1000 / this.totalSeconds;
        }

        final boolean tickBrokenWithTime = this.isTickBrokenWithTime();
        final boolean countdownVisible = this.specPage != null && this.specPage.isCountdownVisible();
        final boolean skipEnabled = this.specPage != null && this.specPage.isSkipEnabled();
        final boolean closeEnabled = this.specPage != null && this.specPage.isCloseEnabled();
        final boolean showCountdown;
        // When the tick has broken with time still left, the countdown is hidden and skip and
        // close are forced on whatever the spec page says.
        if (tickBrokenWithTime) {
            showCountdown = false;
        } else {
            showCountdown = countdownVisible;
        }

        final boolean canSkip;
        if (tickBrokenWithTime) {
            canSkip = true;
        } else {
            canSkip = skipEnabled;
        }

        final boolean canClose;
        if (tickBrokenWithTime) {
            canClose = true;
        } else {
            canClose = closeEnabled;
        }

        // The close-delay done flag is reported only while its page is the active page.
        return new EndcardConfig(
                this.totalSeconds,
                this.remainSeconds,
                progress,
                !this.pauseReasons.isEmpty(),
                showCountdown,
                canSkip,
                canClose,
                this.canTickEndcardCloseDelay(),
                this.endcardCloseDelayDone && this.isActivePage(this.endcardPageId),
                this.endcardCloseDelayTotalSeconds,
                this.endcardCloseDelayRemainSeconds,
                this.activePage == null ? null : this.activePage.getPageId(),
                this.specPage == null ? null : this.specPage.getSceneName());
    }

    /**
     * Returns true only after the flow has started on a spec page that has a global countdown, a
     * positive total and no time left. Without a global countdown it is always false, so it never
     * blocks the next-ad tips.
     */
    public boolean isSpecPageFinished() {
        final boolean countdownReady;
        if (this.flowStarted && this.specPage != null && this.specPage.hasGlobalCountdown() && this.totalSeconds > 0) {
            countdownReady = true;
        } else {
            countdownReady = false;
        }

        if (!countdownReady || this.remainSeconds > 0) {
            return false;
        }
        return true;
    }

    public int getRemainSeconds() {
        return this.remainSeconds;
    }

    /**
     * The pause set and both countdown states are copied, so later ticks do not change the
     * snapshot. Tick flags, error counters and the spec page itself are not saved.
     */
    public LoadThrottle.CountdownSnapshot buildSnapshot() {
        String specPageId;
        if (this.specPage == null) {
            specPageId = null;
        } else {
            specPageId = this.specPage.getPageId();
        }

        return new LoadThrottle.CountdownSnapshot(
                specPageId,
                this.totalSeconds,
                this.remainSeconds,
                this.flowTotalSeconds,
                this.flowExtraSeconds,
                this.localTimerPageId,
                this.localTimerRemainSeconds,
                this.endcardPageId,
                this.endcardCloseDelayTotalSeconds,
                this.endcardCloseDelayRemainSeconds,
                this.endcardCloseDelayDone,
                this.flowStarted,
                new HashSet<>(this.pauseReasons),
                copyPlayableCountdown(this.playableCountdown), copyLandingCountdown(this.landingCountdown));
    }

    /**
     * The snapshot is applied only onto the same spec page id, where two nulls count as equal.
     * Otherwise nothing changes and false is returned.
     */
    public boolean restoreSnapshot(LoadThrottle.CountdownSnapshot snapshot) {
        final SpecPage currentSpecPage = this.specPage;
        final String currentPageId = currentSpecPage == null ? null : currentSpecPage.getPageId();
        if (snapshot != null) {
            final String snapshotPageId = snapshot.getSpecPageId();
            if (sameId(currentPageId, snapshotPageId)) {
                this.totalSeconds = snapshot.totalSeconds;
                this.remainSeconds = snapshot.remainSeconds;
                this.flowTotalSeconds = snapshot.flowTotalSeconds;
                this.flowExtraSeconds = snapshot.flowExtraSeconds;
                this.localTimerPageId = snapshot.localTimerPageId;
                this.localTimerRemainSeconds = snapshot.localTimerRemainSeconds;
                this.endcardPageId = snapshot.endcardPageId;
                this.endcardCloseDelayTotalSeconds = snapshot.endcardCloseDelayTotalSeconds;
                this.endcardCloseDelayRemainSeconds = snapshot.endcardCloseDelayRemainSeconds;
                this.endcardCloseDelayDone = snapshot.endcardCloseDelayDone;
                this.flowStarted = snapshot.flowStarted;
                this.pauseReasons.clear();
                this.pauseReasons.addAll(snapshot.pauseReasons);
                // Copying again keeps the snapshot unchanged, so the same snapshot can be restored
                // more than once.
                this.playableCountdown = copyPlayableCountdown(snapshot.playableState);
                this.landingCountdown = copyLandingCountdown(snapshot.landingState);
                this.notifyState();
                this.scheduleTick();
                return true;
            }
        }

        return false;
    }

    /**
     * clearEndcardCloseDelay runs while the state listener is still set, so a non-empty delay
     * publishes one last state. totalSeconds, remainSeconds, flowTotalSeconds and the handler are
     * left as they are.
     */
    public void destroy() {
        this.specPage = null;
        this.clearLocalTimer();
        this.clearEndcardCloseDelay();
        this.pauseReasons.clear();
        this.stateListener = null;
        this.finishListener = null;
        this.eventReporter = null;
        this.flowStarted = false;
        this.flowExtraSeconds = 0;
        this.resetPlayableErrors();
        this.playableCountdown = null;
        this.landingCountdown = null;
        this.stopTick("destroy");
    }

    private void notifyState() {
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(this.buildState());
        }

    }

    /**
     * Used only after the tick has failed three times. A listener exception is passed to
     * TryCatchMonitor and logged with describeState instead of being thrown.
     */
    private void notifyStateSafely(String landingPageWaitMlsAd) {
        try {
            this.notifyState();
        } catch (Throwable throwable) {
            TryCatchMonitor.reportException(
                    throwable,
                    "",
                    "",
                    "",
                    677,
                    "");
            RuntimeLogger.error(
                    "DynamicLinkRuntime",
                    (new StringBuilder("[CountdownPath][TickGate] emit exception, source="))
                            .append(landingPageWaitMlsAd)
                            .append(", ")
                            .append(this.describeState())
                            .append(", throwable=")
                            .toString(),
                    throwable);
        }
    }

    private boolean isActivePage(String landingPageWaitMlsAd) {
        // A null page id matches only when the active page id is also null.
        return this.activePage != null && this.sameId(landingPageWaitMlsAd, this.activePage.getPageId());
    }

    /**
     * Null-safe equality. Two nulls are treated as the same id.
     */
    private boolean sameId(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    private void scheduleTick() {
        this.startTick("start_tick_if_needed");
    }

    /**
     * There are three outcomes: nothing left to run only clears the flag; a blocked but unfinished
     * countdown goes through stopTick; otherwise one runnable is posted one second ahead unless
     * one is already pending.
     */
    private void startTick(String landingPageWaitMlsAd) {
        if (!this.canTick()) {
            if (this.isIdle()) {
                this.tickScheduled = false;
            } else {
                this.stopTick((new StringBuilder("can_tick_false:")).append(landingPageWaitMlsAd).toString());
            }

        } else {
            final Handler handler = this.getMainHandler();
            // Without a main handler the tick stays unscheduled, and a later startTick call tries
            // again.
            if (handler == null) {
                this.tickScheduled = false;
                this.describeState();
            } else {
                if (this.tickTask == null) {
                    this.tickTask = new LoadThrottle.TickRunnable(this);
                }

                if (!this.tickScheduled) {
                    // postDelayed returns false if the message could not be queued, which leaves
                    // tickScheduled false so a later call can retry.
                    this.tickScheduled = handler.postDelayed(this.tickTask, 1000L);
                    if (!this.tickScheduled || !"tick_finally".equals(landingPageWaitMlsAd)) {
                        this.describeState();
                    }

                }
            }
        }
    }

    private void stopTick(String landingPageWaitMlsAd) {
        // The flag is cleared even when no handler exists yet, so the next startTick can post
        // again.
        this.tickScheduled = false;
        if (this.mainHandler != null) {
            if (this.tickTask != null) {
                this.mainHandler.removeCallbacks(this.tickTask);
            }
        }
        this.describeState();
    }

    /**
     * This is true when nothing is posted, nothing is paused and the global, local and endcard
     * counters are all at zero. The playable and landing machines are not checked here.
     */
    private boolean isIdle() {
        return !this.tickScheduled
                && this.pauseReasons.isEmpty()
                && this.remainSeconds <= 0
                && this.localTimerRemainSeconds <= 0
                && this.endcardCloseDelayRemainSeconds <= 0;
    }

    private void stopTickIfIdle() {
        if (!this.canTick()) {
            this.stopTick("stop_tick_if_idle");
        }
    }

    private void runTick() {
        // The flag is cleared before onTick, so the startTick that follows can post the next run.
        this.tickScheduled = false;
        try {
            this.onTick();
            // Only a tick that completes resets the counter, so the three failures must come in a
            // row.
            this.playableExceptionCount = 0;
        } catch (Throwable tickError) {
            // After three consecutive failures the tick stops rescheduling itself.
            boolean restartTick = true;
            try {
                TryCatchMonitor.reportException(
                        tickError,
                        "",
                        "",
                        "",
                        758,
                        "");
                ++this.playableExceptionCount;
                RuntimeLogger.error(
                        "DynamicLinkRuntime",
                        (new StringBuilder("[CountdownPath][TickGate] tick exception, exceptionCount="))
                                .append(this.playableExceptionCount)
                                .append(", maxExceptionCount=")
                                .append(3)
                                .append(", ")
                                .append(this.describeState())
                                .append(", throwable=")
                                .toString(),
                        tickError);
                // At the threshold restartTick is false, so the finally block does not post again.
                // State is published through the guarded path, because a listener failure here
                // would escape the catch.
                if (this.playableExceptionCount >= 3) {
                    restartTick = false;
                    this.tickBroken = true;
                    this.stopTick("tick_exception_threshold");
                    this.notifyStateSafely("tick_exception_threshold");
                    return;
                }
            } finally {
                // If reporting or logging throws, restartTick is still true, so the tick is posted
                // again before that exception leaves runTick.
                if (restartTick) {
                    this.startTick("tick_finally");
                }

            }
            return;
        }

        this.startTick("tick_finally");
    }

    private void resetPlayableErrors() {
        this.playableExceptionCount = 0;
        this.tickBroken = false;
    }

    private boolean canTick() {
        // The endcard delay is checked before the pause set, so it keeps the tick alive while
        // paused. Otherwise any one of the four unpaused counters is enough.
        if (this.isEndcardCloseDelayRunning()) {
            return true;
        } else if (!this.hasPauseReasons()) {
            final boolean canTickGlobal = this.canTickSpecPage();
            final boolean canTickLocal = this.canTickLocalTimer();
            final boolean canTickPlayable = this.canTickPlayableCountdown();
            final boolean canTickLanding = this.canTickLandingCountdown();
            return canTickGlobal || canTickLocal || canTickPlayable || canTickLanding;
        } else {
            return false;
        }
    }

    private boolean hasPauseReasons() {
        return !this.pauseReasons.isEmpty();
    }

    private boolean isTickBrokenWithTime() {
        final boolean brokenWithTime;
        // Requires both flags: a broken tick with no time left does not change buildState.
        if (this.tickBroken && this.remainSeconds > 0) {
            brokenWithTime = true;
        } else {
            brokenWithTime = false;
        }

        return brokenWithTime;
    }

    private boolean canTickSpecPage() {
        // The global countdown moves only when the spec page declares one and time is left.
        return this.specPage != null && this.specPage.hasGlobalCountdown() && this.remainSeconds > 0;
    }

    /**
     * Builds a diagnostic string from the current fields and the canTick* checks without changing
     * any state.
     */
    private String describeState() {
        final StringBuilder builder = (new StringBuilder("activePageId=")).
                append(this.activePage == null ? null : this.activePage.
                        getPageId()).append(", activeSpecPageId=")
                .append(this.specPage == null ? null : this.specPage.getPageId())
                .append(", totalSeconds=").append(this.totalSeconds)
                .append(", remainSeconds=").append(this.remainSeconds)
                .append(", flowTotalSeconds=").append(this.flowTotalSeconds)
                .append(", flowStarted=").append(this.flowStarted).append(", tickScheduled=").append(this.tickScheduled)
                .append(", pauseReasons=").append(this.pauseReasons)
                .append(", canTickGlobal=").append(this.canTickSpecPage())
                .append(", canTickLocalTimer=").append(this.canTickLocalTimer())
                .append(", canTickEndcardCloseDelay=").append(this.isEndcardCloseDelayRunning())
                .append(", canTickPlayableCountdown=").append(this.canTickPlayableCountdown())
                .append(", canTickLandingPageCountdown=").append(this.canTickLandingCountdown());


        return builder.append(", localTimerPageId=").append(this.localTimerPageId)
                .append(", localTimerRemainSeconds=").append(this.localTimerRemainSeconds)
                .append(", endcardCloseDelayPageId=").append(this.endcardPageId)
                .append(", endcardCloseDelayRemainSeconds=").append(this.endcardCloseDelayRemainSeconds).append(", playableStatus=")
                .append(this.playableCountdown == null ? null : this.playableCountdown.status)
                .append(", playableGate=").append(this.describePlayable()).append(", landingStatus=")
                .append(this.landingCountdown == null ? null : this.landingCountdown.status)
                .toString();
    }

    private String describePlayable() {
        if (this.playableCountdown == null) {
            return "null";
        }
        final PlayableCountdown playable = this.playableCountdown;
        return "{pageId=" +
                playable.pageId +
                ", active=" +
                this.isActivePage(playable.pageId) +
                ", started=" +
                playable.started +
                ", loadingHidden=" +
                playable.loadingHidden +
                ", branch=" +
                this.branchName(playable) +
                ", legacyEnabled=" +
                playable.legacyEnabled +
                ", popupNextAdEnabled=" +
                playable.popupNextAdEnabled +
                ", popupNextAdTipsSent=" +
                playable.popupNextAdTipsSent +
                ", popupPaused=" +
                playable.popupPaused +
                ", stayCurrent=" +
                playable.stayCurrent +
                ", autoNextRequested=" +
                playable.autoNextRequested +
                ", skipNextRequested=" +
                playable.skipNextRequested +
                ", interacted=" +
                playable.interacted +
                ", elapsedSeconds=" +
                playable.elapsedSeconds +
                ", popupUserWaitTime=" +
                playable.popupUserWaitTime +
                '}';
    }

    private boolean canTickLocalTimer() {
        // This is the same condition tickLocalTimer checks before it decrements.
        return this.localTimerPageId != null && this.localTimerRemainSeconds > 0 && this.isActivePage(this.localTimerPageId);
    }

    private boolean isEndcardCloseDelayRunning() {
        // Once the delay is marked done, it stops counting even if seconds were left.
        return this.endcardPageId != null
                && this.endcardCloseDelayRemainSeconds > 0
                && !this.endcardCloseDelayDone
                && this.isActivePage(this.endcardPageId);
    }

    private boolean canTickEndcardCloseDelay() {
        return this.isEndcardCloseDelayRunning();
    }

    /**
     * Returns the page id exactly once, on the tick that reaches zero. Example: a count of 1 goes
     * to 0, the timer is cleared and the id is returned, while a count of 3 goes to 2 and returns
     * null.
     */
    private String tickLocalTimer() {
        if (this.localTimerPageId != null
                && this.localTimerRemainSeconds > 0
                && this.isActivePage(this.localTimerPageId)) {
            this.localTimerRemainSeconds = Math.max(this.localTimerRemainSeconds - 1, 0);
            if (this.localTimerRemainSeconds > 0) {
                return null;
            } else {
                final String finishedPageId = this.localTimerPageId;
                this.clearLocalTimer();
                return finishedPageId;
            }
        } else {
            return null;
        }
    }

    /**
     * Example: a delay of 2 goes to 1, then to 0 with done set, after which
     * isEndcardCloseDelayRunning is false.
     */
    private void tickEndcardCloseDelay() {
        if (this.isEndcardCloseDelayRunning()) {
            this.endcardCloseDelayRemainSeconds = Math.max(this.endcardCloseDelayRemainSeconds - 1, 0);
            if (this.endcardCloseDelayRemainSeconds <= 0) {
                this.endcardCloseDelayDone = true;
            }
        }
    }

    private void updatePlayableCountdown(final SpecPage specPage) {
        // A spec page without a playable countdown removes the machine, so later playable events
        // are dropped as not bound.
        if (specPage == null || !specPage.hasPlayableCountdown()) {
            this.playableCountdown = null;
        } else {
            final PlayableCountdown playable = new PlayableCountdown();
            playable.pageId = specPage.getPageId();
            playable.countdownEnabled = specPage.isPlayableCountdownEnabled();
            playable.legacyEnabled = specPage.isLegacyCountdownEnabled();
            playable.popupBranch = specPage.isPopupBranch();
            playable.popupNextAdEnabled = specPage.isPopupNextAdEnabled();
            playable.popupUserWaitTime = specPage.getPopupUserWaitTime();
            playable.waitTipsTime = specPage.getWaitTipsTime();
            playable.autoToNextTime = specPage.getAutoToNextTime();
            playable.nextAdTipsShowTime = specPage.getNextAdTipsShowTime();
            playable.maxShowTime = specPage.getMaxShowTime();
            // This is the same formula onPlayableInteraction uses on a first legacy interaction.
            // Example: 15 and 5 give 10, and a negative difference gives 0.
            playable.interactedWaitSeconds = Math.max(playable.maxShowTime - playable.autoToNextTime, 0);
            playable.status = PLAYABLE_STATUS_WAITING;
            this.playableCountdown = playable;
            final String pageId = playable.pageId;
            this.branchName(playable);
            final boolean legacyEnabled = playable.legacyEnabled;
            final boolean popupBranch = playable.popupBranch;
            this.describePlayableTimers(playable);
        }
    }

    private void updateLandingCountdown(final SpecPage specPage) {
        // A spec page without a landing countdown removes the machine, so later landing events are
        // dropped as not bound.
        if (specPage == null || !specPage.hasLandingCountdown()) {
            this.landingCountdown = null;
        } else {
            final LandingCountdown landing = new LandingCountdown();
            landing.pageId = specPage.getPageId();
            landing.stayCurrent = specPage.isLandingStayCurrent();
            // Negative config values become 0, and 0 turns a feature off: a delay of 0 shows tips
            // on interaction, and a max count or threshold of 0 means no popup is requested.
            landing.nextAdDelaySeconds = Math.max(specPage.getLandingNextAdDelaySeconds(), 0);
            landing.popupNextAdEnabled = specPage.isLandingPopupEnabled();
            landing.maxPopupShowCount = Math.max(specPage.getLandingMaxPopupShowCount(), 0);
            landing.inactivityThresholdSeconds = Math.max(specPage.getLandingInactivitySeconds(), 0);
            // This overrides the -1 set by the constructor, so the inactivity counter starts at
            // zero.
            landing.lastInteractionTime = 0L;
            landing.countDownTicks = 0;
            landing.status = LANDING_STATUS_WAITING_LOADING;
            this.landingCountdown = landing;
        }
    }

    private LandingCountdown findLandingCountdown(final String pageId, final String eventName) {
        // The event is dropped in two ways: as landingpage_countdown_not_bound when the ids
        // differ, or as inactive_page when the state is bound to a page that is not active.
        if (this.landingCountdown != null
                && this.sameId(pageId, this.landingCountdown.pageId)) {
            if (!this.isActivePage(pageId)) {
                this.reportDroppedEvent(pageId, eventName, "inactive_page");
                return null;
            } else {
                return this.landingCountdown;
            }
        } else {
            this.reportDroppedEvent(pageId, eventName, "landingpage_countdown_not_bound");
            return null;
        }
    }

    private PlayableCountdown findPlayableCountdown(final String pageId, final String eventName) {
        // This lookup works like findLandingCountdown, but the not-bound reason is
        // playable_countdown_not_bound.
        if (this.playableCountdown != null
                && this.sameId(pageId, this.playableCountdown.pageId)) {
            if (!this.isActivePage(pageId)) {
                this.reportDroppedEvent(pageId, eventName, "inactive_page");
                return null;
            } else {
                return this.playableCountdown;
            }
        } else {
            this.reportDroppedEvent(pageId, eventName, "playable_countdown_not_bound");
            return null;
        }
    }

    private void advancePlayableState(final LoadThrottle.PlayableCountdown playableCountDown) {
        // Legacy starts at once, even on a popup branch. Non-legacy popup starts only with
        // popupNextAdEnabled. Non-legacy non-popup never starts. A machine that has already
        // started just schedules a tick.
        if (playableCountDown != null && !playableCountDown.started) {
            if (!playableCountDown.legacyEnabled) {
                if (playableCountDown.popupBranch) {
                    if (!playableCountDown.popupNextAdEnabled) {
                        playableCountDown.status = PLAYABLE_STATUS_POPUP_NEXT_AD_DISABLED;
                        final String pageId = playableCountDown.pageId;
                        final int popupUserWaitTime = playableCountDown.popupUserWaitTime;
                    } else {
                        playableCountDown.started = true;
                        playableCountDown.status = PLAYABLE_STATUS_POPUP_COUNTDOWN_RUNNING;
                        final String pageId = playableCountDown.pageId;
                        final int popupUserWaitTime = playableCountDown.popupUserWaitTime;
                        final boolean popupNextAdEnabled = playableCountDown.popupNextAdEnabled;
                        this.scheduleTick();
                    }
                } else {
                    playableCountDown.status = PLAYABLE_STATUS_LEGACY_DISABLED;
                    final String pageId = playableCountDown.pageId;
                    this.branchName(playableCountDown);
                    final String status = playableCountDown.status;
                }
            } else {
                playableCountDown.started = true;
                playableCountDown.status =
                        playableCountDown.interacted
                                ? PLAYABLE_STATUS_INTERACTED_MAX_SHOW_RUNNING
                                : PLAYABLE_STATUS_COUNTDOWN_RUNNING;
                final String pageId = playableCountDown.pageId;
                final String status = playableCountDown.status;
                this.describePlayableTimers(playableCountDown);
                this.scheduleTick();
            }
        } else {
            this.scheduleTick();
        }

    }

    private boolean canTickPlayableCountdown() {
        final PlayableCountdown playable = this.playableCountdown;
        // The counter needs a started machine on the active page with no popup pause, stay,
        // auto-next or skip. Non-legacy popup then needs popupNextAdEnabled, and every other
        // branch needs legacyEnabled.
        if (playable != null
                && playable.started
                && this.isActivePage(playable.pageId)
                && !playable.popupPaused
                && !playable.stayCurrent
                && !playable.autoNextRequested
                && !playable.skipNextRequested) {
            if (playable.popupBranch && !playable.legacyEnabled) {
                return this.isPopupNextAdActive(playable);
            }
            return playable.legacyEnabled;
        }
        return false;
    }

    private boolean canTickLandingCountdown() {
        final LandingCountdown landingCountDown = this.landingCountdown;
        return landingCountDown != null
                && landingCountDown.countdownActive
                && landingCountDown.loadingHidden
                && !landingCountDown.stayCurrent
                && !landingCountDown.popupVisible
                && !landingCountDown.popupShowRequested
                && !landingCountDown.skipNextRequested
                && !landingCountDown.finished
                && this.hasPendingLandingWork(landingCountDown)
                && this.isActivePage(landingCountDown.pageId);
    }

    private boolean isPopupNextAdActive(final PlayableCountdown playableCountDown) {
        return playableCountDown != null
                && playableCountDown.popupBranch
                && playableCountDown.popupNextAdEnabled;
    }

    private void tickPlayable() {
        final LoadThrottle.PlayableCountdown playableCountDown = this.playableCountdown;
        if (!this.canTickPlayableCountdown()) {
            return;
        }
        // elapsedSeconds counts unpaused ticks since start, and every playable threshold is
        // compared against it.
        ++playableCountDown.elapsedSeconds;
        // Non-legacy popup only checks the tips. Every other branch reaching this point is legacy,
        // so it checks wait tips and auto-next.
        if (playableCountDown.popupBranch && !playableCountDown.legacyEnabled) {
            final String pageId = playableCountDown.pageId;
            final int elapsedSeconds = playableCountDown.elapsedSeconds;
            final boolean interacted = playableCountDown.interacted;
            final int popupUserWaitTime = playableCountDown.popupUserWaitTime;
            final boolean popupNextAdTipsSent = playableCountDown.popupNextAdTipsSent;
            this.computePopupNextAdRemain(playableCountDown);
            this.tryShowNextAdTips(playableCountDown, "popup_tick");
        } else {
            final String pageId = playableCountDown.pageId;
            final int elapsedSeconds = playableCountDown.elapsedSeconds;
            final String status = playableCountDown.status;
            final boolean interacted = playableCountDown.interacted;
            this.effectiveWaitTipsTime(playableCountDown);
            final int nextAdTipsShowTime = playableCountDown.nextAdTipsShowTime;
            this.resolveMaxShowTime(playableCountDown);
            this.computeAutoNextRemain(playableCountDown);
            this.maybeShowWaitTips(playableCountDown);
            this.maybeRequestAutoNext(playableCountDown, "timeout_tick", null);
        }
    }

    private void tickLanding() {
        final LandingCountdown landingCountDown = this.landingCountdown;
        // Landing work is finished before the tick gate, so a state whose work ran out, for
        // example through stay-current, is finished even though it can no longer tick.
        if (landingCountDown != null && !this.hasPendingLandingWork(landingCountDown)) {
            this.finishLanding(landingCountDown,
                    "no_pending_landing_work");
            return;
        }
        if (!this.canTickLandingCountdown()) {
            return;
        }
        ++landingCountDown.elapsedSeconds;
        ++landingCountDown.countDownTicks;
        // Each tick adds one to lastInteractionTime, and the interaction, popup and dismiss
        // callbacks reset it to 0, so it counts ticks since the last such event.
        ++landingCountDown.lastInteractionTime;
        final String pageId = landingCountDown.pageId;
        final int elapsedSeconds = landingCountDown.elapsedSeconds;
        final long lastInteractionTime = landingCountDown.lastInteractionTime;
        final int popupShowCount = landingCountDown.popupShowCount;
        final int maxPopupShowCount = landingCountDown.maxPopupShowCount;
        this.isSpecPageFinished();
        final String status = landingCountDown.status;
        this.requestLandingPopup(landingCountDown);
        // Example: interaction seen, delay 5 and countDownTicks 5 with tips not yet visible means
        // the tips are due on this tick.
        if (landingCountDown.interactionHappened
                && !landingCountDown.nextAdTipsVisible
                && landingCountDown.nextAdDelaySeconds > 0
                && landingCountDown.countDownTicks >= landingCountDown.nextAdDelaySeconds) {
            if (this.canShowNextAd(landingCountDown)) {
                landingCountDown.nextAdTipsVisible = true;
                landingCountDown.status = LANDING_STATUS_NEXT_AD_TIPS_VISIBLE;
                this.emitLandingEvent(landingCountDown,
                        "show_next_ad_tips",
                        this.buildLandingPayload(landingCountDown, "user_wait_time", null));
                return;
            }
            // When the global countdown has already finished, the tips are marked visible anyway
            // with a suppressed status, so they are not retried and pendingNextAd turns false.
            landingCountDown.nextAdTipsVisible = true;
            landingCountDown.status =
                    "next_ad_suppressed_global_finished";
            final String suppressedPageId = landingCountDown.pageId;
            this.isSpecPageFinished();
            final boolean stayCurrent = landingCountDown.stayCurrent;
        }
    }

    private void requestLandingPopup(final LoadThrottle.LandingCountdown landingCountdown) {
        // Example: threshold 5 and max 2 mean that after 5 ticks without interaction popup 1 is
        // requested and the counter is reset. popupShowRequested then stops the landing tick until
        // a dialog or show-fail callback clears it.
        if (landingCountdown != null
                && landingCountdown.popupNextAdEnabled
                && !landingCountdown.stayCurrent
                && !landingCountdown.popupVisible
                && !landingCountdown.popupShowRequested
                && landingCountdown.maxPopupShowCount > 0
                && landingCountdown.popupShowCount < landingCountdown.maxPopupShowCount
                && landingCountdown.inactivityThresholdSeconds > 0
                && landingCountdown.lastInteractionTime >= landingCountdown.inactivityThresholdSeconds) {
            landingCountdown.popupShowRequested = true;
            ++landingCountdown.popupShowCount;
            landingCountdown.lastInteractionTime =
                    0L;
            landingCountdown.status = LANDING_STATUS_POPUP_REQUEST;
            final String pageId = landingCountdown.pageId;
            final int popupShowCount = landingCountdown.popupShowCount;
            final int inactivityThresholdSeconds = landingCountdown.inactivityThresholdSeconds;
            this.isSpecPageFinished();
            this.emitLandingEvent(landingCountdown,
                    "dialog_show",
                    this.buildLandingPayload(landingCountdown, "show_after_inactivity", null));
        }
    }

    private boolean canShowNextAd(final LandingCountdown landingCountdown) {
        // The tips can be shown only once, never while staying on the current page, and never
        // after the global spec countdown has finished.
        return landingCountdown != null && !landingCountdown.stayCurrent && !landingCountdown.nextAdTipsVisible
                && !this.isSpecPageFinished();
    }

    private boolean hasPendingLandingWork(final LandingCountdown landingCountdown) {
        // Finished, stay and skip states never have work. Otherwise work is pending while popups
        // remain under the max count, or while interaction-delayed tips are due and the global
        // countdown has not finished.
        if (landingCountdown == null) {
            return false;
        } else if (landingCountdown.finished) {
            return false;
        } else if (landingCountdown.stayCurrent) {
            return false;
        } else if (landingCountdown.skipNextRequested) {
            return false;
        } else if (landingCountdown.popupShowRequested || landingCountdown.popupVisible) {
            // A requested or visible popup still counts as pending work.
            return true;
        } else {
            final boolean pendingPopup =
                    landingCountdown.popupNextAdEnabled
                            && landingCountdown.maxPopupShowCount > 0
                            && landingCountdown.popupShowCount < landingCountdown.maxPopupShowCount
                            && !landingCountdown.popupShowRequested;

            final boolean pendingNextAd =
                    landingCountdown.interactionHappened && !landingCountdown.nextAdTipsVisible
                            && landingCountdown.nextAdDelaySeconds > 0
                            && !this.isSpecPageFinished();

            return pendingPopup || pendingNextAd;
        }
    }

    private boolean finishLandingIfIdle(final LoadThrottle.LandingCountdown state, final String result) {
        // True means no more landing ticks are needed, and a null state counts as finished. A
        // false return leaves the caller to schedule the tick.
        if (state == null) {
            return true;
        } else if (state.finished) {
            return true;
        } else if (this.hasPendingLandingWork(state)) {
            return false;
        } else {
            this.finishLanding(state, result);
            this.stopTickIfIdle();
            return true;
        }
    }

    private void finishLanding(final LoadThrottle.LandingCountdown state, final String result) {
        if (state != null) {
            // Finishing is idempotent: the first result string stays in status.
            if (!state.finished) {
                state.finished = true;
                state.status = result;
                final String pageId = state.pageId;
                final int elapsedSeconds = state.elapsedSeconds;
                this.isSpecPageFinished();
                final int popupShowCount = state.popupShowCount;
                final int maxPopupShowCount = state.maxPopupShowCount;
            }
        }
    }

    private void emitLandingEvent(final LoadThrottle.LandingCountdown state, final String name,
                                  final Map<String, Object> payload) {
        // Events go out only when a reporter, a state and a name are all present, and they carry
        // the landing page id.
        if (this.eventReporter != null) {
            if (state != null) {
                if (name != null) {
                    this.eventReporter.onEvent(state.pageId, name, payload);
                }
            }
        }
    }

    /**
     * The countDownNew key carries countDownTicks. lastInteractionTime is -1 when there is no
     * state. The caller's payload is nested under "payload" when it is present.
     */
    private Map<String, Object> buildLandingPayload(final LoadThrottle.LandingCountdown landingCountdown,
                                                    final String eventName,
                                                    final Map<String, Object> originPayload) {
        final HashMap<String, Object> landingPayload = new HashMap<>();
        landingPayload.put("source", eventName);
        String landingStatus = null;
        if (landingCountdown != null)
            landingStatus = landingCountdown.status;
        landingPayload.put("status", landingStatus);
        int elapsedSeconds = 0;
        if (landingCountdown != null)
            elapsedSeconds = landingCountdown.elapsedSeconds;
        landingPayload.put("elapsedSeconds", elapsedSeconds);
        boolean interactionHappened = false;
        if (landingCountdown != null) {
            interactionHappened = landingCountdown.interactionHappened;
        }

        landingPayload.put("happenInteraction", interactionHappened);
        final long lastInteractionTime;
        if (landingCountdown == null) {
            lastInteractionTime = -1L;
        } else {
            lastInteractionTime = landingCountdown.lastInteractionTime;
        }
        int countDownTicks = 0;

        landingPayload.put("lastInteractionTime", lastInteractionTime);
        if (landingCountdown != null) {
            countDownTicks = landingCountdown.countDownTicks;
        }

        landingPayload.put("countDownNew", countDownTicks);
        if (originPayload != null) {
            landingPayload.put("payload", originPayload);
        }

        return landingPayload;
    }

    private void tryShowNextAdTips(final LoadThrottle.PlayableCountdown playableCountDown,
                                   final String eventName) {
        if (playableCountDown != null) {
            // Sends the tips at most once per machine. Interaction-driven callers need the wait
            // time reached, while dialog_hide and popup_show_fail need only the gates.
            // legacyEnabled is not checked here.
            if (playableCountDown.popupBranch) {
                if (playableCountDown.popupNextAdEnabled) {
                    if (!playableCountDown.stayCurrent) {
                        if (!playableCountDown.skipNextRequested) {
                            if (!playableCountDown.popupNextAdTipsSent) {
                                // Example: popupUserWaitTime 3 after an interaction sends the tips
                                // once elapsedSeconds reaches 3. A negative wait time leaves only
                                // the two end events able to send them.
                                final boolean eligibleInteraction =
                                        playableCountDown.interacted &&
                                                playableCountDown.popupUserWaitTime >= 0 &&
                                                playableCountDown.elapsedSeconds >= playableCountDown.popupUserWaitTime;
                                final boolean eligibleEnd =
                                        "dialog_hide".equals(eventName) ||
                                                "popup_show_fail".equals(eventName);
                                if (eligibleInteraction || eligibleEnd) {
                                    playableCountDown.popupNextAdTipsSent = true;
                                    playableCountDown.status =
                                            PLAYABLE_STATUS_POPUP_NEXT_AD_TIPS_SHOWN;
                                    final String pageId = playableCountDown.pageId;
                                    final int elapsedSeconds = playableCountDown.elapsedSeconds;
                                    final int popupUserWaitTime = playableCountDown.popupUserWaitTime;
                                    this.computePopupNextAdRemain(playableCountDown);
                                    this.emitPlayableEvent(playableCountDown, "show_next_ad_tips",
                                            this.buildPlayablePayload(playableCountDown, eventName,
                                                    this.ofFirstShow(true)));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void maybeShowWaitTips(final LoadThrottle.PlayableCountdown playableCountDown) {
        if (playableCountDown != null) {
            // The threshold is interactedWaitSeconds after an interaction and waitTipsTime before
            // one, and 0 turns wait tips off.
            final int waitTips = this.effectiveWaitTipsTime(playableCountDown);
            // show_wait_tips is emitted on every call once the threshold is passed, and firstShow
            // is true only the first time.
            if (waitTips > 0 && playableCountDown.elapsedSeconds >= waitTips) {
                final boolean firstWaitTips = !playableCountDown.waitTipsShown;
                playableCountDown.waitTipsShown = true;
                playableCountDown.status =
                        playableCountDown.interacted
                                ? PLAYABLE_STATUS_INTERACTED_WAIT_TIPS_SHOWN
                                : PLAYABLE_STATUS_WAIT_TIPS_SHOWN;
                final String pageId = playableCountDown.pageId;
                final int elapsedSeconds = playableCountDown.elapsedSeconds;
                final int autoNextRemain = this.computeAutoNextRemain(playableCountDown);
                this.emitPlayableEvent(playableCountDown, "show_wait_tips",
                        this.buildPlayablePayload(playableCountDown, "show_wait_tips",
                                this.ofFirstShow(firstWaitTips)));
            }

            if (playableCountDown.interacted) {
                // After an interaction, the next-ad tips are emitted on every call once
                // nextAdTipsShowTime is reached. When both tips fire in one call, the status ends
                // as next_ad_tips_shown.
                if (playableCountDown.elapsedSeconds >= playableCountDown.nextAdTipsShowTime) {
                    final boolean firstNextAd = !playableCountDown.nextAdTipsShown;
                    playableCountDown.nextAdTipsShown = true;
                    playableCountDown.status = PLAYABLE_STATUS_NEXT_AD_TIPS_SHOWN;
                    final String pageId = playableCountDown.pageId;
                    final int elapsedSeconds = playableCountDown.elapsedSeconds;
                    final int autoNextRemain = this.computeAutoNextRemain(playableCountDown);
                    final int nextAdTipsShowTime = playableCountDown.nextAdTipsShowTime;
                    this.emitPlayableEvent(playableCountDown, "show_next_ad_tips",
                            this.buildPlayablePayload(playableCountDown, "show_next_ad_tips",
                                    this.ofFirstShow(firstNextAd)));
                }
            }
        }
    }

    /**
     * 旧 5+5 分支达到自动跳转时长后，请求切到下一条广告。
     */
    private void maybeRequestAutoNext(final LoadThrottle.PlayableCountdown playable,
                                      final String source,
                                      final Map<String, Object> payload) {
        // Only the legacy branch can request auto-next, and only once, because autoNextRequested
        // also stops the playable counter.
        if (playable != null && playable.legacyEnabled) {
            if (!playable.stayCurrent) {
                if (!playable.autoNextRequested) {
                    if (!playable.skipNextRequested) {
                        if (this.isActivePage(playable.pageId)) {
                            final int autoNextTime = this.resolveMaxShowTime(playable);
                            // Example: without interaction, waitTipsTime 5 and autoToNextTime 5
                            // request auto-next at 10 elapsed seconds. A threshold of 0 or less
                            // never requests it.
                            if (autoNextTime > 0) {
                                if (playable.elapsedSeconds >= autoNextTime) {
                                    playable.autoNextRequested = true;
                                    playable.status = PLAYABLE_STATUS_AUTO_NEXT_REQUESTED;
                                    final String pageId = playable.pageId;
                                    final int elapsedSeconds = playable.elapsedSeconds;

                                    final String payloadSource;
                                    if (source == null) {
                                        payloadSource = "request_auto_next";
                                    } else {
                                        payloadSource = source;
                                    }

                                    this.emitPlayableEvent(playable, "request_auto_next",
                                            this.buildPlayablePayload(playable, payloadSource, payload));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void emitPlayableEvent(final LoadThrottle.PlayableCountdown playableCountDown,
                                   final String name,
                                   final Map<String, Object> payload) {
        if (this.eventReporter != null) {
            // Events carry the playable page id and are skipped when there is no reporter, state
            // or name.
            if (playableCountDown != null && name != null) {
                this.eventReporter.onEvent(playableCountDown.pageId, name, payload);
            }
        }
    }

    private void reportDroppedEvent(String pageId, String originName, String reason) {
        // The page id is reported as received, so it may be null or name a page other than the
        // active one.
        if (this.eventReporter == null || originName == null) {
            return;
        }
        final Map<String, Object> dropPayload = new HashMap<>();
        dropPayload.put("name", originName);
        dropPayload.put("reason", reason);
        this.eventReporter.onEvent(pageId, "drop_late_event", dropPayload);
    }

    /**
     * Every timer field and both computed remaining times are captured at call time. The
     * pageLoadConsumeMs argument is stored under "source".
     */
    private Map<String, Object> buildPlayablePayload(
            final LoadThrottle.PlayableCountdown playableCountDown, final String pageLoadConsumeMs,
            final Map<String, Object> originPayload) {
        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("source", pageLoadConsumeMs);
        hashMap.put("status", playableCountDown == null ?
                null :
                playableCountDown.status);

        hashMap.put("elapsedSeconds",
                playableCountDown == null ?
                        0 :
                        playableCountDown.elapsedSeconds);

        hashMap.put("waitTipsTime",
                playableCountDown == null ?
                        0 :
                        playableCountDown.waitTipsTime);

        hashMap.put("effectiveWaitTipsTime",
                this.effectiveWaitTipsTime(playableCountDown));

        hashMap.put("autoToNextTime",
                playableCountDown == null ?
                        0 :
                        playableCountDown.autoToNextTime);

        hashMap.put("nextAdTipsShowTime",
                playableCountDown == null ?
                        0 :
                        playableCountDown.nextAdTipsShowTime);

        hashMap.put("maxShowTime",
                playableCountDown == null ?
                        0 :
                        playableCountDown.maxShowTime);

        hashMap.put("autoNextRemainSeconds",
                this.computeAutoNextRemain(playableCountDown));

        hashMap.put("popupUserWaitTime",
                playableCountDown == null ?
                        0 :
                        playableCountDown.popupUserWaitTime);

        hashMap.put("popupNextAdRemainSeconds",
                this.computePopupNextAdRemain(playableCountDown));

        hashMap.put("interacted",
                playableCountDown != null &&
                        playableCountDown.interacted);

        hashMap.put("stayCurrent",
                playableCountDown != null &&
                        playableCountDown.stayCurrent);

        hashMap.put("popupBranch",
                playableCountDown != null &&
                        playableCountDown.popupBranch);

        hashMap.put("legacyCountdownEnabled",
                playableCountDown != null &&
                        playableCountDown.legacyEnabled);

        if (originPayload != null) {
            hashMap.put("payload", originPayload);
        }
        return hashMap;
    }

    private int effectiveWaitTipsTime(final LoadThrottle.PlayableCountdown playable) {
        if (playable == null) {
            return 0;
        }
        final int waitTipsTime;
        // This is the threshold maybeShowWaitTips uses, so an interaction moves the wait tips from
        // waitTipsTime to interactedWaitSeconds.
        if (playable.interacted) {
            waitTipsTime = playable.interactedWaitSeconds;
        } else {
            waitTipsTime = playable.waitTipsTime;
        }

        return waitTipsTime;
    }

    /**
     * Builds a fresh map each time, because it is nested into the event payload under "payload".
     */
    private Map<String, Object> ofFirstShow(final boolean firstShow) {
        final HashMap<String, Object> firstShowPayload = new HashMap<>();
        firstShowPayload.put("firstShow", firstShow);
        return firstShowPayload;
    }

    /**
     * 自动切下一条广告的触发时长：交互后取最大展示时长，否则为等待提示时长与自动跳转时长之和。
     */
    private int resolveMaxShowTime(final LoadThrottle.PlayableCountdown playableCountDown) {
        final int result;
        if (playableCountDown == null) {
            result = 0;
        } else if (playableCountDown.interacted) {
            result = playableCountDown.maxShowTime;
        } else {
            // Example: waitTipsTime 5 and autoToNextTime 5 give 10 before any interaction. After
            // an interaction, maxShowTime, for example 15, is used instead.
            result = playableCountDown.waitTipsTime + playableCountDown.autoToNextTime;
        }
        return result;
    }

    private int computeAutoNextRemain(final LoadThrottle.PlayableCountdown playable) {
        // Example: a threshold of 10 at 7 elapsed seconds leaves 3. Past the threshold, or with a
        // threshold of 0 or less, the result is 0.
        final int autoNextTime = this.resolveMaxShowTime(playable);
        final int remain;
        if (autoNextTime > 0 && playable != null) {
            remain = Math.max(autoNextTime - playable.elapsedSeconds, 0);
        } else {
            remain = 0;
        }

        return remain;
    }

    private int computePopupNextAdRemain(final LoadThrottle.PlayableCountdown playable) {
        final int remain;
        // Example: a wait time of 5 at 2 elapsed seconds leaves 3. A wait time of 0 or less gives
        // 0.
        if (playable != null && playable.popupUserWaitTime > 0) {
            remain = Math.max(playable.popupUserWaitTime - playable.elapsedSeconds, 0);
        } else {
            remain = 0;
        }

        return remain;
    }

    private String branchName(final LoadThrottle.PlayableCountdown playable) {
        final String branch;
        if (playable == null) {
            branch = "none";
        } else if (playable.popupBranch) {
            branch = "popup";
        } else if (playable.legacyEnabled) {
            branch = "legacy_5_plus_5";
        } else {
            branch = "legacy_disabled";
        }

        return branch;
    }

    /**
     * Diagnostic text only. It includes the effective wait-tips threshold for the current
     * interaction state.
     */
    private String describePlayableTimers(final LoadThrottle.PlayableCountdown playable) {
        String description;
        if (playable == null) {
            description = "null";
        } else {
            description = "{waitTipsTime=" + playable.waitTipsTime + ", autoToNextTime=" +
                    playable.autoToNextTime +
                    ", nextAdTipsShowTime=" +
                    playable.nextAdTipsShowTime +
                    ", maxShowTime=" +
                    playable.maxShowTime +
                    ", popupUserWaitTime=" +
                    playable.popupUserWaitTime +
                    ", effectiveWaitTipsTime=" +
                    this.effectiveWaitTipsTime(playable) +
                    '}';
        }

        return description;
    }

    private Handler getMainHandler() {
        // The handler is created once on the main looper and cached, so every tick runs on the
        // main thread whichever thread started it.
        if (this.mainHandler != null) {
            return this.mainHandler;
        } else {
            try {
                final Looper mainLooper = Looper.getMainLooper();
                if (mainLooper != null) {
                    this.mainHandler = new Handler(mainLooper);
                }
            } catch (Throwable throwable) {
                TryCatchMonitor.reportException(
                        throwable,
                        "",
                        "",
                        "",
                        1379,
                        "");
                // A failure while creating the handler is passed to TryCatchMonitor and returns
                // null. startTick then leaves the tick unscheduled, and a later call tries again.
                return null;
            }

            return this.mainHandler;
        }
    }

    private static LoadThrottle.PlayableCountdown copyPlayableCountdown(
            final LoadThrottle.PlayableCountdown playable) {
        if (playable == null) {
            return null;
        } else {
            // Copies field by field. A field added to PlayableCountdown must also be added here,
            // or snapshots will drop it.
            final PlayableCountdown result = new PlayableCountdown();
            result.pageId = playable.pageId;
            result.status = playable.status;
            result.countdownEnabled = playable.countdownEnabled;
            result.legacyEnabled = playable.legacyEnabled;
            result.popupBranch = playable.popupBranch;
            result.popupNextAdEnabled = playable.popupNextAdEnabled;
            result.loadingComplete = playable.loadingComplete;
            result.loadingHidden = playable.loadingHidden;
            result.started = playable.started;
            result.interacted = playable.interacted;
            result.popupPaused = playable.popupPaused;
            result.stayCurrent = playable.stayCurrent;
            result.waitTipsShown = playable.waitTipsShown;
            result.nextAdTipsShown = playable.nextAdTipsShown;
            result.popupNextAdTipsSent = playable.popupNextAdTipsSent;
            result.autoNextRequested = playable.autoNextRequested;
            result.skipNextRequested = playable.skipNextRequested;
            result.elapsedSeconds = playable.elapsedSeconds;
            result.waitTipsTime = playable.waitTipsTime;
            result.interactedWaitSeconds = playable.interactedWaitSeconds;
            result.autoToNextTime = playable.autoToNextTime;
            result.nextAdTipsShowTime = playable.nextAdTipsShowTime;
            result.maxShowTime = playable.maxShowTime;
            result.popupUserWaitTime = playable.popupUserWaitTime;
            return result;
        }
    }

    private static LoadThrottle.LandingCountdown copyLandingCountdown(
            final LoadThrottle.LandingCountdown source) {
        if (source == null) {
            return null;
        } else {
            // Copies field by field. A field added to LandingCountdown must also be added here, or
            // snapshots will drop it.
            final LoadThrottle.LandingCountdown copy = new LoadThrottle.LandingCountdown();
            copy.pageId = source.pageId;
            copy.status = source.status;
            copy.loadingHidden = source.loadingHidden;
            copy.countdownActive = source.countdownActive;
            copy.interactionHappened = source.interactionHappened;
            copy.popupNextAdEnabled = source.popupNextAdEnabled;
            copy.popupVisible = source.popupVisible;
            copy.popupShowRequested = source.popupShowRequested;
            copy.nextAdTipsVisible = source.nextAdTipsVisible;
            copy.skipNextRequested = source.skipNextRequested;
            copy.finished = source.finished;
            copy.stayCurrent = source.stayCurrent;
            copy.lastInteractionTime = source.lastInteractionTime;
            copy.elapsedSeconds = source.elapsedSeconds;
            copy.nextAdDelaySeconds = source.nextAdDelaySeconds;
            copy.maxPopupShowCount = source.maxPopupShowCount;
            copy.popupShowCount = source.popupShowCount;
            copy.inactivityThresholdSeconds = source.inactivityThresholdSeconds;
            copy.countDownTicks = source.countDownTicks;
            return copy;
        }
    }
    /**
     * One instance is created and reused, so removeCallbacks in stopTick can cancel the posted
     * run.
     */
    private static final class TickRunnable implements Runnable {

        private final LoadThrottle controller;

        private TickRunnable(final LoadThrottle controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            if (this.controller != null) {
                this.controller.runTick();
            }
        }
    }

    /**
     * Mutable state for the single playable page machine. Only one instance is held at a time, and
     * it is replaced on every applySpecPage.
     */
    private static final class PlayableCountdown {

        private String pageId;
        private String status;
        private boolean countdownEnabled;
        private boolean legacyEnabled;
        private boolean popupBranch;
        private boolean popupNextAdEnabled;
        private boolean loadingComplete;
        private boolean loadingHidden;
        private boolean started;
        private boolean interacted;
        private boolean popupPaused;
        private boolean stayCurrent;
        private boolean waitTipsShown;
        private boolean nextAdTipsShown;
        private boolean popupNextAdTipsSent;
        private boolean autoNextRequested;
        private boolean skipNextRequested;

        /**
         * The int durations below are compared with elapsedSeconds, which grows by one per
         * unpaused tick.
         */
        private int elapsedSeconds;

        private int waitTipsTime;
        private int interactedWaitSeconds;
        private int autoToNextTime;
        private int nextAdTipsShowTime;
        private int maxShowTime;
        private int popupUserWaitTime;

        private PlayableCountdown() {
            status = "idle";
        }
    }

    /**
     * Mutable state for the single landing page machine. Only one instance is held at a time, and
     * it is replaced on every applySpecPage.
     */
    private static final class LandingCountdown {

        private String pageId;
        private String status;
        private boolean loadingHidden;
        private boolean countdownActive;
        private boolean interactionHappened;
        private boolean popupNextAdEnabled;
        private boolean popupVisible;
        private boolean popupShowRequested;
        private boolean nextAdTipsVisible;
        private boolean skipNextRequested;
        private boolean finished;
        private boolean stayCurrent;

        private long lastInteractionTime;
        private int elapsedSeconds;
        private int countDownTicks;

        private int nextAdDelaySeconds;
        private int maxPopupShowCount;
        private int popupShowCount;
        private int inactivityThresholdSeconds;

        /**
         * These defaults are overwritten by updateLandingCountdown, which reads stayCurrent from
         * the spec page and sets lastInteractionTime to 0.
         */
        private LandingCountdown() {
            status = "idle";
            stayCurrent = true;
            lastInteractionTime = -1L;
        }
    }
    /**
     * An immutable holder of the saved countdown fields. Only LoadThrottle reads its private
     * fields, and callers can see nothing but the spec page id used for matching.
     */
    public static final class CountdownSnapshot {
        private final String specPageId;
        private final int totalSeconds;
        private final int remainSeconds;
        private final int flowTotalSeconds;
        private final int flowExtraSeconds;
        private final String localTimerPageId;
        private final int localTimerRemainSeconds;
        private final String endcardPageId;
        private final int endcardCloseDelayTotalSeconds;
        private final int endcardCloseDelayRemainSeconds;
        private final boolean endcardCloseDelayDone;
        private final boolean flowStarted;
        private final Set<String> pauseReasons;
        private final PlayableCountdown playableState;
        private final LandingCountdown landingState;

        private CountdownSnapshot(
                final String landingPageWaitMlsAd,
                final int totalSeconds,
                final int remainSeconds,
                final int flowTotalSeconds,
                final int flowExtraSeconds,
                final String localTimerPageId,
                final int localTimerRemainSeconds,
                final String endcardPageId,
                final int endcardCloseDelayTotalSeconds,
                final int endcardCloseDelayRemainSeconds,
                final boolean endcardCloseDelayDone,
                final boolean flowStarted,
                final Set<String> pauseReasons,
                final PlayableCountdown playableState,
                final LandingCountdown landingState) {
            this.specPageId = landingPageWaitMlsAd;
            this.totalSeconds = totalSeconds;
            this.remainSeconds = remainSeconds;
            this.flowTotalSeconds = flowTotalSeconds;
            this.flowExtraSeconds = flowExtraSeconds;
            this.localTimerPageId = localTimerPageId;
            this.localTimerRemainSeconds = localTimerRemainSeconds;
            this.endcardPageId = endcardPageId;
            this.endcardCloseDelayTotalSeconds = endcardCloseDelayTotalSeconds;
            this.endcardCloseDelayRemainSeconds = endcardCloseDelayRemainSeconds;
            this.endcardCloseDelayDone = endcardCloseDelayDone;
            this.flowStarted = flowStarted;
            this.pauseReasons = pauseReasons;
            this.playableState = playableState;
            this.landingState = landingState;
        }

        public String getSpecPageId() {
            return this.specPageId;
        }
    }

    /**
     * Receives show_next_ad_tips, show_wait_tips, request_auto_next, request_skip_next,
     * dialog_show and drop_late_event. Calls come on the caller's thread or on the main thread
     * during ticks.
     */
    public interface EventReporter {

        void onEvent(String pageId, String name, Map<String, Object> payload);
    }

    /**
     * Called once for each local timer that reaches zero, after the tick has published its state.
     */
    public interface FinishListener {

        void onFinish(String pageId);
    }

    /**
     * Receives a newly built EndcardConfig each time notifyState runs, including after the tick
     * breaks.
     */
    public interface StateListener {

        void onStateChanged(EndcardConfig state);
    }
}
