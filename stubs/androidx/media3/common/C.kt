// Stand-in for androidx.media3:media3-common (C constants): only the values the project uses.
package androidx.media3.common

object C {
    const val TIME_END_OF_SOURCE = Long.MIN_VALUE
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val COLOR_SPACE_BT709 = 1
    const val COLOR_SPACE_BT601 = 2
    const val COLOR_SPACE_BT2020 = 6
    const val COLOR_RANGE_LIMITED = 2
    const val COLOR_RANGE_FULL = 1
    const val COLOR_TRANSFER_SRGB = 2
    const val COLOR_TRANSFER_SDR = 3
    const val COLOR_TRANSFER_ST2084 = 6
    const val COLOR_TRANSFER_HLG = 7
}
