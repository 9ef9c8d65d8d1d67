/*
 * Decodes video from a VideoSource by feeding MediaExtractor samples into a MediaCodec, which
 * either renders frames to a Surface or hands back raw output bytes. Setting source or surface, or
 * any IllegalStateException during decoding, rebuilds the codec through initDecoder. initDecoder
 * tries named codecs and finally falls back to a codec created by MIME type. The decode calls
 * alternate queueInput and dequeueOutputBuffer under the fair releaseLock, tracking
 * inputAvailable, outputAvailable, lastPresentationTimeInUs and a sorted set of seen output times
 * that decodeFrameAt uses to skip redundant seeks. Callers must call release(); otherwise finalize
 * logs a leak and frees the codec and extractor itself.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.model.chunk.Releasable
import ly.img.android.pesdk.backend.utils.MediaUtils
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.convert

/**
 * This Video Decoder use MediaCodec.
 *
 * @param source which should be decoded
 */
@SuppressLint("NewApi")
class NativeVideoDecoder @Throws(NativeVideoDecoder.InvalidVideoSource::class) constructor(
  source: VideoSource
) : MediaDecoder,
  Releasable {

  /**
   * Thrown by the constructor and by the source setter when the source yields no extractor or no
   * format info.
   */
  class InvalidVideoSource :
      IllegalAccessException("Not a valid video source")

  /**
   * Shared by every dequeueOutputBuffer call, and the frame callbacks receive this same instance,
   * so its values are overwritten by the next decode call.
   */
  var bufferInfo = MediaCodec.BufferInfo()
  /**
   * Fair lock held by decoding, seeking, start/stop, the source and surface setters and release,
   * so none of them interleave with release of the codec or extractor.
   */
  var releaseLock = ReentrantLock(true)

  /**
   * Turns false once queueInput reports INPUT_END, which ends the decode loops; initDecoder and
   * seekTo set it back to true.
   */
  var inputAvailable = true
  /**
   * Turns false after an end-of-stream output buffer or a frame past the upper time bound;
   * initDecoder and seekTo set it back to true.
   */
  var outputAvailable = true

  /**
   * The setter releases the previous extractor before storing a different one, so any reference to
   * the old instance is unusable afterwards.
   */
  var extractor: MediaExtractor = source.createMediaExtractor() ?: throw InvalidVideoSource()
    set(value) {
      if (field != value) {
        field.release()
        field = value
      }
    }

  /**
   * Replaced whenever the codec reports INFO_OUTPUT_FORMAT_CHANGED, so the width, height and crop
   * getters follow the codec's output format rather than the container's.
   */
  var currentFormat: VideoSource.FormatInfo = source.fetchFormatInfo() ?: throw InvalidVideoSource()

  var source: VideoSource = source
    /**
     * Under the lock, this swaps the extractor and format, clears the seek cache, resets
     * lastPresentationTimeInUs, recomputes bufferSize, the frame offset and support status, and
     * then rebuilds the codec. InvalidVideoSource is not caught here and reaches the caller.
     */
    @Throws(InvalidVideoSource::class)
    set(value) {
      if (field != value) {
        releaseLock.withLock {
          if (isReleased) return@withLock
          try {
            field = value
            extractor = value.createMediaExtractor() ?: throw InvalidVideoSource()
            currentFormat = value.fetchFormatInfo() ?: throw InvalidVideoSource()
            // reset seek cache
            seekTimingsInUs.clear()
            lastPresentationTimeInUs = -1L
            bufferSize = currentFormat.getBufferSize()
            // The offset is the negated one-frame duration from framesDurationInNano, converted to
            // microseconds; a 33,333,333 ns frame gives roughly -33,333 µs.
            frameFetchOffsetInMicro = convert(
              VideoSource.framesDurationInNano(1, value.fetchFormatInfo()!!.frameRate),
              TimeUnit.NANOSECONDS,
              TimeUnit.MICROSECONDS
            ).unaryMinus()
            supportStatus = if (value.isValidMediaFile()) DecoderSupportStatus.CONTAINER_SUPPORTED else DecoderSupportStatus.UNKNOWN
            initDecoder()
          } catch (e: IllegalStateException) {
            e.printStackTrace()
            initDecoder()
          }
        }
      }
    }

  val format: VideoSource.FormatInfo get() = currentFormat
  val height: Int get() = currentFormat.height
  val width: Int get() = currentFormat.width
  val cropTop: Int get() = currentFormat.cropTop
  val cropLeft: Int get() = currentFormat.cropLeft
  val cropRight: Int get() = currentFormat.cropRight
  val cropBottom: Int get() = currentFormat.cropBottom
  /**
   * Reads the source each time, so unlike height it ignores codec output-format changes; it is 0
   * when the source has no format info.
   */
  val originalHeight: Int get() = source.fetchFormatInfo()?.height ?: 0
  val originalWidth: Int get() = source.fetchFormatInfo()?.width ?: 0

  /**
   * Created in initDecoder after start(); while it is null, queueInput returns INPUT_END even
   * though an input buffer was dequeued.
   */
  private var decoderInputBuffers: InputBufferCompat? = null
  /**
   * Created lazily on the first raw output buffer and dropped on release.
   */
  private var decoderOutputBuffers: OutputBufferCompat? = null

  /**
   * Counts consecutive input timeouts in the decode loops; initDecoder and any non-timeout input
   * result reset it to 0.
   */
  var timeOutRetries = 0

  /**
   * Assigning a different codec, or null, releases the previous one; reassigning the same instance
   * keeps it alive.
   */
  @Volatile
  var mediaDecoder: MediaCodec? = null
    set(value) {
      if (field != value) {
        field?.release()
        field = value
      }
    }

  var surface: Surface? = null
    set(value) {
      // Acts when the surface changes, or whenever no codec exists yet. A null surface is only
      // stored and applied at the next initDecoder.
      if (field != value || mediaDecoder == null) {
        field = value
        if (value != null) {
          releaseLock.withLock {
            if (isReleased) return@withLock
            try {
              if (mediaDecoder != null) {
                try {
                  // Switching the output surface in place keeps the codec state; if that throws,
                  // the codec is reset and rebuilt by initDecoder, which configures it with the
                  // new surface.
                  mediaDecoder?.setOutputSurface(value)
                  return@withLock
                } catch (e: Exception) {
                  e.printStackTrace()
                  mediaDecoder?.reset()
                }
              }
              initDecoder()
            } catch (e: IllegalStateException) {
              e.printStackTrace()
              initDecoder()
            }
          }
        }
      }
    }

  /**
   * Buffer size for this video
   */
  var bufferSize = currentFormat.getBufferSize()
  /**
   * -1 means no frame has been output since construction or since the last source change;
   * decodeFrameAt compares requests against it.
   */
  var lastPresentationTimeInUs: Long = -1
  /**
   * Added to the requested time in decodeFrameAt. It starts at 0 and is only recomputed by the
   * source setter.
   */
  var frameFetchOffsetInMicro: Long = 0
  /**
   * Starts as CONTAINER_SUPPORTED or UNKNOWN. initDecoder raises it to CODEC_SUPPORTED after a
   * successful start, or sets CODEC_UNSUPPORTED when even the type-based fallback fails.
   */
  var supportStatus: DecoderSupportStatus = if (source.isValidMediaFile()) DecoderSupportStatus.CONTAINER_SUPPORTED else DecoderSupportStatus.UNKNOWN

  /**
   * Holds every presentation time seen on output, seeded with 0. decodeFrameAt queries it with
   * higher() to spot a repeat of the last delivered frame.
   */
  val seekTimingsInUs: TreeSet<Long> = TreeSet<Long>().apply { add(0L) }

  /**
   * @return the media format of the main video stream
   */
  override fun streamingFormat(): MediaFormat {
    return currentFormat.native
  }

  /**
   * Allocates a sample buffer of [bufferSize] bytes.
   * @return an allocated buffer
   */
  override fun createSampleBuffer(): ByteBuffer {
    // Heap buffer sized from the format; pullNextSampleData fills it from offset 0.
    return ByteBuffer.allocate(bufferSize)
  }

  /**
   * Write the next data from the [MediaExtractor] in to the buffer.
   *
   * @param buffer Will be write and flush
   * @param info   A valid buffer info will be saved at it
   */
  override fun pullNextSampleData(
    buffer: ByteBuffer,
    info: MediaCodec.BufferInfo
  ) {
    // readSampleData returns a negative size at the end of the track. The size is floored at 0 and
    // the end-of-stream flag is added, so callers see an empty EOS sample instead of a negative
    // size.
    val size = extractor.readSampleData(buffer, 0)
    info.size = size.butMin(0)
    info.flags = extractor.sampleFlags
    if (size < 0) {
      info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0
    // Always advances, even past the end, so each call consumes exactly one sample.
    extractor.advance()
  }

  /**
   * Find the first video track
   *
   * @param mediaExtractor [MediaExtractor] of the source
   * @return the video track index,
   * -2 if there is no video track
   */
  private fun findFirstVideoTrack(mediaExtractor: MediaExtractor): Int {
    // Returns the index of the first track whose MIME starts with "video/"; for an audio track at
    // 0 and video at 1 it returns 1, and -2 when there is none.
    return (0 until mediaExtractor.trackCount).firstOrNull {
      val mime = mediaExtractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)
      mime != null && mime.startsWith("video/")
    } ?: -2
  }

  /**
   * Runs only if release() was never called. It stops and releases the codec and the extractor
   * without taking the lock, and catches each step separately so one failure does not skip the
   * rest.
   */
  @Throws(Throwable::class)
  protected fun finalize() {
    if (!isReleased) {
      Log.e(javaClass.simpleName, "Leak of resource. You need to call release()")
      mediaDecoder?.run {
        if (isStartTriggered)
          try {
            stop()
          } catch (e: Exception) {
            e.printStackTrace()
          }

        try {
          release()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      decoderInputBuffers = null
      decoderOutputBuffers = null
      try {
        extractor.release()
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
  }

  /**
   * Consume raw video data
   *
   * release() needs to be called in any case!
   * @return true, if there was data to process. false when there is the end of stream.
   */
  fun drainOutput(
    firstFrameAfterUs: Long,
    lastFrameBeforeUs: Long,
    decoder: MediaCodec,
    onFrameReached: (bufferInfo: MediaCodec.BufferInfo) -> Unit
  ): Boolean {
    // Makes one dequeue attempt, waiting up to DECODER_OUTPUT_TIMEOUT µs. A negative bound
    // disables the lower check and a non-positive one the upper; with firstFrameAfterUs 2,000,000,
    // a frame at 1,966,000 is released unrendered, the callback is skipped and the result is true.
    val outId = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)

    if (outId >= 0) {
      val isBeforeMin = firstFrameAfterUs >= 0 && bufferInfo.presentationTimeUs < firstFrameAfterUs
      val isAfterMax = lastFrameBeforeUs > 0 && bufferInfo.presentationTimeUs > lastFrameBeforeUs

      val isVideoFrame = bufferInfo.size != 0 && !isBeforeMin && !isAfterMax
      val isPartialFrame = bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME != 0

      // Every output time is recorded, including skipped frames, so the seek cache also covers
      // times before the requested window.
      seekTimingsInUs += bufferInfo.presentationTimeUs
      // Only frames inside the window with data are rendered to the surface; the others are
      // dropped by releasing them with render false.
      decoder.releaseOutputBuffer(outId, isVideoFrame)

      if (isVideoFrame && !isPartialFrame) {
        onFrameReached(bufferInfo)
      }

      lastPresentationTimeInUs = bufferInfo.presentationTimeUs
      // Returns false for an end-of-stream buffer or a frame after the upper bound; timeouts and
      // other info codes fall through to true, so the caller keeps polling.
      return bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 && !isAfterMax
    } else if (outId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      // Subsequent data will conform to new format.
      val format = decoder.outputFormat
      // Later buffers follow the new output format, so width, height and crop are re-read from it.
      currentFormat = VideoSource.parseFormatInfo(format, extractor.sampleTrackIndex)
    }
    return true
  }

  /**
   * Consume raw video data
   *
   * release() needs to be called in any case!
   * @return true, if there was data to process. false when there is the end of stream.
   */
  private fun drainOutputRaw(
    decoder: MediaCodec,
    onFrameReached: (bufferInfo: VideoBufferInfo, rawData: ByteArray) -> Unit
  ): Boolean {
    // Same single-step drain as drainOutput but copies bytes instead of rendering. Only an
    // end-of-stream buffer makes it return false.
    val outId = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)

    if (outId >= 0) {
      if (decoderOutputBuffers == null) {
        decoderOutputBuffers = OutputBufferCompat(decoder)
      }

      // The array is sized from the reported size, and buf[rawData] is ByteBuffer.get(ByteArray),
      // which copies that many bytes from the buffer's position.
      val rawData = ByteArray(bufferInfo.size)
      decoderOutputBuffers?.run {
        val buf = get(outId)
        if (buf != null) {
          buf[rawData]
          buf.clear()
        }
      }

      decoder.releaseOutputBuffer(outId, false)

      // Copies the fields so the callback's values do not change when the shared bufferInfo is
      // reused.
      val buffWrapper = VideoBufferInfo(bufferInfo)
      onFrameReached(buffWrapper, rawData)
      return bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0
    }
    return true
  }

  /**
   * Returns INPUT_TAKEN when a sample was queued and INPUT_TIMEOUT when no input buffer freed up
   * in time. It returns INPUT_EVENT for other negative ids and INPUT_END when the extractor is
   * exhausted or no usable input buffer exists.
   */
  fun queueInput(decoder: MediaCodec): Int {
    var hasInputData = INPUT_END
    val inId = decoder.dequeueInputBuffer(DECODER_INPUT_TIMEOUT)
    if (inId >= 0) {
      decoderInputBuffers?.run {
        val buf = get(inId)
        if (buf != null) {
          val size = extractor.readSampleData(buf, 0)
          if (size >= 0) {
            hasInputData = INPUT_TAKEN
            // The sample time is read before advance(), so the queued buffer carries the time of
            // the sample just read.
            decoder.queueInputBuffer(inId, 0, size, extractor.sampleTime, 0)
            extractor.advance()
          } else {
            // At the end of the track an empty buffer flagged END_OF_STREAM is queued, so the
            // codec can flush its remaining frames to output.
            decoder.queueInputBuffer(inId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
          }
        }
      }
    } else {
      hasInputData = if (inId == MediaCodec.INFO_TRY_AGAIN_LATER) INPUT_TIMEOUT else INPUT_EVENT
    }
    return hasInputData
  }

  /**
   * Decode only raw data
   *
   * release() needs to be called in any case!
   * @return true, if there was data to process. false when there is the end of stream.
   */
  @Throws(IOException::class)
  override fun pullNextRawData(
    onFrameReached: (bufferInfo: BufferInfo, rawData: ByteArray) -> Unit
  ): Boolean {
    // Does at most one input step and one output step per call, creating the codec lazily on first
    // use. It returns false when released, when no codec could be built, when output has ended, or
    // after an IllegalStateException, which also rebuilds the codec.
    releaseLock.withLock {
      if (isReleased) return false
      try {
        if (mediaDecoder == null) {
          initDecoder()
        }
        val decoder = mediaDecoder ?: return false

        // After the input has ended, no more samples are queued, but output keeps being drained
        // until the end-of-stream buffer appears.
        if (inputAvailable) {
          val hasInputData = queueInput(decoder)
          inputAvailable = hasInputData != INPUT_END
        }

          if (outputAvailable) {
            val outId = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)

            if (outId >= 0) {
              if (decoderOutputBuffers == null) {
                decoderOutputBuffers = OutputBufferCompat(decoder)
              }

              val rawData = ByteArray(bufferInfo.size)
              decoderOutputBuffers?.run {
                val buf = get(outId)
                if (buf != null) {
                  buf[rawData]
                  buf.clear()
                }
              }

              decoder.releaseOutputBuffer(outId, false)

              val buffWrapper = VideoBufferInfo(bufferInfo)
              onFrameReached(buffWrapper, rawData)
              // The end-of-stream buffer is still passed to the callback before this returns
              // false.
              outputAvailable = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0

              return outputAvailable
            }
            // No output buffer was ready within the timeout, so the caller should poll again.
            outputAvailable = true
            return true
          }

      } catch (e: IllegalStateException) {
        e.printStackTrace()
        initDecoder()
      }
      return false
    }
  }

  /**
   * Initialized the decoder for the current source format.
   * Can also be used to change the video format
   */
  fun initDecoder() {
    // Loops over candidate codecs. Each one that fails is blacklisted on the next pass; when no
    // named codec is left, it falls back to createDecoderByType and marks that attempt with
    // MIME_TYPE_DECODER. The loop ends on the first successful start or after the fallback
    // attempt, whichever comes first.
    timeOutRetries = 0
    val format = currentFormat
    val codecBlackList = ArrayList<String>()
    var decoderName: String? = null
    do {
      // The name that failed on the previous pass is added here, so findVideoDecoderCodec has to
      // choose a different codec.
      decoderName?.run {
        codecBlackList.add(this)
      }

      decoderName = MediaUtils.Video.findVideoDecoderCodec(
        mime = format.mimeType,
        outWidth = format.width,
        outHeight = format.height,
        frameRate = format.frameRate,
        codecBlackList = codecBlackList
      )

      if (decoderName == null) {
        // Looks up an alias MIME in mimeTypeTranslate (lowercased with the default locale) when no
        // codec matches the original type.
        mimeTypeTranslate[format.mimeType.lowercase(Locale.getDefault())]?.run {
          decoderName = MediaUtils.Video.findVideoDecoderCodec(
            mime = this,
            outWidth = format.width,
            outHeight = format.height,
            frameRate = format.frameRate,
            codecBlackList = codecBlackList
          )
        }
      }

      var createdDecoder: MediaCodec? = null
      try {
        val decoder = decoderName?.let {
          releaseLock.withLock {
            if (isReleased) return@withLock null

            try {
              // Reuses the current codec if it has the same name: it is stopped if started and
              // then reset to the uninitialized state, so configure can run again.
              mediaDecoder?.run {
                if (name == decoderName) {
                  if (isStartTriggered) {
                    isStartTriggered = false
                    stop()
                  }
                  reset()
                  this
                } else {
                  null
                }
              }
            } catch (exception: Exception) {
              exception.printStackTrace()
              null
            }
          }
        } ?: decoderName?.let {
          // createdDecoder only records newly created codecs, so the catch blocks release those
          // and never the reused mediaDecoder.
          MediaCodec.createByCodecName(it).also { codec -> createdDecoder = codec }
        } ?: MIME_TYPE_DECODER.let {
          decoderName = it
          MediaCodec.createDecoderByType(format.mimeType).also { codec -> createdDecoder = codec }
        }

        isStartTriggered = true
        // A null surface configures the codec for ByteBuffer output, which the raw-data path
        // reads.
        decoder.configure(format.native, surface, null, 0)
        decoder.start()
        // The input buffer wrapper is built only after start(), and assigning mediaDecoder
        // releases any different codec it held before.
        decoderInputBuffers = InputBufferCompat(decoder)
        supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
        mediaDecoder = decoder
        break
      } catch (e: IllegalArgumentException) {
        createdDecoder?.release()
        // A failure of a named codec just moves on to the next candidate; only a failed type-based
        // fallback marks the format unsupported and clears the codec.
        if (decoderName == MIME_TYPE_DECODER) {
          supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
          Log.e(javaClass.simpleName, "No Decoder resource found, device do not fit the minimum requirements for this video format.")
          e.printStackTrace()
          mediaDecoder = null
        }
      } catch (e: Exception) {
        e.printStackTrace()
        createdDecoder?.release()
        if (decoderName == MIME_TYPE_DECODER) {
          supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
          mediaDecoder = null
        }
      }
    } while (decoderName != MIME_TYPE_DECODER)

    if (codecBlackList.size > 0) {
      Log.e(
        javaClass.simpleName,
        "Some decoder resources are blocked by the device or another Application." +
            "The decoding is maybe slow, this can be a limitation of cheap devices, an issue with input video format, " +
            "or an issue with another Application.Sorry, but there is nothing Northwind can do against it.\n" +
            "Blocked decoders are: [\n${codecBlackList.joinToString(",\n") { "\"$it\"" }}\n]"
      )
    }

    // Both flags are re-armed so the decode loops run again against the freshly configured codec.
    inputAvailable = true
    outputAvailable = true
  }

  /**
   * Records whether start was requested; stop is only attempted while it is true, in stopDecoder,
   * initDecoder, release and finalize.
   */
  private var isStartTriggered = false

  /**
   * Stops the decoder
   */
  fun stopDecoder() {
    // The flag is cleared before stop(), so a throwing stop still counts as stopped before
    // initDecoder rebuilds the codec.
    if (isStartTriggered) {
      releaseLock.withLock {
        if (isReleased) return

        try {
          isStartTriggered = false
          mediaDecoder?.stop()
        } catch (e: IllegalStateException) {
          e.printStackTrace()
          initDecoder()
        }
      }
    }
  }

  /**
   * Starts the decoder
   */
  fun startDecoder() {
    // The flag is set before start(); on IllegalStateException the codec is rebuilt from scratch.
    if (!isStartTriggered) {
      releaseLock.withLock {
        if (isReleased) return

        try {
          isStartTriggered = true
          mediaDecoder?.start()
        } catch (e: IllegalStateException) {
          e.printStackTrace()
          initDecoder()
        }
      }
    }
  }

  /**
   * Decode the next frame at the time
   *
   * release() needs to be called in any case!
   * @return true, if there was data to process. false when there is the end of stream.
   */
  fun decodeFrameAt(
    timeInUs: Long,
    onFrameReached: (bufferInfo: MediaCodec.BufferInfo) -> Unit
  ): Boolean {
    // With timeInUs 1,000,000 and an offset of -33,333, wantedTime is 966,667 and goBackSec is
    // 966,668. Both values are floored at 0.
    val wantedTime = (timeInUs + frameFetchOffsetInMicro).butMin(0)
    val goBackSec = (wantedTime + 1).butMin(0)

    val lastPresentationTimeUsValue = lastPresentationTimeInUs
    // higher() returns the smallest cached output time strictly above goBackSec. If that equals
    // the last delivered time, the current frame already answers this request and no decoding
    // happens.
    val higherSyncTime = seekTimingsInUs.higher(goBackSec)
    if (higherSyncTime != null && higherSyncTime == lastPresentationTimeUsValue) {
      // on same spot as on last
      return true
    }

    val diffToWanted = lastPresentationTimeUsValue - timeInUs
    // Seeks when the request lies behind the last output, or more than one second ahead. For
    // example, last 2,000,000 and wanted 966,667 seeks; last 500,000 and wanted 1,600,000 (gap
    // 1,100,000) also seeks. Smaller forward gaps are decoded through instead.
    if (lastPresentationTimeUsValue > wantedTime || wantedTime - lastPresentationTimeUsValue > 1_000_000) {
      Log.v(javaClass.simpleName, "autoSeek $lastPresentationTimeUsValue > $timeInUs with diff ${diffToWanted}us")
      seekTo(timeInUs)
    }

    var needFrame = true
    var restartId = false
    // Each pass takes the lock for one input step and one output step, so release can run between
    // passes.
    while (needFrame && !isReleased && inputAvailable) {
      releaseLock.withLock {
        if (isReleased) return false
        try {
          val decoder = mediaDecoder ?: return false

          val hasInputData = queueInput(decoder)

          if (hasInputData == INPUT_TIMEOUT) {
            // The counter is post-incremented, so the 101st consecutive timeout triggers recovery.
            // The first time, the codec is rebuilt and the extractor re-seeked to the sync frame
            // before wantedTime; if it stalls again, both flags are cleared and false is returned.
            if (timeOutRetries++ >= MAX_TIMEOUT_RETRY) {
              if (restartId) {
                Log.e(
                  javaClass.simpleName,
                  "Video still stuck and restart does not work. This is a device vendor issue or an issue with the video format."
                )
                inputAvailable = false
                outputAvailable = false
                return false
              }
              Log.e(
                javaClass.simpleName,
                "Video decoding stuck at ${extractor.sampleTime}us, this is an device vendor issue. We try to restart the decoder."
              )
              initDecoder()
              extractor.seekTo(wantedTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
              restartId = true
            }
          } else {
            timeOutRetries = 0
          }

          inputAvailable = hasInputData != INPUT_END

          if (outputAvailable) {
            val lastFrameBeforeUs = (-1L).butMax(currentFormat.durationInUs)
            val outId = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
            if (outId >= 0) {
              // Frames before wantedTime are decoded but neither rendered nor delivered, so
              // decoding continues from the preceding sync frame up to the requested time.
              val isBeforeMin = wantedTime >= 0 && bufferInfo.presentationTimeUs < wantedTime
              val isAfterMax = lastFrameBeforeUs > 0 && bufferInfo.presentationTimeUs > lastFrameBeforeUs

              val isVideoFrame = bufferInfo.size != 0 && !isBeforeMin && !isAfterMax
              val isPartialFrame = bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME != 0

              seekTimingsInUs += bufferInfo.presentationTimeUs
              decoder.releaseOutputBuffer(outId, isVideoFrame)

              if (isVideoFrame && !isPartialFrame) {
                onFrameReached(bufferInfo)
                needFrame = false
              }

              lastPresentationTimeInUs = bufferInfo.presentationTimeUs
              outputAvailable = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 && !isAfterMax
            } else if (outId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
              // Subsequent data will conform to new format.
              val format = decoder.outputFormat
              currentFormat = VideoSource.parseFormatInfo(format, extractor.sampleTrackIndex)
            }
            // keep looping while no frame was delivered and output is still available
            if (!needFrame || !outputAvailable) {
              // Returns true right after a frame is delivered, and false once output has ended;
              // otherwise the loop polls again.
              return outputAvailable
            }
          } else {
            return false
          }
        } catch (e: IllegalStateException) {
          // Clearing inputAvailable after the rebuild ends the loop, so this call returns false.
          e.printStackTrace()
          initDecoder()
          inputAvailable = false
        }
      }
    }
    return false
  }

  /**
   * Decodes the next frame between [firstFrameAfterUs] and [lastFrameBeforeUs]
   *
   * release() needs to be called in any case!
   * @return true, if there was data to process. false when there is the end of stream.
   */
  @Throws(IOException::class)
  fun decodeNextFrame(
    firstFrameAfterUs: Long = -1,
    lastFrameBeforeUs: Long = -1,
    onFrameReached: (bufferInfo: MediaCodec.BufferInfo) -> Unit
  ): Boolean {
    // Same poll loop as decodeFrameAt but without the seek logic; the default bounds of -1 disable
    // both window checks.
    var needFrame = true
    var restartId = false
    while (needFrame && !isReleased && inputAvailable) {
      releaseLock.withLock {
        if (isReleased) return false
        try {
          val decoder = mediaDecoder ?: return false

          val hasInputData = queueInput(decoder)
          if (hasInputData == INPUT_TIMEOUT) {
            if (timeOutRetries++ >= MAX_TIMEOUT_RETRY) {
              if (restartId) {
                Log.e(
                  javaClass.simpleName,
                  "Video still stuck and restart does not work. This is a device vendor issue or an issue with the video format."
                )
                inputAvailable = false
                outputAvailable = false
                return false
              }
              Log.e(
                javaClass.simpleName,
                "Video decoding stuck at ${extractor.sampleTime}us, this is an device vendor issue. We try to restart the decoder."
              )
              initDecoder()
              // After a stall, the restart re-seeks to the sync frame before firstFrameAfterUs.
              extractor.seekTo(firstFrameAfterUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
              restartId = true
            }
          } else {
            timeOutRetries = 0
          }
          inputAvailable = hasInputData != INPUT_END

          if (outputAvailable) {
            val outId = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
            if (outId >= 0) {
              val isBeforeMin = (firstFrameAfterUs >= 0 && bufferInfo.presentationTimeUs < firstFrameAfterUs)
              // The caller's upper bound is passed through butMax with the format duration, and a
              // non-positive result disables the check.
              val isAfterMax =
                (lastFrameBeforeUs.butMax(currentFormat.durationInUs) > 0 && bufferInfo.presentationTimeUs > lastFrameBeforeUs.butMax(currentFormat.durationInUs))

              val isVideoFrame = bufferInfo.size != 0 && !isBeforeMin && !isAfterMax
              val isPartialFrame = bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME != 0

              seekTimingsInUs += bufferInfo.presentationTimeUs
              decoder.releaseOutputBuffer(outId, isVideoFrame)

              if (isVideoFrame && !isPartialFrame) {
                onFrameReached(bufferInfo)
                needFrame = false
              }

              lastPresentationTimeInUs = bufferInfo.presentationTimeUs
              outputAvailable = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 && !isAfterMax
            } else if (outId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
              // Subsequent data will conform to new format.
              val format = decoder.outputFormat
              currentFormat = VideoSource.parseFormatInfo(format, extractor.sampleTrackIndex)
            }
            // keep looping while no frame was delivered and output is still available
            if (!needFrame || !outputAvailable) {
              return outputAvailable
            }
          } else {
            return false
          }
        } catch (e: IllegalStateException) {
          e.printStackTrace()
          initDecoder()
          inputAvailable = false
        }
      }
    }
    return false
  }

  /**
   * Seeks the extractor to [timeUs] and flushes the decoder.
   */
  fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
    // Moves the extractor to the sync frame chosen by mode, discards the codec's pending buffers
    // and re-arms both flags. Exceptions from flush are swallowed, so a codec that cannot flush
    // does not stop the seek.
    releaseLock.withLock {
      if (isReleased) return
      try {
        extractor.seekTo(timeUs, mode)
        try {
          mediaDecoder?.flush()
        } catch (exception: Exception) {
        }
        inputAvailable = true
        outputAvailable = true
      } catch (e: IllegalStateException) {
        e.printStackTrace()
        initDecoder()
      }
    }
  }

  /**
   * Runs block under the lock unless released. On IllegalStateException it rebuilds the codec and
   * then calls onError; because the function is inline, the return exits hotReleaseGuard itself.
   */
  inline fun hotReleaseGuard(
    onError: () -> Unit = {},
    block: () -> Unit
  ) {
    releaseLock.withLock {
      if (isReleased) return
      try {
        block()
      } catch (e: IllegalStateException) {
        e.printStackTrace()
        initDecoder()
        onError()
      }
    }
  }

  /**
   * Set once by release() and never cleared; every locked operation checks it after taking the
   * lock.
   */
  var isReleased = false

  /**
   * Release the used surface and resources and stop the Decoder thread.
   */
  override fun release() {
    // Returns immediately on a second call. The flag is set first, so callers waiting on the lock
    // see the decoder as released; the codec is stopped only if started, then released, and the
    // extractor is released last.
    releaseLock.withLock {
      if (isReleased) return
      try {
        isReleased = true
        mediaDecoder?.run {
          if (isStartTriggered)
            try {
              stop()
            } catch (e: Exception) {
              e.printStackTrace()
            }
          try {
            release()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        decoderInputBuffers = null
        decoderOutputBuffers = null
        extractor.release()
      } catch (e: IllegalStateException) {
        e.printStackTrace()
        initDecoder()
      }
    }
  }

  /**
   * Wrapper for times in us
   */
  class VideoBufferInfo : BufferInfo {
    override var size = 0
    override var flags = 0
    override var offset = 0
    override var presentationTimeUs = 0L

    constructor(info: MediaCodec.BufferInfo) {
      set(
        newOffset = info.offset,
        newSize = info.size,
        newTimeUs = info.presentationTimeUs,
        newFlags = info.flags
      )
    }

    /**
     * As an indexing operator with the flags as the assigned value, it can be written info[offset,
     * size, timeUs] = flags.
     */
    operator fun set(newOffset: Int, newSize: Int, newTimeUs: Long, newFlags: Int) {
      size = newSize
      flags = newFlags
      offset = newOffset
      presentationTimeUs = newTimeUs
    }
  }

  companion object {
    /**
     * Both timeouts are in microseconds as dequeueInputBuffer and dequeueOutputBuffer expect, so
     * each wait lasts at most 1 ms.
     */
    const val DECODER_INPUT_TIMEOUT = 1_000L
    const val DECODER_OUTPUT_TIMEOUT = 1_000L

    /**
     * With 1 ms input waits, recovery starts only after at least about 100 ms spent waiting on
     * input alone.
     */
    const val MAX_TIMEOUT_RETRY = 100

    // queueInput results
    const val INPUT_END = 0
    /**
     * Results of queueInput; the decode loops end input on INPUT_END and count only INPUT_TIMEOUT
     * towards a stall.
     */
    const val INPUT_TAKEN = 1
    const val INPUT_EVENT = 2
    const val INPUT_TIMEOUT = 3

    /**
     * Marker stored in decoderName when falling back to type-based creation; it also ends the
     * initDecoder loop.
     */
    const val MIME_TYPE_DECODER = "[MIME_TYPE_DECODER]"

    /**
     * Alias MIME types tried when no codec exists for the original type.
     */
    private val mimeTypeTranslate = mapOf(
      "video/dolby-vision" to "video/hevc"
    )
  }

  private enum class SOURCE_TYPE {
    RESOURCE, ASSET, URI, NONE
  }
}
