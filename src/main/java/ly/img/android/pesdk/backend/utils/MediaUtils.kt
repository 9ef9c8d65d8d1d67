/*
 * Chooses and configures Android MediaCodec encoders and decoders. The audio side builds an AAC
 * encoder format by walking every combination of input-format values and fallback values until
 * MediaCodec.configure accepts one. The video side picks the encoder that supports the requested
 * size, or else the one with the largest reachable pixel area. It then fits width and height to
 * that codec's alignment and size ranges while keeping the aspect ratio, and retries with the
 * failed codec name excluded whenever configuration throws. Decoder lookup tries, in order, a
 * codec that supports the size and frame rate in either orientation, then one whose maximum size
 * covers the request, then the platform default for the MIME type.
 */
package ly.img.android.pesdk.backend.utils

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.PointerValue
import java.io.IOException

internal object MediaUtils {

  internal object Audio {
    const val AUDIO_MIME_TYPE = /* AAC */ "audio/mp4a-latm"

    /* Rule order is important for the fallback order. */
    private val autoFormatRules = arrayOf(
        MediaFormat.KEY_MIME to AutoFallbackRule(String::class, AUDIO_MIME_TYPE),
        MediaFormat.KEY_SAMPLE_RATE to AutoFallbackRule(Int::class, 48000, 44100),
        MediaFormat.KEY_CHANNEL_COUNT to AutoFallbackRule(Int::class, 2, 1),
        MediaFormat.KEY_CHANNEL_MASK to AutoFallbackRule(Int::class, null),
        MediaFormat.KEY_BIT_RATE to AutoFallbackRule(Int::class, 128000)
    )

    /**
     * Returns an encoder that is already configured, and the caller must release it; throws
     * IllegalStateException when no combination of values configures.
     */
    fun configureMatchingEncoderFor(bestAudioFormat: MediaFormat): MediaCodec {

      // Reads tryCycle as a mixed-radix number with one digit per rule, where each digit has
      // fallbacks+1 values. The factor is the product of the radices of the earlier rules.
      // Example: rule 1 (sample rate) has radix 3 and factor 2, so tryCycle 2 gives (2/2)%3-1 = 0,
      // which is 48000, and tryCycle 4 gives 1, which is 44100.
      fun AutoFallbackRule.getTryIndex(tryCycle: Int, i: Int): Int {
        val factor: Int = (0 until i).fold(1) { acc: Int, i: Int ->
          acc * (autoFormatRules[i].second.fallbacks.count() + 1)
        }
        val modulo: Int = fallbacks.count() + 1

        return (tryCycle / factor) % modulo - 1
      }

      // With the current rules this is 2*3*3*2*2 = 72 cycles. The null channel mask still counts
      // as one fallback, and cycle 0 uses only input values.
      val totalTries = autoFormatRules.fold(1) { acc: Int, e -> acc * (e.second.fallbacks.count() + 1) }
      /* Every try cycle combines, per rule, either the value of the input format (index -1)
       * or one of the rule's fallbacks, until an encoder accepts the format. */

      for (tryCycle in 0 until totalTries) {
        try {
          val encoderFormat = MediaFormat()

          // A null value leaves the key unset, so the channel-mask fallback removes that key from
          // the format. If the input format lacks a key, its getter throws and the outer catch
          // skips the whole cycle.
          autoFormatRules.forEachIndexed { i, item ->
            val (key, rule) = item
            val tryIndex = rule.getTryIndex(tryCycle, i)

            when (rule.type) {
              String::class -> {
                (if (tryIndex == -1) bestAudioFormat.getString(key)
                else rule.fallbacks[tryIndex]
                    as String?)?.also { encoderFormat.setString(key, it) }
              }
              Int::class -> {
                (if (tryIndex == -1) bestAudioFormat.getInteger(key) else rule.fallbacks[tryIndex]
                    as Int?)?.also { encoderFormat.setInteger(key, it) }
              }
              else -> throw NotImplementedError("AutoFallbackRule type is not implemented.")
            }
          }

          // Forces AAC and a fixed maximum input buffer size whatever the mime rule produced.
          encoderFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE)
          encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768)

          val encoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE)
          // The encoder is released before rethrowing, so a failed cycle does not leak a codec
          // before the next cycle tries again.
          try {
            encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
          } catch (ex: Exception) {
            encoder.release()
            throw ex
          }

