/*
 * Static wrappers around newer Android platform calls: audio device profiles and descriptors,
 * media metrics sessions, DRM playback components, codec vendor parameters, edge effects, view
 * translation, notifications and jobs. Most methods forward one call and return its result
 * unchanged, and the cast helpers turn an untyped object back into a platform type. The three
 * edge-effect methods catch any Throwable and fall back to an older call or to zero. The two
 * translation methods use the same container's node map: one turns node text into translation
 * requests, and the other feeds translated text back through each node's set-text action.
 */
package unnamed;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.Context;
import android.graphics.Path;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioDescriptor;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioProfile;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.metrics.LogSessionId;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackSession;
import android.media.metrics.TrackChangeEvent;
import android.os.Build;
import android.util.LongSparseArray;
import android.view.DisplayCutout;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;
import android.widget.EdgeEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public abstract class AndroidApiHelper {
    
    public static byte[] getDescriptorBytes(AudioDescriptor object) {
        return object.getDescriptor();
    }

    public static int[] getChannelMasks(AudioProfile object) {
        return object.getChannelMasks();
    }

    public static int getFormat(AudioProfile object) {
        return object.getFormat();
    }

    public static String getSocModel() {
        return Build.SOC_MODEL;
    }

    /**
     * The list is raw, so its elements come back as Object; asAudioDescriptor casts one back to
     * AudioDescriptor.
     */
    public static List getAudioDescriptors(AudioDeviceInfo object) {
        return object.getAudioDescriptors();
    }

    /**
     * The name list goes to the codec as is; unsubscribeFromVendorParameters takes the same kind
     * of list to undo the subscription.
     */
    public static void subscribeToVendorParameters(MediaCodec object, ArrayList parameterNames) {
        object.subscribeToVendorParameters(parameterNames);
    }

    /**
     * The PlaybackMetrics.Builder setters change the builder in place and ignore its return value;
     * buildPlaybackMetrics produces the finished object.
     */
    public static void setStreamSource(PlaybackMetrics.Builder object, int v) {
        object.setStreamSource(v);
    }

    public static void setNetworkBytesRead(PlaybackMetrics.Builder object, long v) {
        object.setNetworkBytesRead(v);
    }

    /**
     * Builds one ViewTranslationRequest for each id whose node carries TEXT and hands it to the
     * consumer. Ids with no entry, no node or no text are skipped.
     */
    public static void buildTranslationRequests(TranslationContainer container, long[] ids, Consumer requests) {
        ViewTranslationRequest.Builder requestBuilder;
        TranslationRequestValue textValue;
        // count is read once and the limit is reset to it on each pass, so each id is visited
        // once, from index 0 upward.
        int count = ids.length;
        int index = 0;
        for(int limit = count; index < limit; limit = count) {
            // The long id is narrowed with (int), which keeps its low 32 bits, so only ids that
            // fit in an int find their entry.
            NodeEntry entry = (NodeEntry)container.getNodes().get(((int)ids[index]));
            if(entry != null) {
                AccessibleNode node = entry.node;
                if(node != null) {
                    // Every request carries the view's autofill id and is told apart by the node
                    // id.
                    AutofillId autofillId = container.view.getAutofillId();
                    requestBuilder = new ViewTranslationRequest.Builder(autofillId, node.id);
                    Object value = node.config.entries.get(NodeProperties.TEXT);
                    if(value == null) {
                        value = null;
                    }

                    List texts = (List)value;
                    if(texts != null) {
                        // Joins the node's text list with a newline separator into one StyledText,
                        // then wraps it as translatable text.
                        textValue = TranslationRequestValue.forText(new StyledText(ListJoiner.join(texts, "\n", null, 62)));
                        requestBuilder.setValue("android:text", textValue);
                        requests.accept(requestBuilder.build());
                    }
                }
            }

            ++index;
        }
    }

    /**
     * Prefers onPullDistance, which reports the distance it consumed. If that throws any
     * Throwable, including a missing-method error where the platform lacks it, onPull is applied
     * instead and 0 is returned.
     */
    public static float pullEdgeDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        float distance;
        try {
            distance = edgeEffect.onPullDistance(deltaDistance, displacement);
        }
        catch(Throwable error) {
            edgeEffect.onPull(deltaDistance, displacement);
            distance = 0f;
        }

        return distance;
    }

    /**
     * Passes false, so the action can run without the user authenticating first.
     */
    public static void setAuthenticationNotRequired(Notification.Action.Builder notificationBuilder) {
        notificationBuilder.setAuthenticationRequired(false);
    }

    /**
     * Tries the (Context, AttributeSet) constructor with a null attribute set, and falls back to
     * the one-argument constructor if that throws.
     */
    public static EdgeEffect createEdgeEffect(Context context) {
        EdgeEffect effect;
        try {
            effect = new EdgeEffect(context, null);
        }
        catch(Throwable error) {
            effect = new EdgeEffect(context);
        }

        return effect;
    }

    /**
     * Walks the sparse array by position, so each key is visited once in ascending order. Each
     * translated text goes to the SET_TEXT action of the node found by the key narrowed to int. A
     * missing response, value, text, entry, node or action skips that key.
     */
    public static void dispatchTranslationResponses(TranslationContainer container, LongSparseArray responses) {
        NodeAction nodeAction;
        int count = responses.size();
        int index = 0;
        while(index < count) {
            long key = responses.keyAt(index);
            ViewTranslationResponse response = (ViewTranslationResponse)responses.get(key);
            // Reset for each key so that an action found for an earlier key is never invoked
            // again.
            Function1 action = null;
            if(response != null) {
                TranslationResponseValue responseValue = TranslationCompat.getTextValue(response);
                if(responseValue != null) {
                    CharSequence text = responseValue.getText();
                    if(text != null) {
                        NodeEntry entry = (NodeEntry)container.getNodes().get(((int)key));
                        if(entry != null) {
                            AccessibleNode node = entry.node;
                            if(node != null) {
                                Object value = node.config.entries.get(NodeActions.SET_TEXT);
                                if(value == null) {
                                    value = null;
                                }

                                nodeAction = (NodeAction)value;
                                if(nodeAction != null) {
                                    action = (Function1)nodeAction.action;
                                }

                                if(action != null) {
                                    // toString drops any spans in the translated CharSequence, so
                                    // only plain text reaches the node.
                                    action.invoke(new StyledText(text.toString()));
                                }
                            }
                        }
                    }
                }
            }

            ++index;
        }
    }

    public static Path getCutoutPath(DisplayCutout displayCutout) {
        return displayCutout.getCutoutPath();
    }

    /**
     * Returns 0 if getDistance throws, the same value pullEdgeDistance reports on its fallback
     * path.
     */
    public static float getDistance(EdgeEffect edgeEffect) {
        float distance;
        try {
            distance = edgeEffect.getDistance();
        }
        catch(Throwable error) {
            distance = 0f;
        }

        return distance;
    }

    public static boolean isMock(Location location) {
        return location.isMock();
    }

    public static int getStandard(AudioDescriptor object) {
        return object.getStandard();
    }

    public static int getPlaybackOffloadSupport(AudioFormat audioFormat, AudioAttributes audioAttributes) {
        return AudioManager.getPlaybackOffloadSupport(audioFormat, audioAttributes);
    }

    public static int getEncapsulationType(AudioProfile object) {
        return object.getEncapsulationType();
    }

    /**
     * Each cast helper throws ClassCastException for the wrong type, while null passes through as
     * null.
     */
    public static AudioDescriptor asAudioDescriptor(Object object) {
        return (AudioDescriptor)object;
    }

    public static AudioProfile asAudioProfile(Object object) {
        return (AudioProfile)object;
    }

    public static MediaDrm.PlaybackComponent getPlaybackComponent(MediaDrm object, byte[] sessionId) {
        return object.getPlaybackComponent(sessionId);
    }

    public static MediaDrm.PlaybackComponent asPlaybackComponent(Object object) {
        return (MediaDrm.PlaybackComponent)object;
    }

    public static LogSessionId getNoneLogSessionId() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }

    public static LogSessionId getSessionId(PlaybackSession object) {
        return object.getSessionId();
    }

    public static PlaybackMetrics buildPlaybackMetrics(PlaybackMetrics.Builder object) {
        return object.build();
    }

    public static String getStringId(LogSessionId object) {
        return object.getStringId();
    }

    public static List getAudioProfiles(AudioDeviceInfo audioDeviceInfo) {
        return audioDeviceInfo.getAudioProfiles();
    }

    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void setLogSessionId(AudioTrack audioTrack, LogSessionId id) {
        audioTrack.setLogSessionId(id);
    }

    public static void unsubscribeFromVendorParameters(MediaCodec object, ArrayList parameterNames) {
        object.unsubscribeFromVendorParameters(parameterNames);
    }

    public static void setComponentLogSessionId(MediaDrm.PlaybackComponent object, LogSessionId id) {
        object.setLogSessionId(id);
    }

    public static void setVideoFramesPlayed(PlaybackMetrics.Builder object, int v) {
        object.setVideoFramesPlayed(v);
    }

    public static void setNetworkTransferDurationMillis(PlaybackMetrics.Builder object, long v) {
        object.setNetworkTransferDurationMillis(v);
    }

    public static void reportTrackChangeEvent(PlaybackSession object, TrackChangeEvent event) {
        object.reportTrackChangeEvent(event);
    }

    public static boolean requiresSecureDecoder(MediaDrm object, String mime, int securityLevel) {
        return object.requiresSecureDecoder(mime, securityLevel);
    }

    /**
     * Compares with equals rather than ==, so an id equal to LOG_SESSION_ID_NONE counts as none
     * even when it is a different instance. A null id throws NullPointerException.
     */
    public static boolean isNoneLogSessionId(LogSessionId id) {
        return id.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }
}
