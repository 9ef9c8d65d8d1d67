/*
 * Exports the edited video by choosing an output size, frame rate and bit rate, then building one
 * of two encoders. A NativeVideoEncoder copies frames straight from a single source clip (fast
 * trim), and a NativeCompositionVideoEncoder takes rendered GL textures. startExport must run
 * first, because the chunk methods use the lateinit videoEncoder it assigns. processChunk writes
 * progressTime, and doUpdateProgress reads it on the main thread while progressUpdateEnabled is
 * true. If fast trim throws IllegalStateException, allowFastTrim is cleared and startExport runs
 * again with full re-encoding.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.encoder.video.NativeCompositionVideoEncoder
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoder
import ly.img.android.pesdk.backend.encoder.video.VideoEncoder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.activity.stateHandlerResolve
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class RoxSaverVideo(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
  /**
   * Volatile because the export thread writes it and the main-thread polling loop reads it.
   * Switching it from false to true resets the stall timer and starts that loop; every other
   * change only stores the value.
   */
  @Volatile
  var progressUpdateEnabled: Boolean = false
    set(value) {
      if (value && !field) {
        field = true
        lasUpdateChangeTime = System.currentTimeMillis()
        doUpdateProgress()
      } else field = value
    }
  /**
   * Assigned only in startExport; calling the chunk or finishing methods before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var videoEncoder: VideoEncoder

  private val loadState: LoadState by stateHandlerResolve()
  private val showState: EditorShowState by stateHandlerResolve()
  private val saveState: EditorSaveState by stateHandlerResolve()
  private val videoState: VideoState by stateHandlerResolve()
  private val trimSettings: TrimSettings by stateHandlerResolve()
  private val loadSettings: LoadSettings by stateHandlerResolve()
  private val progressState: ProgressState by stateHandlerResolve()
  private val transformSettings: TransformSettings by stateHandlerResolve()
  private val videoSaveSettings: VideoEditorSaveSettings by stateHandlerResolve()
  private val videoCompositionSettings: VideoCompositionSettings by stateHandlerResolve()

  /**
   * Recomputed by doUpdateProgress from the trim range and kept at least 1.
   */
  var progressDuration = 0L
  var progressTime = 0L
  private var exportWidth: Int = 0
  private var exportHeight: Int = 0
  private var exportFPS: Int = 0
  /**
   * Cleared after the first fast-trim failure, so the next startExport picks the composition
   * encoder.
   */
  private var allowFastTrim: Boolean = true

  override fun onGlContextCreated() {
    super.onGlContextCreated()
    // The GL context can exist before startExport has run, so this is guarded; only the
    // composition encoder is told about the switch.
    if (::videoEncoder.isInitialized)
      (videoEncoder as? NativeCompositionVideoEncoder)?.onGlContextSwitch()
  }

  override fun onGlContextDestroyed() {
    // An export still reporting progress when the context dies is stopped, reported as finished
    // and finalized.
    if (progressUpdateEnabled) {
      progressUpdateEnabled = false
      progressState.notifyExportFinish()
      finishingExport()
    }
  }

  override fun startExport() {
    // Size priority: the fixed size of the aspect config, then the crop region if no export size
    // is set, else the configured export size.
    if (transformSettings.aspectConfig.isHasFixedSize) {
      exportWidth = transformSettings.aspectConfig.cropWidth
      exportHeight = transformSettings.aspectConfig.cropHeight
    } else if (videoSaveSettings.exportSize.isZero) {
      val rect = showState.obtainCropRegion()
      exportWidth = rect.width.roundToInt()
      exportHeight = rect.height.roundToInt()
      rect.recycle()
    } else {
      exportWidth = videoSaveSettings.exportSize.width
      exportHeight = videoSaveSettings.exportSize.height
    }

    // The limit width caps the longer side, the limit height the shorter side.
    val sizeLimit = videoSaveSettings.exportSizeLimit
    // When active, the limit recomputes the size from the crop region and overrides the choice
    // above. For example, limit 1920x1080 and crop 4000x3000 (aspect 1.333): width becomes 1920
    // and height 1440, which exceeds 1080. So height is set to 1080 and width to 1440.
    if (sizeLimit.width > 1) {
      val crop = showState.obtainCropRegion()
      val aspect = crop.width / crop.height
      if (crop.width > crop.height) {
        exportWidth = crop.width.roundToInt().butMax(sizeLimit.width)
        exportHeight = (exportWidth / aspect).roundToInt()
        if (exportHeight > sizeLimit.height) {
          exportHeight = sizeLimit.height
          exportWidth = (exportHeight * aspect).roundToInt()
        }
      } else {
        exportHeight = crop.height.roundToInt().butMax(sizeLimit.width)
        exportWidth = (exportHeight * aspect).roundToInt()
        if (exportWidth > sizeLimit.height) {
          exportWidth = sizeLimit.height
          exportHeight = (exportWidth / aspect).roundToInt()
        }
      }
      crop.recycle()
    }

    // -1 means use the source frame rate, or 60 if it is unknown; toInt truncates, so 29.97
    // becomes 29.
    exportFPS = (if (videoSaveSettings.exportFrameRate != -1) videoSaveSettings.exportFrameRate
    else loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0).toInt()

    try {
      val sourceList = videoCompositionSettings.videos
      // This is a RuntimeException, not an IllegalStateException, so the catch below does not
      // retry it.
      val outputFile = saveState.outputUri ?: throw RuntimeException("SaveState outputUri must be set")

      // The end is the trim end if positive, else the video duration if positive, else the last
      // clip's global end. sourceList.last() throws if the composition is empty.
      val startNano = trimSettings.startTimeInNanoseconds
      val endNano = (if (trimSettings.endTimeInNanoseconds <= 0) null
      else trimSettings.endTimeInNanoseconds)
          ?: (if ((videoState.durationInNano) <= 0) null
          else (videoState.durationInNano)) ?: sourceList.last().globalEndInNano

      // Bit-rate order: bits per pixel times pixels and fps, then a positive fixed bitRate, then
      // the first source's bitrate rescaled. For example, a 10,000,000 bps source at 1920x1080 and
      // 30 fps exported at 1280x720 and 30 fps gives about 4,444,444. The last fallback, 0.08 bits
      // per pixel per frame, gives 4,976,640 at 1920x1080 and 30 fps.
      val bitRate: Int = videoSaveSettings.bitsPerPixel?.let {
        (it * exportWidth * exportHeight * exportFPS).roundToInt()
      } ?: videoSaveSettings.bitRate.takeIf { it > 0 }
      ?: sourceList.firstOrNull()?.videoSource?.let {
        val bitRateMaybe = it.fetchBitrate()
        val informationMaybe = it.fetchFormatInfo()

        if (bitRateMaybe > 0 && informationMaybe != null) {
          (bitRateMaybe / informationMaybe.size.pixelCount / informationMaybe.frameRate *
              exportWidth * exportHeight * exportFPS).roundToInt()
        } else null
      }?.takeIf { it > 0 }
      ?: (exportWidth * 0.08f * exportHeight * exportFPS).roundToInt()

      val outputFormat = saveState.determineExportFormat().mimeType
      val iFrameInterval = videoSaveSettings.iFrameIntervalInSeconds
      // Fast trim needs both flags set, no edit operations reported by saveState, and a source
      // that is not EMPTY.
      val allowFastTrimMode =
          allowFastTrim && videoSaveSettings.allowFastTrim
              && !saveState.hasOperations(videoSaveSettings.allowFastTrim)
              && loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY

      // The fast-trim range is the trim range intersected with the single clip's own trim bounds.
      videoEncoder = if (sourceList.size == 1 && allowFastTrimMode)
        NativeVideoEncoder(
            sourceList[0].videoSource,
            outputUri = outputFile,
            rotation = loadState.videoSource?.fetchFormatInfo()?.rotation ?: 0,
            outputWidth = exportWidth,
            outputHeight = exportHeight,
            outputFps = exportFPS,
            targetBits = bitRate,
            outputFormat = outputFormat,
            videoStartTimeNano = max(startNano, sourceList[0].trimStartInNano),
            videoEndTimeNano = min(endNano, sourceList[0].trimEndInNano),
            maxKeyframeInterval = iFrameInterval,
            exportAllowed = allowFastTrimMode,
            sourceMute = trimSettings.isMuted,
            exportOrientationMetadata = videoSaveSettings.allowOrientationMatrixMetadata
        )
      else
        NativeCompositionVideoEncoder(
            stateHandler = stateHandler,
            outputUri = outputFile,
            outputWidth = exportWidth,
            outputHeight = exportHeight,
            outputFps = exportFPS,
            targetBits = bitRate,
            outputFormat = outputFormat,
            videoStartTimeNano = startNano,
            videoEndTimeNano = endNano,
            maxKeyframeInterval = iFrameInterval,
            exportMuted = trimSettings.isMuted,
            exportOrientationMetadata = videoSaveSettings.allowOrientationMatrixMetadata
        )
    } catch (illegalState: IllegalStateException) {
      // Fast trim failed, retry once with full re-encoding.
      if (!allowFastTrim) throw illegalState
      // Cleared before recursing, so a second failure is rethrown instead of recursing again.
      allowFastTrim = false
      startExport()
    }


    // On the retry path this runs twice; the second call stores true again without restarting the
    // loop.
    progressUpdateEnabled = true
  }

  override fun startChunkBench() {
    // Only the composition encoder is enabled and disabled around a chunk run.
    if (!videoEncoder.fastTrimMode)
      videoEncoder.enable()
  }

  var lasUpdateChangeTime: Long = 0
  var lasUpdatedProgress: Float = 0f
  /**
   * Each run reposts itself to the main thread, so polling continues until progressUpdateEnabled
   * turns false. If the computed progress stays unchanged for more than 5000 ms, polling stops and
   * the export is reported finished.
   */
  private fun doUpdateProgress() {
    if (progressUpdateEnabled) ThreadUtils.postToMainThread {
      val startNano = trimSettings.startTimeInNanoseconds
      val endNano = (if (trimSettings.endTimeInNanoseconds <= 0) null
      else trimSettings.endTimeInNanoseconds)
          ?: videoState.durationInNano
      // The floor of 1 keeps the division below from hitting zero when start and end coincide.
      progressDuration = (endNano - startNano).butMin(1L)
      val progress = (progressTime - startNano) / progressDuration.toFloat()

      progressState.setExportProgress(0, progressDuration, progressTime)
      if (lasUpdatedProgress == progress) {
        if (System.currentTimeMillis() - lasUpdateChangeTime > 5000) {
          progressUpdateEnabled = false
          progressState.notifyExportFinish()
        }
      } else {
        lasUpdatedProgress = progress
        lasUpdateChangeTime = System.currentTimeMillis()
      }
      doUpdateProgress()
    }
  }

  private var previewTexture: GlTexture? = null

  override fun processChunk(iterationStep: Int): ProcessResult {
    val startNano = trimSettings.startTimeInNanoseconds
    if (videoEncoder.fastTrimMode) {
      try {
        // copyRemainingFramesFromSource returns a non-negative pts for each copied frame and a
        // negative value when done, so all copying happens within this one call.
        var pts = -1L
        while (videoEncoder.copyRemainingFramesFromSource()
                .also { if (it >= 0) pts = it } >= 0)
          progressTime = pts - startNano
      } catch (e: IllegalStateException) {
        // Restarting builds the composition encoder; PROCESSING keeps the chunk loop running so
        // frames are then rendered.
        allowFastTrim = false
        startExport()
        return ProcessResult.PROCESSING
      }
      return ProcessResult.DONE
    } else if (videoState.hasNextFrame) {
      val request = showState.obtainCropRegion()

      val tex = requestTile(request)
      request.recycle()

      // A null tile means rendering is not ready yet; no frame is consumed.
      if (tex == null) return ProcessResult.INIT_PHASE
      // Kept so interruptChunkBench can show the last encoded frame.
      previewTexture = tex

      progressTime = videoState.resultFramePresentationTimeInNano
      videoEncoder.addFrame(tex)

      // The next frame is requested only after the current texture has been handed to the encoder.
      videoState.wantNextFrame()

      return ProcessResult.PROCESSING
    }

    // No frames remain, so progress polling stops.
    progressUpdateEnabled = false
    return ProcessResult.DONE
  }

  override fun interruptChunkBench() {
    if (!videoEncoder.fastTrimMode)
      videoEncoder.disable()
    // Shows the last rendered frame once, then drops the reference.
    previewTexture?.also {
      updatePreviewTexture(it)
    }
    previewTexture = null
  }

  override fun finishingExport() {
    // Also reached from onGlContextDestroyed when an export is still running.
    videoEncoder.finalizeVideo()
  }
}
