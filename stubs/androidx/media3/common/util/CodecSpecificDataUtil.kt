// Stand-in for androidx.media3:media3-common (CodecSpecificDataUtil): splits Annex B data.
package androidx.media3.common.util

object CodecSpecificDataUtil {
    private val START_CODE = byteArrayOf(0, 0, 0, 1)

    /** Splits data made of NAL units that each start with 00 00 00 01; null if it does not start so. */
    @JvmStatic
    fun splitNalUnits(data: ByteArray): Array<ByteArray>? {
        if (!startsAt(data, 0)) return null
        val starts = ArrayList<Int>()
        var index = 0
        while (index <= data.size - START_CODE.size) {
            if (startsAt(data, index)) {
                starts += index
                index += START_CODE.size
            } else {
                index++
            }
        }
        return Array(starts.size) { unit ->
            val end = if (unit + 1 < starts.size) starts[unit + 1] else data.size
            data.copyOfRange(starts[unit], end)
        }
    }

    private fun startsAt(data: ByteArray, index: Int): Boolean =
        index + START_CODE.size <= data.size && START_CODE.indices.all { data[index + it] == START_CODE[it] }
}
