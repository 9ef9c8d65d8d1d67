/*
 * Chooses media tracks per renderer and manages the parameters that drive that choice. The static
 * helpers share a TrackDefinition array indexed by renderer: selectOverrides fills entries from
 * per-group overrides, and clearDisabledTracks and clearUnavailableSamples null entries out.
 * findSelectionForType, selectSingleTrack and selectBestVideoOverride find or score candidates,
 * with the language helpers ranking formats. Instance state keeps requestedParameters, which
 * setParameters edits, apart from parameters, which applyParameters swaps in and, when they
 * differ, posts to the playback controller's handler.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackSelector {
    public static final Ordering FORMAT_VALUE_ORDERING = Ordering.from(new OrderingLambda((byte) 5));
    public PlaybackController parameterCache;
    public TrackSelectionCache trackSelectionCache;
    public volatile Thread playbackThread;
    public BandwidthTracker bandwidthMeter;
    public Boolean cachedFlag;
    public final Context context;
    public final MultiLambda timestampHolder;
    /**
     * Parameters in force. applyParameters replaces them and compares old and new with equals.
     */
    public TrackSelectorParameters parameters;
    /**
     * Parameters as last requested through setParameters. They start equal to parameters, and
     * setParameters never copies them into it.
     */
    public TrackSelectorParameters requestedParameters;
    public AudioCapabilitiesInfo audioCapabilities;

    public TrackSelector(Context context) {
        MultiLambda factory = new MultiLambda((byte) 14);
        TrackSelectorParameters defaults = TrackSelectorParameters.DEFAULT;
        // The application context is kept rather than the given one. A null context is allowed,
        // but a warning is logged when the parameters constrain the audio channel count.
        this.context = context != null ? context.getApplicationContext() : null;
        this.timestampHolder = factory;
        if (defaults == null) {
            defaults.getClass();
            ParametersBuilder builder = new ParametersBuilder(defaults);
            builder.apply(defaults);
            defaults = new TrackSelectorParameters(builder);
        }
        this.parameters = defaults;
        this.requestedParameters = defaults;
        this.audioCapabilities = AudioCapabilitiesInfo.DEFAULT;
        if (defaults.constrainAudioChannelCount && context == null) {
            LogUtil.warn("DefaultTrackSelector", "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
        }
    }

    public static void clearUnavailableSamples(RendererTrackInfo mappedTrackInfo, TrackSelectorParameters parameters, TrackDefinition[] selections) {
        int rendererCount = mappedTrackInfo.rendererCount;
        for (int i = 0; i < rendererCount; i++) {
            TrackGroupList trackGroup = ((TrackGroupList[]) mappedTrackInfo.trackGroups)[i];
            Map overrides = (Map) parameters.selectionOverrides.get(i);
            // For each renderer whose group is a key in that renderer's selectionOverrides map, a
            // null mapped value clears the selection, while a non-null value ends the method after
            // Checks.fail().
            if (overrides != null && overrides.containsKey(trackGroup)) {
                Map map = (Map) parameters.selectionOverrides.get(i);
                if (map != null && map.get(trackGroup) != null) {
                    Checks.fail();
                    return;
                }
                selections[i] = null;
            }
        }
    }

    public static void clearDisabledTracks(RendererTrackInfo mappedTrackInfo, TrackSelectorParameters parameters, TrackDefinition[] selectedOverrides) {
        // A renderer's slot is cleared when its index is flagged in rendererDisabledFlags or its
        // type is listed in disabledTrackTypes; other slots are left as they were.
        for (int i = 0; i < mappedTrackInfo.rendererCount; i++) {
            int rendererType = ((int[]) mappedTrackInfo.rendererTypes)[i];
            if (parameters.rendererDisabledFlags.get(i) || parameters.disabledTrackTypes.contains(rendererType)) {
                selectedOverrides[i] = null;
            }
        }
    }

    public static void selectOverrides(RendererTrackInfo mappedTrackInfo, TrackSelectorParameters parameters, TrackDefinition[] override) {
        int rendererCount = mappedTrackInfo.rendererCount;
        TrackGroupList[] trackGroupArr = (TrackGroupList[]) mappedTrackInfo.trackGroups;
        HashMap map = new HashMap<>();
        int i = 0;
        // Overrides are gathered from every renderer's groups first and then from the unmapped
        // groups, into one map keyed by track type, so each type resolves to one override across
        // all renderers.
        for (int groupIndex = 0; groupIndex < rendererCount; groupIndex++) {
            collectOverrides(trackGroupArr[groupIndex], parameters, map);
        }
        collectOverrides((TrackGroupList) mappedTrackInfo.unmappedTrackGroups, parameters, map);
        // Each renderer takes the override for its type. An empty index list, or a group not found
        // in that renderer's own groups, stores null, and renderers whose type has no override
        // keep their existing entry.
        for (; i < rendererCount; i++) {
            TrackOverride callElement = (TrackOverride) map.get(((int[]) mappedTrackInfo.rendererTypes)[i]);
            if (callElement != null) {
                TrackGroupInfo trackGroup = callElement.group;
                AbstractCollection list = callElement.trackIndices;
                TrackDefinition selection;
                if (!list.isEmpty()) {
                    int indexOf = trackGroupArr[i].groups.indexOf(trackGroup);
                    if (indexOf < 0) {
                        indexOf = -1;
                    }
                    if (indexOf != -1) {
                        selection = new TrackDefinition(trackGroup, Ints.toArray(list));
                    } else {
                        selection = null;
                    }
                } else {
                    selection = null;
                }
                override[i] = selection;
            }
        }
    }

    // Keeps one override per track type, preferring one that selects tracks.
    public static void collectOverrides(TrackGroupList trackGroups, TrackSelectorParameters parameters, HashMap map) {
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroupInfo trackGroup = trackGroups.get(i);
            TrackOverride override = (TrackOverride) parameters.trackOverrides.get(trackGroup);
            if (override != null) {
                int type = override.group.type;
                TrackOverride existing = (TrackOverride) map.get(type);
                // Example: an empty override seen first is replaced by a later one with indices,
                // but a non-empty first override is never replaced.
                if (existing == null || existing.trackIndices.isEmpty() && !override.trackIndices.isEmpty()) {
                    map.put(type, override);
                }
            }
        }
    }

    /**
     * Scans in renderer order and returns the first non-null selection whose group has the given
     * type, paired with its index, or null when none matches.
     */
    public static Pair findSelectionForType(TrackDefinition[] selections, int type) {
        for (int i = 0; i < selections.length; i++) {
            TrackDefinition selection = selections[i];
            if (selection != null && selection.group.type == type) {
                return Pair.create(selection, i);
            }
        }
        return null;
    }

    /**
     * Returns the position in preferredLanguages of the first language that matches any entry of
     * format.c, so lower is better. Integer.MAX_VALUE means no match and ranks after every match.
     */
    public static int findPreferredLanguageIndex(androidx.media3.common.b format, ImmutableList preferredLanguages) {
        for (int i = 0; i < preferredLanguages.size(); i++) {
            for (int i2 = 0; i2 < format.c.size(); i2++) {
                if (((FormatLabel) format.c.get(i2)).language.equals(preferredLanguages.get(i))) {
                    return i;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Scores 4 for an exact match, 3 when either normalized tag is a prefix of the other, 2 when
     * the parts before the first hyphen agree, and 0 otherwise. Example: en against en-US gives 3,
     * and pt-BR against pt-PT gives 2.
     */
    public static int getLanguageMatchScore(androidx.media3.common.b format, String selectedLanguage, boolean isLongMatch) {
        boolean selectedEmpty = TextUtils.isEmpty(selectedLanguage);
        String formatLanguage = format.d;
        if (!selectedEmpty && selectedLanguage.equals(formatLanguage)) {
            return 4;
        }
        String normalizedSelected = normalizeLanguage(selectedLanguage);
        String normalizedFormat = normalizeLanguage(formatLanguage);
        if (normalizedFormat == null || normalizedSelected == null) {
            // With a null, empty or und language on either side the score is 0, except that it is
            // 1 when isLongMatch is true and the format's language is the missing one, whatever
            // the selected language is.
            return (!isLongMatch || normalizedFormat != null) ? 0 : 1;
        }
        if (normalizedFormat.startsWith(normalizedSelected) || normalizedSelected.startsWith(normalizedFormat)) {
            return 3;
        }
        String tag = EmptyTag.VALUE;
        return normalizedFormat.split("-", 2)[0].equals(normalizedSelected.split("-", 2)[0]) ? 2 : 0;
    }

    public static String normalizeLanguage(String language) {
        // Null, empty and und all normalize to null. Any other value is returned unchanged, with
        // no case folding.
        if (!TextUtils.isEmpty(language) && !TextUtils.equals(language, "und")) {
            return language;
        }
        return null;
    }

    public static TrackDefinition selectSingleTrack(TrackGroupList trackGroups, int[][] formatSupport, TrackSelectorParameters parameters) {
        parameters.selectionPreferences.getClass();
        TrackGroupInfo selectedGroup = null;
        TrackScore selectedScore = null;
        int selectedIndex = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroupInfo trackGroup = trackGroups.get(groupIndex);
            int[] support = formatSupport[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                // A track is considered only if RendererSupport.isFormatSupported accepts its
                // support value. It replaces the current pick only when strictly better, comparing
                // preferred and then supported with true ranking above false, so the earliest of
                // equally scored tracks wins.
                if (RendererSupport.isFormatSupported(support[trackIndex], parameters.allowExceedingCapabilities)) {
                    androidx.media3.common.b format = trackGroup.formats[trackIndex];
                    TrackScore score = new TrackScore(support[trackIndex], format);
                    if (selectedScore == null || ComparisonChain.start().compareFalseFirst(score.preferred, selectedScore.preferred)
                            .compareFalseFirst(score.supported, selectedScore.supported).result() > 0) {
                        selectedGroup = trackGroup;
                        selectedIndex = trackIndex;
                        selectedScore = score;
                    }
                }
            }
        }
        // Null when no track in any group passed the support check.
        if (selectedGroup == null) {
            return null;
        }
        return new TrackDefinition(selectedGroup, selectedIndex);
    }

    /**
     * Collects candidate track lists for every renderer whose type equals rendererIndex. It
     * returns the list the comparator ranks highest, as a TrackDefinition paired with its first
     * track's renderer index, or null when there are no candidates.
     */
    public static Pair selectBestVideoOverride(int rendererIndex, RendererTrackInfo mappedTrackInfo, int[][][] formatSupport, TrackInfoFactory selectorFactory, Comparator comparator) {
        ArrayList arrayList = new ArrayList<>();
        int rendererCount = mappedTrackInfo.rendererCount;
        for (int i3 = 0; i3 < rendererCount; i3++) {
            if (rendererIndex == ((int[]) mappedTrackInfo.rendererTypes)[i3]) {
                TrackGroupList trackGroups = ((TrackGroupList[]) mappedTrackInfo.trackGroups)[i3];
                for (int i4 = 0; i4 < trackGroups.length; i4++) {
                    TrackGroupInfo trackGroup = trackGroups.get(i4);
                    // The factory's list is read at indices 0 to trackGroup.length - 1, so it must
                    // hold at least one entry per track.
                    List adaptiveTrackSelections = selectorFactory.create(i3, trackGroup, formatSupport[i3][i4]);
                    int trackCount = trackGroup.length;
                    boolean[] taken = new boolean[trackCount];
                    for (int i6 = 0; i6 < trackCount; i6++) {
                        TrackInfo track = (TrackInfo) adaptiveTrackSelections.get(i6);
                        int eligibility = track.getSelectionEligibility();
                        // Eligibility 0 skips a track and 1 makes it a list of its own.
                        // Eligibility 2 starts a list that absorbs later eligibility-2 tracks
                        // compatible with it, and absorbed tracks are marked taken so they never
                        // start a list themselves.
                        if (!taken[i6] && eligibility != 0) {
                            AbstractCollection collection;
                            if (eligibility == 1) {
                                collection = ImmutableList.of(track);
                            } else {
                                ArrayList adaptiveTracks = new ArrayList<>();
                                adaptiveTracks.add(track);
                                for (int i7 = i6 + 1; i7 < trackCount; i7++) {
                                    TrackInfo otherTrack = (TrackInfo) adaptiveTrackSelections.get(i7);
                                    if (otherTrack.getSelectionEligibility() == 2 && track.isCompatibleForAdaptationWith(otherTrack)) {
                                        adaptiveTracks.add(otherTrack);
                                        taken[i7] = true;
                                    }
                                }
                                collection = adaptiveTracks;
                            }
                            arrayList.add(collection);
                        }
                    }
                }
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        // Collections.max keeps the first of equally ranked lists.
        List list = (List) Collections.max(arrayList, comparator);
        int[] trackIndices = new int[list.size()];
        for (int i8 = 0; i8 < list.size(); i8++) {
            trackIndices[i8] = ((TrackInfo) list.get(i8)).trackIndex;
        }
        // The track indices of every list member are combined under the first track's group and
        // renderer index.
        TrackInfo first = (TrackInfo) list.get(0);
        return Pair.create(new TrackDefinition(first.group, trackIndices), first.rendererIndex);
    }

    public final void setParameters(SelectionParameters parameters) {
        // Null is ignored. A full TrackSelectorParameters replaces requestedParameters outright,
        // while any other SelectionParameters is applied on top of the current requestedParameters
        // through a ParametersBuilder.
        if (parameters == null) {
            return;
        }
        if (parameters instanceof TrackSelectorParameters) {
            this.requestedParameters = (TrackSelectorParameters) parameters;
            return;
        }
        ParametersBuilder builder = new ParametersBuilder(this.requestedParameters);
        builder.apply(parameters);
        this.requestedParameters = new TrackSelectorParameters(builder);
    }

    public final void updateParameters(SelectionParameters parameters) {
        if (parameters instanceof TrackSelectorParameters) {
            applyParameters((TrackSelectorParameters) parameters);
        }
        // Merge the given values onto the current parameters and apply the result.
        ParametersBuilder builder = new ParametersBuilder(this.parameters);
        builder.apply(parameters);
        applyParameters(new TrackSelectorParameters(builder));
    }

    public final void applyParameters(TrackSelectorParameters newParameters) {
        // A null argument throws before any state changes.
        Preconditions.checkNotNull(newParameters);
        boolean unchanged = this.parameters.equals(newParameters);
        this.parameters = newParameters;
        // Equal parameters are still stored but cause no warning and no message to the controller.
        if (!unchanged) {
            if (newParameters.constrainAudioChannelCount && this.context == null) {
                LogUtil.warn("DefaultTrackSelector", "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
            }
            PlaybackController playbackController = this.parameterCache;
            if (playbackController != null) {
                // newParameters travels as the message object to parameterCache's handler. This
                // step is skipped while parameterCache is null.
                playbackController.handler.obtainMessage(10, newParameters).sendToTarget();
            }
        }
    }
}
