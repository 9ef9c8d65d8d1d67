/*
 * Packs a deferred call into a Runnable. The constructor stores two untyped arguments and a byte
 * opcode. run() switches on the opcode, casts both arguments to the types that branch expects, and
 * performs one action, such as relaying a player event, recomputing audio capabilities, settling a
 * JavaScript evaluation result or classifying the active network. Callers must pair each opcode
 * with arguments of matching types, or run() fails with ClassCastException. Some branches create
 * further ActionRunnable instances: opcode 5 posts an opcode 4 instance to a handler, so actions
 * can chain across threads.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

// Runs one of several deferred actions, selected by the opcode.
public final class ActionRunnable implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 28 have their own cases, and every other byte
     * value, negatives included, reaches the default branch.
     */
    public final byte opcode;
    /**
     * Cast in run() to the first type the chosen branch expects, with no check before the cast.
     */
    public final Object firstArg;
    public final Object secondArg;

    /**
     * The opcode comes last here but first among the fields. Nothing is validated at construction,
     * so a wrong pairing only shows up when run() casts.
     */
    public ActionRunnable(Object argA, Object argB, byte code) {
        this.opcode = code;
        this.firstArg = argA;
        this.secondArg = argB;
    }

    @Override
    public final void run() {
        byte code = this.opcode;
        switch (code) {
            case 0: {
                TranslationRequest request = (TranslationRequest) this.firstArg;
                LongSparseArray responses = (LongSparseArray) this.secondArg;
                // Hands the translation request and its responses, keyed by long ids, to the API
                // 31 helper.
                Api31Impl.dispatchTranslationResponses(request, responses);
                break;
            }
            case 1: {
                Context context = (Context) this.firstArg;
                CompletionSignal speedController = (CompletionSignal) this.secondArg;
                // The audio service is stored in a static field on InstructionJava before the
                // signal is opened, so the assignment comes before whatever open() releases.
                InstructionJava.audioManager = (AudioManager) context.getSystemService("audio");
                speedController.open();
                break;
            }
            case 2: {
                FormatHolder callback = (FormatHolder) this.firstArg;
                RelayEvent audioSpec = (RelayEvent) this.secondArg;
                PlayerComponentListener owner = (PlayerComponentListener) callback.listener;
                String tag = SharedStrings.DEFAULT;
                // Forwards the event to the relay owned by the player behind the holder's
                // listener.
                owner.player.eventRelay.relay(audioSpec);
                break;
            }
            case 3: {
                FormatHolder videoRenderer = (FormatHolder) this.firstArg;
                CodecCounters eventDispatcher = (CodecCounters) this.secondArg;
                // only acquires and releases the lock
                synchronized (eventDispatcher) {
                }
                // After the lock, builds an event time from the collector's reading period and
                // sends event code 1013 with a FrameMetadata made from byte 20.
                PlayerComponentListener owner = (PlayerComponentListener) videoRenderer.listener;
                String tag = SharedStrings.DEFAULT;
                EventCollector analyticsCollector = (EventCollector) owner.player.analyticsCollector;
                MediaPeriodKey eventTime = analyticsCollector.eventTimeFor((MediaPeriodKey) analyticsCollector.periodQueue.readingPeriodId);
                FrameMetadata event = new FrameMetadata((byte) 20);
                analyticsCollector.sendEvent(eventTime, 1013, event);
                break;
            }
            case 4: {
                ResultProducer host = (ResultProducer) this.firstArg;
                AudioDeviceInfo device = (AudioDeviceInfo) this.secondArg;
                // Nothing happens while the host's routing callback is null, so a reroute posted
                // by opcode 5 is ignored in that state.
                if ((RoutingCallback) host.routingCallback != null) {
                    TaggedDelegate spatializationSupport = (TaggedDelegate) host.owner;
                    CapabilitiesMonitor audioCapabilities = ((AudioOutputHost) spatializationSupport.delegate).capabilitiesMonitor;
                    // Recomputes only when a monitor exists and the device differs from the stored
                    // one, so posting the same device twice leaves capabilities untouched.
                    if (audioCapabilities != null && !device.equals(audioCapabilities.routedDevice)) {
                        audioCapabilities.routedDevice = device;
                        Context context = audioCapabilities.context;
                        AudioAttributesHolder attributes = audioCapabilities.attributes;
                        List directProfiles = audioCapabilities.queryDirectProfiles();
                        ImmutableList defaults = AudioCapabilitySet.DEFAULTS;
                        // registerReceiver with a null receiver registers nothing and only returns
                        // the current sticky HDMI plug intent. The new capability set is built
                        // from that intent, the attributes, the new device and the direct
                        // profiles.
                        audioCapabilities.onCapabilitiesChanged(AudioCapabilitySet.from(context,
                                context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")),
                                attributes, device, directProfiles));
                    }
                }
                break;
            }
            case 5: {
                ResultProducer spatializer = (ResultProducer) this.firstArg;
                AudioRouting audioRouting = (AudioRouting) this.secondArg;
                // Reads the routed device on the calling thread. A null result means nothing is
                // routed, and no event is posted.
                AudioDeviceInfo routedDevice = audioRouting.getRoutedDevice();
                if (routedDevice != null) {
                    Handler eventHandler = (Handler) spatializer.handler;
                    // Re-dispatches as opcode 4 through the spatializer's handler, so the
                    // capability recomputation runs on that handler's thread.
                    ActionRunnable rerouteEvent = new ActionRunnable(spatializer, routedDevice, (byte) 4);
                    eventHandler.post(rerouteEvent);
                }
                break;
            }
            case 6: {
                StateChannel channel = (StateChannel) this.firstArg;
                StateUpdate updater = (StateUpdate) this.secondArg;
                // Applies the updater to the current state and stores the result before emitting,
                // so the next update starts from the new value.
                Object updatedState = updater.apply(channel.state);
                channel.state = updatedState;
                EmitTask emission = new EmitTask(channel, updatedState, (byte) 1);
                LooperExecutor flowCollector = (LooperExecutor) channel.collector;
                // Emits only while the collector's looper thread is alive. If that thread has
                // ended, the state still changes but nothing is posted.
                if (flowCollector.handler.getLooper().getThread().isAlive()) {
                    flowCollector.post(emission);
                }
                break;
            }
            case 7: {
                androidx.media3.effect.a effectChain = (androidx.media3.effect.a) this.firstArg;
                Exception error = (Exception) this.secondArg;
                // Wraps the exception through k.a with the long constant also used by opcodes 16,
                // 17 and 28, then reports it through d.a.
                effectChain.d.a(androidx.media3.common.k.a(error, -9223372036854775807L));
                break;
            }
            case 8: {
                ActivityBase activity = (androidx.activity.b) this.firstArg;
                androidx.activity.f cancelListener = (androidx.activity.f) this.secondArg;
                int i = androidx.activity.b.Q;
                // Wraps the cancel listener and the activity in an opcode 0 CancelTask and appends
                // it to the activity's ready callbacks. Nothing runs immediately.
                CancelTask listener = new CancelTask(cancelListener, activity, (byte) 0);
                activity.readyCallbacks.add(listener);
                break;
            }
            case 9: {
                InputRegistration producer = (InputRegistration) this.firstArg;
                androidx.media3.common.b format = (androidx.media3.common.b) this.secondArg;
                InputRegistry compositionHolder = producer.registry;
                // Registers only when the registry state is nonzero and the producer is not
                // released; otherwise this is a no-op. checkNotNull throws NullPointerException if
                // the surface is null at this point.
                if (compositionHolder.state != 0 && !producer.released) {
                    producer.input = compositionHolder.registerInput(Preconditions.checkNotNull(compositionHolder.surface), producer.inputId, format, false);
                    // Added to the pending list after its input is assigned, so entries added here
                    // already hold their input.
                    compositionHolder.pendingRegistrations.add(producer);
                }
                break;
            }
            case 10: {
                NodeProcessor nodeProcessor = (NodeProcessor) this.firstArg;
                ProcessingNode node = (ProcessingNode) this.secondArg;
                // Submits the payload of the node's media item to the processor's sink.
                nodeProcessor.sink.submit(node.mediaItem.payload);
                break;
            }
            case 11: {
                FrameSource imageLoader = (FrameSource) this.firstArg;
                OutputFrame output = (OutputFrame) this.secondArg;
                imageLoader.loader.output.deliver(output);
                break;
            }
            case 12: {
                Promoter promoter = (Promoter) this.firstArg;
                androidx.core.util.a consumer = (androidx.core.util.a) this.secondArg;
                // Hands over the promoter's promotedNode as it is when run() executes, not when
                // the runnable was built.
                consumer.accept(promoter.promotedNode);
                break;
            }
            case 13: {
                androidx.media3.exoplayer.d itemProcessor = (androidx.media3.exoplayer.d) this.firstArg;
                PlaybackUpdate message = (PlaybackUpdate) this.secondArg;
                // Subtracts the acknowledged count from the pending counter J and keeps the
                // result. The rest runs only when J reaches exactly zero: for example, J = 3 with
                // an acknowledgement of 2 leaves 1, and the update waits.
                int pendingOperations = itemProcessor.J -= message.acknowledgedCount;
                // A pending reason is latched in K, with L set. A reason from an earlier partial
                // acknowledgement therefore survives until the counter drains.
                if (message.hasPendingReason) {
                    itemProcessor.K = message.reason;
                    itemProcessor.L = true;
                }
                if (pendingOperations == 0) {
                    MediaTimeline timeline = message.snapshot.timeline;
                    // When the timeline goes from non-empty to empty, the stored index p0 is reset
                    // to -1 and the position q0 to 0.
                    if (!itemProcessor.o0.timeline.isEmpty() && timeline.isEmpty()) {
                        itemProcessor.p0 = -1;
                        itemProcessor.q0 = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List streams = Arrays.asList(((CompositeTimeline) timeline).children);
                        // Copies each child timeline onto the holder at the same index. The child
                        // count must equal the size of p, or checkState throws
                        // IllegalStateException.
                        Preconditions.checkState(streams.size() == itemProcessor.p.size());
                        for (int i = 0; i < streams.size(); i++) {
                            ((SourceHolder) itemProcessor.p.get(i)).timeline = (MediaTimeline) streams.get(i);
                        }
                    }
                    int windowIndex = -1;
                    boolean isDiskontinuity = true;
                    long timestampUs = -9223372036854775807L;
                    // A discontinuity is considered only when a reason was latched in L. Otherwise
                    // the update goes out with index -1 and no discontinuity.
                    if (itemProcessor.L) {
                        boolean bothEmpty = message.snapshot.timeline.isEmpty() && itemProcessor.o0.timeline.isEmpty();
                        boolean samePeriod = message.snapshot.periodId.isSamePeriod(itemProcessor.o0.periodId);
                        boolean samePosition = message.snapshot.requestedPositionUs == itemProcessor.o0.positionUs;
                        // No discontinuity when both timelines are empty, or when both period and
                        // requested position match the previous snapshot. For example, the same
                        // period at 5 000 000 both times gives no discontinuity.
                        if (bothEmpty || samePeriod && samePosition) {
                            isDiskontinuity = false;
                        }
                        if (isDiskontinuity) {
                            windowIndex = itemProcessor.R();
                            // For a content period in a non-empty timeline, the timestamp is the
                            // requested position plus the period offset, looked up into the reused
                            // object o; for example, 2 000 000 plus 500 000 gives 2 500 000. For
                            // ads or an empty timeline, it is the requested position alone.
                            if (!timeline.isEmpty() && !message.snapshot.periodId.isAd()) {
                                PlaybackSnapshot playerInfo = message.snapshot;
                                MediaPeriodKey periodId = playerInfo.periodId;
                                long contentPosition = playerInfo.requestedPositionUs;
                                Object periodUid = periodId.periodUid;
                                PeriodInfo period = itemProcessor.o;
                                timeline.getPeriodByUid(periodUid, period);
                                timestampUs = contentPosition + period.offsetUs;
                            } else {
                                timestampUs = message.snapshot.requestedPositionUs;
                            }
                        }
                    } else {
                        windowIndex = -1;
                        isDiskontinuity = false;
                    }
                    // L is cleared before D0, so the next update starts with no latched reason. K
                    // is left as is and passed along.
                    itemProcessor.L = false;
                    itemProcessor.D0(message.snapshot, 1, isDiskontinuity, itemProcessor.K, timestampUs, windowIndex, false);
                }
                break;
            }
            case 14: {
                androidx.media3.transformer.s transmissionHolder = (androidx.media3.transformer.s) this.firstArg;
                ExportListener listener = (ExportListener) this.secondArg;
                // Schedules a ListenerTask for this holder and listener through b.e, with -1 as
                // the first argument.
                transmissionHolder.b.e(-1, new ListenerTask(transmissionHolder, listener));
                break;
            }
            case 15: {
                androidx.media3.effect.b combinatorHolder = (androidx.media3.effect.b) this.firstArg;
                androidx.media3.common.util.h metadata = (androidx.media3.common.util.h) this.secondArg;
                // Passes the metadata's two fields a and b to j.c.
                combinatorHolder.j.c(metadata.a, metadata.b);
                break;
            }
            case 16: {
                androidx.media3.effect.b combinatorHolder = (androidx.media3.effect.b) this.firstArg;
                InterruptedException error = (InterruptedException) this.secondArg;
                // Same wrapping as opcode 7, reported through j.a.
                combinatorHolder.j.a(androidx.media3.common.k.a(error, -9223372036854775807L));
                break;
            }
            case 17: {
                androidx.media3.effect.b combinatorHolder = (androidx.media3.effect.b) this.firstArg;
                androidx.media3.common.util.g.a error = (androidx.media3.common.util.g.a) this.secondArg;
                // Same wrapping as opcode 16, applied to this error type.
                combinatorHolder.j.a(androidx.media3.common.k.a(error, -9223372036854775807L));
                break;
            }
            case 18: {
                androidx.media3.effect.b combinatorHolder = (androidx.media3.effect.b) this.firstArg;
                androidx.media3.common.k error = (androidx.media3.common.k) this.secondArg;
                // Already of the wrapped type, so it goes to j.a unchanged.
                combinatorHolder.j.a(error);
                break;
            }
            case 19: {
                kotlinx.coroutines.e channel = (kotlinx.coroutines.e) this.firstArg;
                ResumeHandle resumption = (ResumeHandle) this.secondArg;
                // Resumes the given handle on the channel, with kotlin.d0.a as the value.
                channel.y(resumption, kotlin.d0.a);
                break;
            }
            case 20: {
                androidx.core.util.a consumer = (androidx.core.util.a) this.firstArg;
                androidx.javascriptengine.j envHolder = (androidx.javascriptengine.j) this.secondArg;
                // Passes the environment holder straight to the consumer.
                consumer.accept(envHolder);
                break;
            }
            case 21: {
                SyncCallbackImpl target = (SyncCallbackImpl) this.firstArg;
                AssetFileDescriptor resultFile = (AssetFileDescriptor) this.secondArg;
                EvaluationTracker tracker = target.tracker;
                androidx.concurrent.futures.b.a completer = target.completer;
                // The completer leaves the tracker's pending set before the read, so it is removed
                // whether the read succeeds or fails.
                tracker.removePending(completer);
                String result;
                try {
                    // Reads the whole descriptor into a string, passing false through to
                    // Worker.readToString.
                    result = Worker.readToString(resultFile, false);
                } catch (IOException | UnsupportedOperationException ex) {
                    // I/O and unsupported-operation failures become an EvaluationFailedException
                    // carrying the cause's message. break skips the success call, so the completer
                    // is settled only once.
                    completer.c(new EvaluationFailedException("Retrieving result failed: " + ex.getMessage()));
                    break;
                } catch (ResultReadException ex) {
                    String message = ex.getMessage();
                    // A read failure that has a message keeps it. A null message uses the
                    // no-argument constructor of b.
                    if (message != null) {
                        completer.c(new androidx.javascriptengine.b(message));
                    } else {
                        completer.c(new androidx.javascriptengine.b());
                    }
                    break;
                }
                // Reached only when the read returned without throwing.
                completer.b(result);
                break;
            }
            case 22: {
                Context context = (Context) this.firstArg;
                SandboxConnection observer = (SandboxConnection) this.secondArg;
                AtomicBoolean bound = androidx.javascriptengine.g.E;
                // Unbinds the sandbox service connection from the given context.
                context.unbindService(observer);
                break;
            }
            case 23: {
                ContentStateConsumer posterListener = (ContentStateConsumer) this.firstArg;
                ContentState contentState = (ContentState) this.secondArg;
                // Passes the content state to the poster listener.
                posterListener.accept(contentState);
                break;
            }
            case 24: {
                ErrorForwarder provider = (ErrorForwarder) this.firstArg;
                androidx.media3.common.k exception = (androidx.media3.common.k) this.secondArg;
                // Reports the error to the provider's listener unchanged, unlike opcode 28, which
                // re-wraps it.
                provider.listener.onError(exception);
                break;
            }
            case 25: {
                NetworkTypeTracker tracker = (NetworkTypeTracker) this.firstArg;
                Context context = (Context) this.secondArg;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registers a BroadcastHandler with opcode 3, holding the tracker, for
                // connectivity-change broadcasts. Nothing in this branch unregisters it.
                BroadcastHandler connectivityReceiver = new BroadcastHandler(tracker, (byte) 3);
                context.registerReceiver(connectivityReceiver, intentFilter);
                break;
            }
            case 26: {
                BroadcastHandler connectivityReceiver = (BroadcastHandler) this.firstArg;
                Context context = (Context) this.secondArg;
                NetworkTypeTracker tracker = (NetworkTypeTracker) connectivityReceiver.target;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // maps the active connection to a network type code
                int networkTypeInt = 0;
                // A missing connectivity service leaves the code at 0, and so does a
                // SecurityException while reading the active network.
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = null;
                    boolean readable = true;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException ex) {
                        readable = false;
                    }
                    if (readable) {
                        // No active network, or one that is not connected, yields 1.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            networkTypeInt = 1;
                        } else {
                            // Connection types 0, 4 and 5 are classified by subtype. Type 1 yields
                            // 2, type 6 yields 5, type 9 yields 7, and any other type yields 8.
                            switch (activeNetworkInfo.getType()) {
                                case 0:
                                case 4:
                                case 5:
                                    // Subtypes 1 and 2 give 3; subtypes 3 to 12, 14, 15 and 17
                                    // give 4; 13 gives 5; 18 gives 2; any unlisted subtype gives
                                    // 6. For example, type 0 with subtype 13 gives 5.
                                    switch (activeNetworkInfo.getSubtype()) {
                                        case 1:
                                        case 2:
                                            networkTypeInt = 3;
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                            networkTypeInt = 4;
                                            break;
                                        case 13:
                                            networkTypeInt = 5;
                                            break;
                                        case 18:
                                            networkTypeInt = 2;
                                            break;
                                        case 20:
                                            // Subtype 20 yields 9 on SDK 29 and later, and 0
                                            // before that.
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                networkTypeInt = 9;
                                            } else {
                                                networkTypeInt = 0;
                                            }
                                            break;
                                        default:
                                            networkTypeInt = 6;
                                            break;
                                    }
                                    break;
                                case 1:
                                    networkTypeInt = 2;
                                    break;
                                case 6:
                                    networkTypeInt = 5;
                                    break;
                                case 9:
                                    networkTypeInt = 7;
                                    break;
                                default:
                                    networkTypeInt = 8;
                                    break;
                            }
                        }
                    }
                }
                // On SDK 31 and later, a result of 5 is not passed on directly. A display-info
                // callback is registered on the tracker's executor and unregistered right away,
                // and updateNetworkType is called here only if one of those calls throws, then
                // with 5.
                if (Build.VERSION.SDK_INT >= 31 && networkTypeInt == 5) {
                    try {
                        // checkNotNull throws NullPointerException when there is no telephony
                        // service, and the RuntimeException catch turns that into an update with
                        // 5.
                        TelephonyManager telephonyManager = Preconditions.checkNotNull((TelephonyManager) context.getSystemService("phone"));
                        DisplayInfoCallback callback = new DisplayInfoCallback(tracker);
                        Executor executor = (Executor) tracker.executor;
                        telephonyManager.registerTelephonyCallback(executor, callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException ex) {
                        tracker.updateNetworkType(5);
                    }
                } else {
                    // Every other result, including 0 from an unreadable network, goes straight to
                    // the tracker.
                    tracker.updateNetworkType(networkTypeInt);
                }
                break;
            }
            case 27: {
                kotlinx.coroutines.selects.e channel = (kotlinx.coroutines.selects.e) this.firstArg;
                SelectHandle resumption = (SelectHandle) this.secondArg;
                // Resumes the select handle on the channel, with kotlin.d0.a as the value.
                channel.j(resumption, kotlin.d0.a);
                break;
            }
            case 28: {
                OutputErrorRelay output = (OutputErrorRelay) this.firstArg;
                androidx.media3.common.k failure = (androidx.media3.common.k) this.secondArg;
                // Re-wraps the failure through k.a with the long constant before reporting it,
                // unlike opcode 24.
                output.errorListener.onError(androidx.media3.common.k.a(failure, -9223372036854775807L));
                break;
            }
            // Any opcode not matched above lands here, so an unexpected byte is handled as frame
            // delivery to a FrameConsumer.
            default: {
                FrameConsumer consumer = (FrameConsumer) this.firstArg;
                OutputFrame frame = (OutputFrame) this.secondArg;
                consumer.consume(frame);
            }
        }
    }
}
