// Stand-in for androidx.media3:media3-container (NalUnitUtil): reads the colour description of
// H.264 sequence parameter sets, and the profile of H.265 ones (their colour is left unknown).
package androidx.media3.container

import androidx.media3.common.C
import androidx.media3.common.Format

object NalUnitUtil {
    /**
     * Holds only the colour fields, while media3's SpsData also carries the profile, picture size,
     * frame numbering and other values parsed from the SPS.
     */
    class SpsData(@JvmField val colorSpace: Int, @JvmField val colorRange: Int, @JvmField val colorTransfer: Int)

    class H265ProfileTierLevel(@JvmField val generalProfileIdc: Int)

    class H265VpsData

    class H265SpsData(
        @JvmField val profileTierLevel: H265ProfileTierLevel,
        @JvmField val colorSpace: Int,
        @JvmField val colorRange: Int,
        @JvmField val colorTransfer: Int,
    )

    /** Parses an H.264 SPS whose payload starts after the NAL header byte at [offset]. */
    @JvmStatic
    fun parseSpsNalUnit(data: ByteArray, offset: Int, limit: Int): SpsData {
        val bits = BitReader(unescape(data, offset + 1, limit))
        val profile = bits.bits(8)
        bits.skip(16)
        bits.ue()
        if (profile in setOf(100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135)) {
            val chroma = bits.ue()
            if (chroma == 3) bits.skip(1)
            bits.ue(); bits.ue(); bits.skip(1)
            if (bits.flag()) {
                repeat(if (chroma != 3) 8 else 12) { list ->
                    if (bits.flag()) {
                        var last = 8
                        var next = 8
                        repeat(if (list < 6) 16 else 64) {
                            if (next != 0) next = (last + bits.se() + 256) % 256
                            if (next != 0) last = next
                        }
                    }
                }
            }
        }
        bits.ue()
        when (bits.ue()) {
            0 -> bits.ue()
            1 -> {
                bits.skip(1); bits.se(); bits.se()
                repeat(bits.ue()) { bits.se() }
            }
        }
        bits.ue(); bits.skip(1); bits.ue(); bits.ue()
        if (!bits.flag()) bits.skip(1)
        bits.skip(1)
        if (bits.flag()) repeat(4) { bits.ue() }
        var space = Format.NO_VALUE
        var range = Format.NO_VALUE
        var transfer = Format.NO_VALUE
        if (bits.flag()) {
            if (bits.flag() && bits.bits(8) == 255) bits.skip(32)
            if (bits.flag()) bits.skip(1)
            if (bits.flag()) {
                bits.skip(3)
                range = if (bits.flag()) C.COLOR_RANGE_FULL else C.COLOR_RANGE_LIMITED
                if (bits.flag()) {
                    space = colorSpace(bits.bits(8))
                    transfer = colorTransfer(bits.bits(8))
                }
            }
        }
        return SpsData(space, range, transfer)
    }

    /** Reads the general profile of an H.265 SPS whose payload starts after the 2-byte header at [offset]. */
    @JvmStatic
    fun parseH265SpsNalUnit(data: ByteArray, offset: Int, limit: Int, vpsData: H265VpsData?): H265SpsData {
        val bits = BitReader(unescape(data, offset + 2, limit))
        bits.skip(4 + 3 + 1 + 2 + 1)
        // Colour space, range and transfer are always NO_VALUE here, unlike media3, which reads
        // them from the video usability information of the SPS.
        return H265SpsData(H265ProfileTierLevel(bits.bits(5)), Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE)
    }

    private fun colorSpace(primaries: Int) = when (primaries) {
        1 -> C.COLOR_SPACE_BT709
        4, 5, 6, 7 -> C.COLOR_SPACE_BT601
        9 -> C.COLOR_SPACE_BT2020
        else -> Format.NO_VALUE
    }

    private fun colorTransfer(characteristics: Int) = when (characteristics) {
        1, 6, 7 -> C.COLOR_TRANSFER_SDR
        13 -> C.COLOR_TRANSFER_SRGB
        16 -> C.COLOR_TRANSFER_ST2084
        18 -> C.COLOR_TRANSFER_HLG
        else -> Format.NO_VALUE
    }

    /** Drops the emulation prevention bytes (00 00 03 -> 00 00). */
    private fun unescape(data: ByteArray, start: Int, limit: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream(limit - start)
        var zeros = 0
        for (index in start until limit) {
            val value = data[index].toInt() and 0xFF
            if (zeros >= 2 && value == 3) {
                zeros = 0
                continue
            }
            zeros = if (value == 0) zeros + 1 else 0
            out.write(value)
        }
        return out.toByteArray()
    }

    private class BitReader(private val data: ByteArray) {
        private var position = 0

        fun bit(): Int {
            val index = position ushr 3
            if (index >= data.size) throw IllegalArgumentException("Truncated parameter set")
            return (data[index].toInt() ushr (7 - (position++ and 7))) and 1
        }

        fun flag() = bit() == 1
        fun bits(count: Int): Int {
            var value = 0
            repeat(count) { value = (value shl 1) or bit() }
            return value
        }

        fun skip(count: Int) = repeat(count) { bit() }
        fun ue(): Int {
            var zeros = 0
            while (bit() == 0) zeros++
            return ((1 shl zeros) - 1) + bits(zeros)
        }

        fun se(): Int {
            val code = ue()
            return if (code and 1 == 1) (code + 1) / 2 else -(code / 2)
        }
    }
}
