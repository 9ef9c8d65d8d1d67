package com.alnonix.opticengine.android

/** One ISO-BMFF box: its header starts at [offset], its content spans [start] until [end]. */
internal data class MovieAtom(
    val offset: Long,
    val start: Long,
    val end: Long,
    val type: String,
)

/** Timing of one fragmented track while its fragments are read, in its own [timescale]. */
internal class FragmentClock(val timescale: Long) {
    var defaultDuration = 0L
    var decodeTime = 0L
    var presentationEnd = 0L
}

/** Colour declared by a sequence parameter set (media3 `C.COLOR_*` values, -1 when absent). */
internal data class SequenceColor(val space: Int, val transfer: Int, val range: Int)

/** An accepted SDR colour and, where the stream leaves it open, the range to use instead. */
internal data class CheckedVideoColor(val color: SdrVideoColor, val rangeOverride: Int?)
