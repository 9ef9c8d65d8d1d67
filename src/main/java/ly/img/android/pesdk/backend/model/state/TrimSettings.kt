/*
 * Keeps a video trim range (start, end, minimum and maximum length), a mute flag and a force-trim
 * mode as persisted settings, with all times in nanoseconds. The stored raw values are clamped
 * again on every read, against each other and against the video duration taken from VideoState, so
 * getters return a consistent range even when the stored values are out of it. Setters clamp as
 * well, except in end-frame-shifting mode, where start and end are stored as given. An end of zero
 * or less means the range runs to the end of the video. The unit-based helpers convert to
 * nanoseconds and then go through the properties.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert

open class TrimSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    var forceTrimMode: ForceTrim
            by ValueImp(ForceTrim.SILENT, ForceTrim::class.java, RevertStrategy.NONE, isResetActive = true, feature = Feature.TRIM)

    // TRIMMER
    enum class ForceTrim { ALWAYS, SILENT, IF_NEEDED }

    // AUDIO
    var isMuted: Boolean by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.NONE, isResetActive = true, dirtyEvents = arrayOf(Event.MUTE_STATE))

    private var allowEndFrameShiftingValue: Boolean by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.NONE, isResetActive = true, dirtyEvents = arrayOf(Event.MUTE_STATE))

    private var allowEndFrameShifting: Boolean
        get() = allowEndFrameShiftingValue
        set(value) {
            // Keep the current trim range while switching the mode
            val startTime = startTimeInNanoseconds
            val endTime = endTimeInNanoseconds
            // Start and end are read through their clamping getters before the flag changes, then
            // written back so that the setters of the new mode store them again.
            allowEndFrameShiftingValue = value
            startTimeInNanoseconds = startTime
            endTimeInNanoseconds = endTime
        }

    private var startTimeValue: Long by ValueImp(0, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, isResetActive = true, feature = Feature.TRIM, dirtyEvents = arrayOf(Event.START_TIME))
    /**
     * The holder is kept as a field so hasNonDefaults can ask whether the end is dirty. It is not
     * reset automatically, so reset clears it itself.
     */
    private var endTimeValueHolder: Value<Long> = ValueImp(UNSPECIFIED_LENGTH, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, isResetActive = false, feature = Feature.TRIM, dirtyEvents = arrayOf(Event.END_TIME))
    private var endTimeValue: Long by endTimeValueHolder

    private var minimalVideoLengthValue: Long
            by ValueImp(MINIMAL_VIDEO_LENGTH, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, isResetActive = false, feature = Feature.TRIM, dirtyEvents = arrayOf(Event.MIN_TIME))

    private var maximumVideoLengthInNanosecondsValue: Long
            by ValueImp(UNSPECIFIED_LENGTH, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, isResetActive = false, feature = Feature.TRIM, dirtyEvents = arrayOf(Event.MAX_TIME))

    var startTimeInNanoseconds: Long
        get() {
            val end = endTimeInNanoseconds
            // Start must leave room for the minimum length and may not start before end minus the
            // maximum. For example, with end 10 s, max 4 s and min 0.5 s, start is held to 6..9.5
            // s, so a stored 2 s reads as 6 s. butMin 0 keeps both bounds non-negative.
            return startTimeValue.clamp(
                    end - maximumVideoLengthInNanoseconds butMin 0,
                    end - minimalVideoLengthInNanoseconds butMin 0)
        }
        set(value) {
            startTimeValue = when (allowEndFrameShifting) {
                true -> value
                false -> {
                    val end = endTimeInNanoseconds
                    value.clamp(
                            end - maximumVideoLengthInNanoseconds butMin 0,
                            end - minimalVideoLengthInNanoseconds butMin 0)
                }
            }
        }

    var endTimeInNanoseconds: Long
        get() {
            // A duration of 0 or 1 is taken as unknown, so the end gets no upper cap from it.
            val videoDuration = videoDurationInNanoseconds.takeIf { it > 1 } ?: Long.MAX_VALUE
            val start = startTimeValue
            var end = endTimeValue

            // An unspecified end is replaced by the video duration. When a maximum length is set,
            // that end is also stored through the setter, which clamps it.
            if (end <= 0) {
                end = videoDurationInNanoseconds
                if (maximumVideoLengthInNanosecondsValue != UNSPECIFIED_LENGTH)
                    endTimeInNanoseconds = end
            }

            // For example, with start 2 s, min 0.5 s, max 4 s, duration 10 s and stored end 9 s,
            // the bounds are 2.5..6 s, so the end reads as 6 s.
            return end.clamp(
                    start + minimalVideoLengthInNanoseconds butMax videoDuration,
                    start + maximumVideoLengthInNanoseconds butMax videoDuration)
        }
        set(value) {
            when (true) {
                // This checks for a change first, so an unchanged unspecified end is not written
                // again and is not marked dirty.
                value <= 0 -> if (endTimeValue != value) endTimeValue = value
                allowEndFrameShifting -> {
                    // The current clamped start is frozen into the raw value, and the end is
                    // stored without clamping.
                    startTimeValue = startTimeInNanoseconds
                    endTimeValue = value
                }
                else -> {
                    val start = startTimeValue
                    // Unlike the getter, only a negative duration counts as unknown here.
                    val videoDuration = videoDurationInNanoseconds.takeIf { it >= 0 } ?: Long.MAX_VALUE

                    endTimeValue = value.clamp(
                            start + minimalVideoLengthInNanoseconds butMax videoDuration,
                            start + maximumVideoLengthInNanoseconds butMax videoDuration)
                }
            }
        }

    var minimalVideoLengthInNanoseconds: Long
        get() = minimalVideoLengthValue
        set(value) {
            // The minimum length never drops below 500 ms.
            minimalVideoLengthValue = value butMin MINIMAL_VIDEO_LENGTH
        }

    var maximumVideoLengthInNanoseconds: Long
        get() = when (true) {
            (maximumVideoLengthInNanosecondsValue > 0) -> maximumVideoLengthInNanosecondsValue.clamp(
                    minimalVideoLengthValue,
                    videoDurationInNanoseconds)
            else -> videoDurationInNanoseconds
        }
        set(value) {
            // Any negative input removes the limit. Non-negative input is raised to at least 500
            // ms.
            maximumVideoLengthInNanosecondsValue = when (value >= 0) {
                true -> value butMin MINIMAL_VIDEO_LENGTH
                else -> UNSPECIFIED_LENGTH
            }
        }

    val videoDurationInNanoseconds: Long
        get() = getStateModel(VideoState::class).durationInNano

    val absoluteEndTimeInNanoseconds: Long
        get() = endTimeInNanoseconds.takeIf { it > 0 }
                ?: getStateModel(VideoState::class).durationInNano

    val trimDurationInNanoseconds: Long
        get() = absoluteEndTimeInNanoseconds - startTimeInNanoseconds

    override fun reset() {
        super.reset()
        // The trim range is cleared only when the trim feature is licensed.
        if (isAllowedWithLicensed(Feature.TRIM)) {
            startTimeValue = 0L
            endTimeValue = UNSPECIFIED_LENGTH
        }
    }

    fun setStartTime(value: Long, unit: TimeUnit) {
        startTimeInNanoseconds = convert(value, unit, TimeUnit.NANOSECONDS)
    }

    fun setEndTime(value: Long, unit: TimeUnit) {
        endTimeInNanoseconds = convert(value, unit, TimeUnit.NANOSECONDS)
    }

    fun setTime(starTime: Long, endTime: Long, unit: TimeUnit) {
        startTimeInNanoseconds = convert(starTime, unit, TimeUnit.NANOSECONDS)
        endTimeInNanoseconds = convert(endTime, unit, TimeUnit.NANOSECONDS)
    }

    fun setStartAndDuration(starTime: Long, duration: Long, unit: TimeUnit) {
        val startInNs = convert(starTime, unit, TimeUnit.NANOSECONDS)
        val durationInNs = convert(duration, unit, TimeUnit.NANOSECONDS)
        // The start is pulled back so the full duration fits in the video. For example, with a 10
        // s video, start 8 s and duration 4 s, start becomes 6 s and end becomes 10 s. The start
        // is written raw, without clamping.
        val start = startInNs butMax (videoDurationInNanoseconds - durationInNs)
        startTimeValue = start
        endTimeInNanoseconds = start + durationInNs
    }

    fun setMinimumVideoLength(value: Long, unit: TimeUnit) {
        minimalVideoLengthInNanoseconds = convert(value, unit, TimeUnit.NANOSECONDS)
    }

    fun setMaximumVideoLength(value: Long, unit: TimeUnit) {
        maximumVideoLengthInNanoseconds = convert(value, unit, TimeUnit.NANOSECONDS)
    }

    final override fun isAllowedWithLicensed(feature: Feature?): Boolean {
        // A null feature is treated as allowed.
        return if (feature != null) hasFeature(feature) else true
    }

    override fun hasNonDefaults(): Boolean {
        // An end also counts as non-default when it is dirty and lies strictly inside the video.
        // An unspecified end, or one at or past the duration, does not count.
        return super.hasNonDefaults() || (endTimeValueHolder.isDirty && endTimeValue > 0 && endTimeValue < videoDurationInNanoseconds)
    }

    object Event {

        private const val CLASS = "TrimSettings"

        // onDirtyEvent
        const val MUTE_STATE = "$CLASS.MUTE_STATE"
        const val START_TIME = "$CLASS.START_TIME"
        const val END_TIME = "$CLASS.END_TIME"
        const val MIN_TIME = "$CLASS.MIN_TIME"
        const val MAX_TIME = "$CLASS.MAX_TIME"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {

        // static
        private const val MINIMAL_VIDEO_LENGTH = 500L * 1000L * 1000L

        const val UNSPECIFIED_LENGTH = -1L

        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> =
                object : Parcelable.Creator<TrimSettings> {
                    // Restores the settings through the Parcel constructor.
                    override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)
                    override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
                }
    }

    override fun clone(): Any {
        return super.clone()
    }

}