          return encoder
        } catch (ex: Exception) {
          // Try the next combination.
        }
      }

      throw IllegalStateException("AudioEncoder not supported")
    }

    /**
     * type selects the MediaFormat getter and setter used for the key. fallbacks are tried after
     * the input value, in order, and may contain null.
     */
    private class AutoFallbackRule(val type: KClass<out Any>, vararg val fallbacks: Any?)
  }

  internal object Video {
    private const val DEFAULT_MIME_TYPE = "video/avc"

    /**
     * Format information of the configured Video Encoder.
     */
    class VideoEncoderInfo(
        val codec: MediaCodec,
        val format: MediaFormat,
        val rotation: Int = 0
    ) {
      /**
       * Read back from the configured format, so these are the adjusted dimensions, not the
       * requested ones.
       */
      val width: Int = format.getInteger(MediaFormat.KEY_WIDTH)
      val height: Int = format.getInteger(MediaFormat.KEY_HEIGHT)
      val pixelCount: Int = width * height
      val isRotated = rotation != 0
    }

    /**
     * Try to create a video encoder with the best matching settings to your video dimensions.
     */
    fun configureVideoEncoder(
        width: Int,
        height: Int,
        bitRate: Int,
        frameRate: Int,
        iFrameIntervalInSeconds: Int,
        mimeType: String = DEFAULT_MIME_TYPE,
        allowRotation: Boolean = false
    ): VideoEncoderInfo {
      // The unrotated attempt always runs first. With rotation allowed, the swapped size is also
      // configured and wins only if it yields strictly more pixels. The losing codec is released,
      // so exactly one configured codec is returned.
      val primaryInfo =
          internalConfigureVideoEncoder(width, height, bitRate, frameRate, iFrameIntervalInSeconds, mimeType, 0)

      if (allowRotation) {
        val rotatedInfo =
            internalConfigureVideoEncoder(height, width, bitRate, frameRate, iFrameIntervalInSeconds, mimeType, 90)

        if (rotatedInfo.pixelCount > primaryInfo.pixelCount) {
          primaryInfo.codec.release()
          return rotatedInfo
        }
        rotatedInfo.codec.release()
      }
      return primaryInfo
    }

    private fun internalConfigureVideoEncoder(
        width: Int,
        height: Int,
        bitRate: Int,
        frameRate: Int,
        iFrameIntervalInSeconds: Int,
        mimeType: String,
        orientationHint: Int
    ): VideoEncoderInfo {
      // Names of codecs whose configuration threw accumulate here, so each retry of the loop asks
      // for a different encoder. codecNameReturn receives the name chosen by
      // createVideoEncoderCodec so it can be added on failure.
      val rejectedCodecNames = arrayListOf<String>()
      val codecNameReturn = PointerValue<String>(null)

      while (true) {
        var codec: MediaCodec? = null
        try {
          // A null codec means no candidate is left; the loop ends and the RuntimeException below
          // is thrown.
          codec =
              createVideoEncoderCodec(mimeType, width, height, rejectedCodecNames, codecNameReturn) ?: break

          val videoCapabilities = codec.codecInfo.getCapabilitiesForType(mimeType).videoCapabilities
          val availableWidthRange = videoCapabilities.supportedWidths
          val minEncodableWidth = availableWidthRange.lower
          val maxEncodableWidth = availableWidthRange.upper
          val widthAlignment = videoCapabilities.widthAlignment
          /* Align the width to the codec's width alignment */
          val alignedWidth =
              if (width.toFloat() / widthAlignment < 0.5) width - width % widthAlignment
              else width + (widthAlignment - width % widthAlignment) % widthAlignment
          val roundedVideoWidth = maxEncodableWidth.butMax(alignedWidth)
          val videoAspectRatio = width.toFloat() / height.toFloat()

          // There is no loop item when we pass a video size, which is lower than minWidth required by the codec.
          var bestRatioError = Float.MAX_VALUE
          // These defaults are used unchanged when the loop below has no iteration.
          var aspectRatioStableWidth = width
          var aspectRatioStableHeight = height

          // Widths are visited from widest down. The strict comparison keeps the first, widest
          // candidate among equal ratio errors. Each height is rounded by the same alignment rule
          // as the width and then clamped to the heights the codec allows for that width.
          for (candidateWidth in roundedVideoWidth downTo minEncodableWidth step videoCapabilities.widthAlignment) {
            val rawHeight = (candidateWidth / videoAspectRatio).roundToInt()
            val heightAlignment = videoCapabilities.heightAlignment
            val alignedHeight =
                if (rawHeight.toFloat() / heightAlignment < 0.5) rawHeight - rawHeight % heightAlignment
                else rawHeight + (heightAlignment - rawHeight % heightAlignment) % heightAlignment
            val candidateHeight = videoCapabilities.getSupportedHeightsFor(candidateWidth).clamp(alignedHeight)
            val ratioError = abs(candidateWidth / candidateHeight.toFloat() - videoAspectRatio)
            if (bestRatioError > ratioError) {
              aspectRatioStableHeight = candidateHeight
              bestRatioError = ratioError
              aspectRatioStableWidth = candidateWidth
            }
          }

          // The requested bit rate is clamped into the codec's supported range instead of being
          // rejected.
          val normalizedBitRate = videoCapabilities.bitrateRange.clamp(bitRate)

          val outputFormat =
              MediaFormat.createVideoFormat(mimeType, aspectRatioStableWidth, aspectRatioStableHeight)
                  .apply {
                    // COLOR_FormatSurface means frames are fed through an input Surface rather
                    // than byte buffers.
                    setInteger(
                        MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                    )
                    setInteger(MediaFormat.KEY_BIT_RATE, normalizedBitRate)
                    setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                    setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameIntervalInSeconds)
                  }
          codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
          return VideoEncoderInfo(codec, outputFormat, orientationHint)
        } catch (ex: Exception) {
          // Any failure releases the codec and excludes its name, so the next iteration picks
          // another encoder.
          ex.printStackTrace()
          codec?.release()
          codecNameReturn.value?.also { rejectedCodecNames.add(it) }
        }
      }

      throw RuntimeException(
          "This device does not support video encoding, this is against the AOSP CTS requirements."
      )
    }

    /**
     * @param requiredWidth The required width
     * @param requiredHeight The required height
     */
    private fun findVideoEncoderCodec(
        mimeType: String,
        requiredWidth: Int,
        requiredHeight: Int,
        excludedCodecs: List<String>? = null
    ): String? {
      /* Largest size reachable by a matching encoder */
      val surfaceWinnerSize = intArrayOf(0, 0)
      // Holds the required size scaled down to fit this codec's maximum width and height, with the
      // aspect ratio preserved.
      val windowSize = intArrayOf(0, 0)

      var winnerCodecName: String? = null

      /* Find an encoder for that format */
      for (i in 0 until MediaCodecList.getCodecCount()) {
        val info = MediaCodecList.getCodecInfoAt(i)

        /* skip decoders */
        if (!info.isEncoder) {
          continue
        }

        if (excludedCodecs?.contains(info.name) == true) {
          continue
        }

        for (type in info.supportedTypes) {
          if (!type.equals(mimeType, true)) {
            continue
          }

          val capabilities = info.getCapabilitiesForType(mimeType)
          val videoCaps = capabilities.videoCapabilities

          // The first encoder that supports the exact size wins immediately.
          if (videoCaps.isSizeSupported(requiredWidth, requiredHeight)) {
            return info.name
          }

          windowSize[0] = requiredWidth
          windowSize[1] = requiredHeight

          /* Adapt the available size to the max sizes */
          val maxWidth = videoCaps.supportedWidths.upper
          val maxHeight = videoCaps.supportedHeights.upper

          if (windowSize[0] > maxWidth || windowSize[1] > maxHeight) {
            // Scales along the dimension that overshoots more. Example: 3840x2160 against maxima
            // 1920x1088 gives ratios 2.0 and about 1.99, so the result is 1920 by 2160*1920/3840 =
            // 1080.
            if (windowSize[0] / maxWidth.butMin(1f) > windowSize[1] / maxHeight.butMin(1f)) {
              val widthBefore = windowSize[0]
              windowSize[0] = maxWidth
              windowSize[1] = (windowSize[1] * maxWidth / widthBefore.toDouble()).roundToInt()
            } else {
              val heightBefore = windowSize[1]
              windowSize[1] = maxHeight
              windowSize[0] = (windowSize[0] * maxHeight / heightBefore.toDouble()).roundToInt()
            }
          }

          // Keeps the encoder with the largest fitted area; the strict comparison lets the earlier
          // codec win ties. The result is null when no encoder lists the MIME type.
          if (windowSize[0] * windowSize[1] > surfaceWinnerSize[0] * surfaceWinnerSize[1]) {
            surfaceWinnerSize[0] = windowSize[0]
            surfaceWinnerSize[1] = windowSize[1]
            winnerCodecName = info.name
          }
        }
      }
      return winnerCodecName
    }

    /**
     * @param requiredWidth The required width
     * @param requiredHeight The required height
     */
    fun findVideoDecoderCodec(
        mimeType: String,
        requiredWidth: Int,
        requiredHeight: Int,
        frameRate: Double,
        excludedCodecs: List<String>? = null
    ): String? {
      /* First decoder whose maximum size covers the required size */
      var largeSurfaceCodecName: String? = null

      /* Find a decoder for that format */
      for (i in 0 until MediaCodecListCompat.getCodecCount()) {
        val info = MediaCodecListCompat[i]

        /* skip encoders */
        if (info.isEncoder) {
          continue
        }

        if (excludedCodecs?.contains(info.name) == true) {
          continue
        }

        for (type in info.supportedTypes) {
          if (!type.equals(mimeType, true)) {
            continue
          }

          val capabilities = info.getCapabilitiesForType(mimeType)
          val videoCaps = capabilities.videoCapabilities

          // Both orientations are accepted, so portrait and landscape sources find the same
          // decoder.
          if (videoCaps.areSizeAndRateSupported(requiredWidth, requiredHeight, frameRate) || videoCaps.areSizeAndRateSupported(requiredHeight, requiredWidth, frameRate)) {
            return info.name
          }

          // Only the first decoder whose maxima cover the size is remembered as a fallback; frame
          // rate is not checked for it.
          if (largeSurfaceCodecName == null) {
            /* Compare the required size with the max sizes */
            val maxWidth = videoCaps.supportedWidths.upper
            val maxHeight = videoCaps.supportedHeights.upper

            if (maxWidth >= requiredWidth && maxHeight >= requiredHeight) {
              largeSurfaceCodecName = info.name
            }
          }
        }
      }

      return largeSurfaceCodecName
    }

    @Throws(IOException::class)
    fun createVideoDecoderCodec(
        videoFormat: VideoSource.FormatInfo,
        excludedCodecs: List<String>? = null
    ): MediaCodec {
      val codecName = findVideoDecoderCodec(
          videoFormat.mimeType,
          videoFormat.width, videoFormat.height,
          videoFormat.frameRate,
          excludedCodecs
      )

      if (codecName != null) {
        Log.i("VESDK", "Used codec is $codecName")
        return MediaCodec.createByCodecName(codecName)
      }

      // With no named match, the platform default decoder for the MIME type is created.
      return MediaCodec.createDecoderByType(videoFormat.mimeType)
    }

    @Throws(IOException::class)
    private fun createVideoEncoderCodec(
        mimeType: String,
        requiredWidth: Int,
        requiredHeight: Int,
        excludedCodecs: List<String>? = null,
        codecNameReturn: PointerValue<String>? = null
    ): MediaCodec? {
      val codecName = findVideoEncoderCodec(
          mimeType,
          requiredWidth, requiredHeight,
          excludedCodecs
      )

      // The name is published before creation so the caller can exclude it if creation or
      // configuration fails.
      if (codecName != null) {
        codecNameReturn?.value = codecName

        val encoder = MediaCodec.createByCodecName(codecName)
        if (encoder != null) {
          return encoder
        }
      }

      // The platform-default encoder is tried only when an exclusion list is given, and only once.
      // After it fails, MIME_TYPE_ENCODER sits in the list, this returns null, and the caller's
      // loop ends.
      if (excludedCodecs != null && MIME_TYPE_ENCODER !in excludedCodecs) {
        codecNameReturn?.value = MIME_TYPE_ENCODER
        return MediaCodec.createEncoderByType(mimeType)
      }
      return null
    }
  }

  /**
   * Marker name that stands for the platform-default encoder inside excluded-codec lists,
   * alongside real codec names.
   */
  const val MIME_TYPE_ENCODER: String = "[MIME_TYPE_ENCODER]"
}
