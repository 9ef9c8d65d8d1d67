package com.alnonix.opticengine.android

import android.media.MediaCodecList
import android.media.MediaFormat
import androidx.media3.common.util.CodecSpecificDataUtil
import androidx.media3.container.NalUnitUtil
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.nio.ByteBuffer

/**
 * SDR interpretation chosen for one video track.
 *
 * [standard] is a `MediaFormat.COLOR_STANDARD_*` value. [transfer] is
 * `MediaFormat.COLOR_TRANSFER_SDR_VIDEO` or 2 for sRGB. The color range is
 * not part of this value; [CheckedVideoColor] carries an optional range
 * override next to it.
 */
internal data class SdrVideoColor(
  /** BT.709, BT.601 PAL or BT.601 NTSC. */
  val standard: Int = MediaFormat.COLOR_STANDARD_BT709,
  /** `MediaFormat.COLOR_TRANSFER_SDR_VIDEO` or sRGB (2). */
  val transfer: Int = MediaFormat.COLOR_TRANSFER_SDR_VIDEO,
) {
  internal val srgb: Boolean get() = transfer == 2

  /** Primaries code for [standard]: 2 for BT.601 PAL, 1 for BT.601 NTSC, 0 otherwise. */
  internal val primaries: Int get() = when (standard) {
    MediaFormat.COLOR_STANDARD_BT601_PAL -> 2
    MediaFormat.COLOR_STANDARD_BT601_NTSC -> 1
    else -> 0
  }

  internal companion object {
    /** Throws when the track or its parameter sets declare an unsupported color. */
    fun fromTrack(format: MediaFormat): CheckedVideoColor {
      // Parameter sets are validated before any track key is read, so an unsupported bitstream
      // throws even when the track keys look valid.
      val stream = validateBitstreamColor(format)
      val transfer = trackValue(format, MediaFormat.KEY_COLOR_TRANSFER)
      // 0 is unspecified, 2 is sRGB.
      if (transfer !in setOf(
          0,
          2,
          MediaFormat.COLOR_TRANSFER_SDR_VIDEO,
        )
      ) {
        throw unsupportedColor()
      }
      val trackStandard = trackValue(format, MediaFormat.KEY_COLOR_STANDARD)
      val standard = when (trackStandard) {
        MediaFormat.COLOR_STANDARD_BT709,
        MediaFormat.COLOR_STANDARD_BT601_PAL,
        MediaFormat.COLOR_STANDARD_BT601_NTSC,
        -> trackStandard
        0 -> when {
          // With no track standard, a parameter-set color space of 2 selects BT.601 NTSC; anything
          // else, or no stream, falls back to BT.709.
          stream != null && stream.space == 2 -> MediaFormat.COLOR_STANDARD_BT601_NTSC
          else -> MediaFormat.COLOR_STANDARD_BT709
        }
        else -> {
          // Values from 64 up pack a transfer (quotient) and primaries
          // (remainder) pair. Map the representable ones, reject the rest.
          val isoPrimaries = trackStandard - 64
          // Values from 64 to 96 are decoded, e.g. 74 gives isoPrimaries 10, so transfer 1 and
          // remainder 3, which maps to BT.601 PAL. Values below 64 give a negative remainder, but
          // the `< 64` check rejects them first.
          val isoTransfer = isoPrimaries / 7
          if (trackStandard < 64 || isoPrimaries % 7 !in setOf(0, 1, 3, 4) ||
            isoTransfer !in setOf(0, 1, 3)
          ) {
            throw unsupportedColor()
          }
          when (isoPrimaries % 7) {
            3 -> MediaFormat.COLOR_STANDARD_BT601_PAL
            4 -> MediaFormat.COLOR_STANDARD_BT601_NTSC
            else -> MediaFormat.COLOR_STANDARD_BT709
          }
        }
      }
      val normalized = SdrVideoColor(
        standard,
        when {
          // A declared track transfer wins. The stream is consulted only to detect sRGB.
          transfer != 0 -> transfer
          stream != null && stream.transfer == 2 -> 2
          else -> MediaFormat.COLOR_TRANSFER_SDR_VIDEO
        },
      )
      val width = format.getInteger(MediaFormat.KEY_WIDTH)
      val height = format.getInteger(MediaFormat.KEY_HEIGHT)
      // Standard-definition or very large frames.
      val rangeHeuristicSize = maxOf(width, height) <= 720 && minOf(width, height) <= 576 ||
        maxOf(width, height) >= 3840 ||
        width.toLong() * height >= 6274560L
      // The track itself declares BT.709 together with a transfer.
      val explicitTrackColor = trackStandard == MediaFormat.COLOR_STANDARD_BT709 && transfer != 0
      // The parameter set declares both its color space and transfer.
      val streamColorDeclared = stream != null && stream.space != -1 && stream.transfer != -1
      // A range override is only chosen for BT.709 tracks whose parameter
      // sets carry no color description and whose size fits the heuristic.
      val defaultBt601Range = stream != null &&
        standard == MediaFormat.COLOR_STANDARD_BT709 &&
        rangeHeuristicSize &&
        !explicitTrackColor &&
        !streamColorDeclared
      val trackRange = trackValue(format, MediaFormat.KEY_COLOR_RANGE)
      val override = if (defaultBt601Range) {
        when (trackRange) {
          MediaFormat.COLOR_RANGE_FULL -> MediaFormat.COLOR_RANGE_FULL
          // Unspecified on the track: a bitstream range of 1 means full.
          0 -> if (stream?.range == 1) MediaFormat.COLOR_RANGE_FULL else MediaFormat.COLOR_RANGE_LIMITED
          else -> MediaFormat.COLOR_RANGE_LIMITED
        }
      } else {
        // Null means the decoder's reported range is used unchanged.
        null
      }
      return CheckedVideoColor(normalized, override)
    }

    /**
     * An absent key reads as 0, the same as an explicit unspecified value.
     */
    private fun trackValue(format: MediaFormat, key: String): Int =
      if (format.containsKey(key)) {
        format.getInteger(key)
      } else {
        0
      }

    private fun validateBitstreamColor(format: MediaFormat): SequenceColor? {
      val mime = format.getString(MediaFormat.KEY_MIME)
      // Dolby Vision is always rejected. MIME types other than AVC and HEVC skip bitstream checks
      // and yield null.
      if (mime == MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION) throw unsupportedColor()
      if (mime != MediaFormat.MIMETYPE_VIDEO_AVC && mime != MediaFormat.MIMETYPE_VIDEO_HEVC) return null
      // Every sequence parameter set is checked; the first parsed one is kept.
      var accepted: SequenceColor? = null
      codecHeaders(format).forEach { header ->
        if (header.size <= 4) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
        val color = when {
          mime == MediaFormat.MIMETYPE_VIDEO_AVC &&
            (header[4].toInt() and 0x1F) == 7 ->
            NalUnitUtil.parseSpsNalUnit(header, 4, header.size).let {
              SequenceColor(it.colorSpace, it.colorTransfer, it.colorRange)
            }
          mime == MediaFormat.MIMETYPE_VIDEO_HEVC &&
            ((header[4].toInt() and 0x7E) shr 1) == 33 ->
            NalUnitUtil.parseH265SpsNalUnit(header, 4, header.size, null).let {
              SequenceColor(it.colorSpace, it.colorTransfer, it.colorRange)
            }
          else -> return@forEach
        }
        // Color space 6 is rejected, and so is any declared transfer other
        // than SDR (3) or sRGB (2); -1 means none was declared.
        if (color.space == 6 || color.transfer !in setOf(
            -1,
            3,
            2,
        )
        ) throw unsupportedColor()
        accepted = accepted ?: color
      }
      return accepted
    }

    private fun codecHeaders(format: MediaFormat): Array<ByteArray> {
      // The copy keeps reading from moving the format's own buffer position. A missing "csd-0"
      // yields no headers, so validation accepts the track with no stream color.
      val buffer: ByteBuffer? = format.getByteBuffer("csd-0")?.duplicate() ?: return emptyArray()
      return buffer?.let { ByteArray(it.remaining()).also(it::get) }?.let(CodecSpecificDataUtil::splitNalUnits)
        ?: emptyArray()
    }

    /** Build a decoder probe only for failure classification. */
    fun missingFrameError(format: MediaFormat): OpticErrorCode {
      val mime = format.getString(MediaFormat.KEY_MIME) ?: return OpticErrorCode.UNSUPPORTED_MEDIA
      val probe = MediaFormat.createVideoFormat(
        mime,
        format.getInteger(MediaFormat.KEY_WIDTH),
        format.getInteger(MediaFormat.KEY_HEIGHT),
      )
      if (format.containsKey(MediaFormat.KEY_PROFILE)) {
        probe.setInteger(MediaFormat.KEY_PROFILE, format.getInteger(MediaFormat.KEY_PROFILE))
      }
      if (mime == MediaFormat.MIMETYPE_VIDEO_HEVC) {
        val extended = codecHeaders(format).any { header ->
          header.size > 6 && ((header[4].toInt() and 0x7E) shr 1) == 33 &&
            NalUnitUtil.parseH265SpsNalUnit(header, 4, header.size, null).profileTierLevel.generalProfileIdc == 2
        }
        // Replaces any profile copied from the track.
        if (extended) probe.setInteger(MediaFormat.KEY_PROFILE, 2)
      }
      // If some decoder accepts the probe, the format is supported and the failure is classed as a
      // preview error.
      return if (MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(probe) != null) {
        OpticErrorCode.PREVIEW_FAILED
      } else {
        OpticErrorCode.UNSUPPORTED_MEDIA
      }
    }
    private fun unsupportedColor() =
      OpticException(
        OpticErrorCode.UNSUPPORTED_MEDIA,
        OpticException.VideoColorFailure.UNSUPPORTED_INPUT,
      )
  }
}
