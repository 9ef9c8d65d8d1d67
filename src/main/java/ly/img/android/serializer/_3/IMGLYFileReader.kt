/*
 * Reads a serialized editor document and applies its operations to the settings models of a
 * SettingsHolderInterface. Each readJson overload parses its input with IMGLYJsonReader into a map
 * and passes it to one of two private load methods. Those methods hold reuseLock, map the data
 * into a PESDKFile, may reset settings and set the load source, then run applyChanges.
 * applyChanges fills the shared crop state (cropToImageCordMatrix, cropScaleValue,
 * cropRotationValue, cropIsHorizontalFlipped) before the layer and focus steps, which use it to
 * turn crop-relative positions into image coordinates. With load synchronization, ThreadSync jobs
 * and StateHandler event callbacks block the caller until the preload, crop and render events
 * arrive.
 */
package ly.img.android.serializer._3

import android.net.Uri

import java.io.File
import java.io.InputStream
import java.io.Reader
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.roundToLong
import kotlin.math.sqrt

import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.BlendModeAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriHelper
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAudioClip
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader

/**
 * Keeps per-load state in fields, so an instance can be reused for several loads. reuseLock makes
 * those loads run one at a time. The lateinit fields can only be read once parseFile and
 * loadImageInfo have run within a load; reading them earlier throws
 * UninitializedPropertyAccessException.
 */
open class IMGLYFileReader(
    private val settingsList: SettingsHolderInterface
) {
    /**
     * Asset registry fetched once in init. It is used for every lookup of crop aspects, filters,
     * fonts, stickers, frames, overlays and blend modes.
     */
    private val config: AssetConfig
    /**
     * Written by parseFile at the start of each load. Every parse step reads its operations from
     * here.
     */
    private lateinit var file: PESDKFile
    /**
     * Version passed with each identifier when looking up assets. parseFile may raise it above the
     * file's declared version for iOS files.
     */
    private lateinit var semVersion: SemVersion
    /**
     * Rect from (0, 0) to the source width and height, rebuilt by loadImageInfo on each load. Its
     * width and height convert relative crop values into absolute sizes.
     */
    private lateinit var imageRect: MultiRect
    /**
     * Comes from imageRect.calculateAspect(). Relative x values are multiplied by it before
     * rotating or measuring angles, and divided by it afterwards, so x and y share one scale
     * during those calculations.
     */
    private var imageAspect = 1.0
    /**
     * Set to true only when the file ends up with a horizontal flip after
     * parseTransformationAndOrientation folds vertical flips into a 180° rotation. Sprites XOR
     * their own horizontal flip with it.
     */
    private var cropIsHorizontalFlipped = false
    /**
     * Total rotation in degrees: orientation plus crop rotation, negated when
     * cropIsHorizontalFlipped. toImageDegrees subtracts it from sprite rotations.
     */
    private var cropRotationValue: Float = 0.toFloat()
    /**
     * Factor that scales sizes stored relative to the crop into sizes relative to the image. It is
     * 1.0 until parseTransformationAndOrientation computes it from the crop rectangle.
     */
    private var cropScaleValue = 1.0
    /**
     * Maps crop-relative points (unit square) to image-relative points. It is rebuilt on each load
     * and applied in place with mapPoints to sprite positions, brush paths and focus points.
     */
    private val cropToImageCordMatrix: Transformation = Transformation.permanent()

    /**
     * Held for the whole of either load method, so two threads using the same reader cannot
     * interleave their updates to the shared fields above.
     */
    private val reuseLock = ReentrantLock()

    /**
     * Allowed difference between the crop's absolute aspect and a CropAspectAsset's aspect. With
     * 0.01, a crop of 1.005 matches a 1.0 asset, while 1.02 does not.
     */
    var aspectTolerance = 0.01f

    init {
        this.config = settingsList.get(AssetConfig::class)
    }

    /**
     * These overloads decode the input with the readInputImage flag. When the flag is true, the
     * base64 image embedded in the file becomes the load source; otherwise the current source is
     * kept. Synchronization stays off.
     */
    @JvmOverloads
    fun readJson(input: InputStream, readInputImage: Boolean = false) {
        load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
    }

    @JvmOverloads
    fun readJson(input: ByteArray, readInputImage: Boolean = false) {
        load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
    }

    @JvmOverloads
    fun readJson(input: Reader, readInputImage: Boolean = false) {
        load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
    }

    @JvmOverloads
    fun readJson(input: File, readInputImage: Boolean = false) {
        load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
    }

    @JvmOverloads
    fun readJson(input: String, readInputImage: Boolean = false) {
        load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
    }

    /**
     * These overloads set the given Uri as the source and never read an embedded image.
     * Synchronization is on by default when the holder is a StateHandler, which makes the call
     * block until events arrive.
     */
    @JvmOverloads
    fun readJson(input: InputStream, source: Uri,
                 loadSynchronization: Boolean = settingsList is StateHandler) {
        load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
    }

    @JvmOverloads
    fun readJson(input: ByteArray, source: Uri,
                 loadSynchronization: Boolean = settingsList is StateHandler) {
        load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
    }

    @JvmOverloads
    fun readJson(input: Reader, source: Uri,
                 loadSynchronization: Boolean = settingsList is StateHandler) {
        load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
    }

    @JvmOverloads
    fun readJson(input: File, source: Uri,
                 loadSynchronization: Boolean = settingsList is StateHandler) {
        load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
    }

    @JvmOverloads
    fun readJson(input: String, source: Uri,
                 loadSynchronization: Boolean = settingsList is StateHandler) {
        load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
    }

    /**
     * Rejects synchronized loading unless the holder is a StateHandler and the caller is not on
     * the UI thread. The second require fails when ThreadUtils.thisIsUiThread() returns true,
     * because the waits below block the caller.
     */
    private fun checkArguments(loadSynchronization: Boolean) {
        require(
            !loadSynchronization || settingsList is StateHandler
        ) { "Loading synchronization is only possible with a StateHandler" }
        require(
            !loadSynchronization || !ThreadUtils.thisIsUiThread()
        ) { "Loading synchronization is only allowed on the MainThread" }
    }

    /**
     * Runs before parsing. It opens a job on loadSync and on transformSync and registers the
     * callbacks that complete them. It then blocks display updates and waits for one
     * PREVIEW_RENDERED event before returning.
     */
    private fun startSyncLoad() {
        val settingsList = settingsList as StateHandler

        // Both jobs are started before their callbacks are registered, so a later waitForJob
        // always has a pending job for the callback to complete.
        loadSync.startJob()
        transformSync.startJob()
        settingsList.registerEventCallback(
            onLoadReady, "LoadState.SOURCE_PRELOADED"
        )

        settingsList.registerEventCallback(
            onTransformationReady,
            "TransformSettings.CROP_RECT",
            "TransformSettings.CROP_RECT_TRANSLATE"
        )

        // Display updates are blocked from here until waitForFrame, so intermediate states do not
        // get displayed while settings change. The caller waits for one rendered preview after
        // blocking.
        settingsList.get(EditorShowState::class).blockDisplayUpdates(true)
        frameRenderedSync.startJob()
        settingsList.registerEventCallback(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
        frameRenderedSync.waitForJob()
        settingsList.unregisterEventCallback(onFrameReady)
    }

    /**
     * Runs after applyChanges in two rounds. First it marks the preview dirty and waits for a
     * render. Then it unblocks display updates and waits for the render that follows. Each round
     * starts a new frameRenderedSync job before triggering the render.
     */
    private fun waitForFrame() {
        val settingsList = settingsList as StateHandler
        frameRenderedSync.startJob()
        settingsList.registerEventCallback(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
        settingsList.get(EditorShowState::class).callPreviewDirty()
        frameRenderedSync.waitForJob()
        frameRenderedSync.startJob()
        settingsList.get(EditorShowState::class).blockDisplayUpdates(false)
        frameRenderedSync.waitForJob()
        settingsList.unregisterEventCallback(onFrameReady)
    }

    /**
     * Removes only the load and transform callbacks; onFrameReady is removed inside startSyncLoad
     * and waitForFrame.
     */
    private fun unregisterEventCallbacks() {
        val settingsList = settingsList as StateHandler
        settingsList.unregisterEventCallback(onLoadReady)
        settingsList.unregisterEventCallback(onTransformationReady)
    }

    /**
     * Loads settings for an explicitly given source. The order is: check arguments, start sync
     * jobs, parse, reset if a source is already set, assign the new source, wait for the preload,
     * apply changes, wait for crop and frame, then update history on the main thread.
     */
    private fun load(inputStream: Map<String, Any>, source: Uri, loadSynchronization: Boolean = false) {
        reuseLock.withLock {
            checkArguments(loadSynchronization)

            if (loadSynchronization) {
                startSyncLoad()
            }

            // Parsing comes before any reset or source change, so a mapping failure in FileMapper
            // throws before the current editor state is touched.
            parseFile(inputStream)
            val loadSettings = settingsList.get(LoadSettings::class)
            // We have to reset the model before set the source
            if (loadSettings.source != null) {
                // With sync on, the job is awaited after the reset and a fresh one is started, so
                // the wait after applyChanges covers the crop changes made by this file, not those
                // from the reset.
                reset()
                if (loadSynchronization) {
                    transformSync.waitForJob()
                    transformSync.startJob()
                }
            }

            // This is compared before the assignment below. If the same Uri is loaded again, no
            // preload wait takes place; for example, reloading the current image skips
            // loadSync.waitForJob.
            val sourceHasChanged = loadSynchronization && loadSettings.source != source

            loadSettings.source = source

            // Wait until the new source is preloaded before the settings are applied
            if (sourceHasChanged) {
                // applyChanges reads the source size through loadImageInfo, so it has to wait
                // until the new source has been preloaded.
                loadSync.waitForJob()
            }

            applyChanges()

            if (loadSynchronization) {
                transformSync.waitForJob()
                waitForFrame()

                // History is updated on the main thread with the new source info.
                // updateMissingStates receives index 0 and every listed settings class that can be
                // loaded; a class reference that throws NoClassDefFoundError becomes null and is
                // filtered out.
                ThreadUtils.syncWithMainThread {
                    settingsList.get(HistoryState::class).also {
                        it.onSourceInfoChanged()
                        it.updateMissingStates(
                            0, *arrayOf(
                                try {TransformSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {ColorAdjustmentSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {FilterSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {AudioOverlaySettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {BackgroundRemovalSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {TrimSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {LayerListSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {FocusSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {OverlaySettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {FrameSettings::class.java} catch (e: NoClassDefFoundError) {null},
                                try {BrushSettings::class.java} catch (e: NoClassDefFoundError) {null}
                            ).filterNotNull().toTypedArray()
                        )
                    }
                }

                // Registrations are removed only at the end of the synchronized path, because the
                // unsynchronized path never registered them.
                unregisterEventCallbacks()
            }
        }
    }

    /**
     * Loads settings with the source taken from the file itself when readInputImage is true. A
     * reset happens only when reset is true and a source already exists.
     */
    private fun load(inputStream: Map<String, Any>, readInputImage: Boolean, loadSynchronization: Boolean = false, reset: Boolean = false) {
        reuseLock.withLock {
            checkArguments(loadSynchronization)

            if (loadSynchronization) {
                startSyncLoad()
            }

            parseFile(inputStream)
            val loadSettings = settingsList.get(LoadSettings::class)

            if (reset && loadSettings.source != null) {
                reset()
                if (loadSynchronization) {
                    transformSync.waitForJob()
                    transformSync.startJob()
                }
            }

            if (readInputImage) {
                // If the file has no image data, the current source stays in place and no preload
                // wait happens. The settings are then applied against the existing source size.
                file.image?.data?.let {
                    loadSettings.source = UriHelper.createFromBase64String(it)
                    if (loadSynchronization) {
                        loadSync.waitForJob()
                    }
                }
            }

            // Runs after the optional source change, so loadImageInfo measures the source that the
            // file will be applied to.
            applyChanges()

            if (loadSynchronization) {
                transformSync.waitForJob()
                waitForFrame()
                unregisterEventCallbacks()
            }
        }
    }

    /**
     * Maps the raw JSON map into a PESDKFile and takes its version for asset lookups.
     */
    private fun parseFile(inputStream: Map<String, Any>) {
        file = FileMapper.readFrom(inputStream)
        semVersion = file.version

        // iOS files whose version lies in [3.1.1, 3.5.0) are treated as 3.5.0 for asset lookups.
        // For example, 3.2.0 becomes 3.5.0, while 3.0.0 and 3.5.0 are unchanged.
        if (file.meta?.platform == PESDKFileMeta.Platform.IOS) {
            val iOSVersionWithBug = SemVersion(3, 1, 1)
            val bugHasFixed = SemVersion(3, 5, 0)

            if (semVersion >= iOSVersionWithBug && semVersion < bugHasFixed) {
                semVersion = SemVersion(3, 5, 0)
            }
        }
    }

    /**
     * Returns each operation's settings to its defaults before a new file is applied.
     * TransformSettings and LayerListSettings are reset without a catch, so a NoClassDefFoundError
     * there propagates; the other classes are skipped silently when they cannot be loaded.
     */
    private fun reset() {
        settingsList.reset(TransformSettings::class.java)
        try {
            settingsList.reset(ColorAdjustmentSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(FilterSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(AudioOverlaySettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(BackgroundRemovalSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(TrimSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        settingsList.reset(LayerListSettings::class.java)
        try {
        settingsList.reset(FocusSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(OverlaySettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(FrameSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
        settingsList.reset(BrushSettings::class.java)
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    /**
     * The order matters. loadImageInfo must run first because later steps use imageRect and
     * imageAspect. parseTransformationAndOrientation must run before parseLayer and parseFocus
     * because it builds cropToImageCordMatrix and cropScaleValue.
     */
    private fun applyChanges() {
        loadImageInfo()
        parseAssets()
        parseTransformationAndOrientation()
        parseAdjustments()
        parseFilter()
        parseAudio()
        parseLayer()
        parseFocus()
        parseTrim()
        parseBackgroundRemoval()
    }

    /**
     * Asks the LoadState to load the source info, then takes its pixel size. If the size is 0,
     * imageAspect and the later divisions by it are undefined.
     */
    private fun loadImageInfo() {
        val loadState: LoadState = settingsList.get(LoadSettings::class).getStateModel(LoadState::class)
        loadState.loadSourceInfo()

        imageRect = MultiRect.obtain(
            0, 0,
            loadState.sourceSize.width,
            loadState.sourceSize.height
        )
        imageAspect = imageRect.calculateAspect()
    }

    private fun parseAssets() {
        // Custom assets from the file's library are registered only when ALLOW_CUSTOM_ASSET is
        // enabled; otherwise sprites can only refer to assets already in config.
        if (settingsList.hasFeature(Feature.ALLOW_CUSTOM_ASSET)) {
            val config = settingsList.get(AssetConfig::class)
            val assets = this.file.assetLibrary?.assets

            assets?.stickers?.let { stickers ->

                val stickerList = DataSourceArrayList<ImageStickerAsset>()

                // Only stickers with raster data are turned into temporary assets, using the
                // sticker's identifier. Each new asset is collected for the UI list and registered
                // in config.
                stickers.forEach { stickerFile ->
                    stickerFile.raster?.let {
                        ImageStickerAsset
                            .createTemporaryStickerAsset(
                                stickerFile.identifier,
                                it.data
                            )
                            .let {
                                stickerList.add(it)
                                config.addAsset(it)
                            }
                    }
                }
                // Collected stickers are added to the personal sticker list. If the UI config
                // class cannot be loaded, this step is skipped and the assets stay registered.
                try {
                val uiStickerConfig = settingsList.get(UiConfigSticker::class)
                stickerList.forEach {
                    ImageStickerItem.createFromAsset(it).let {
                        uiStickerConfig.addToPersonalStickerList(it)
                    }
                }
                } catch (ignore: NoClassDefFoundError) {
                }
            }

            // Each resolvable is handed to the resolver named by resolverId. A missing resolver or
            // a null asset is skipped without error.
            assets?.resolvables?.forEach {
                config.getResolver(it.resolverId, it.getDataAsMap())
                    ?.createAsset(it.identifier, settingsList)?.let {
                        config.addAsset(it)
                    }
            }
        }
    }

    /**
     * Combines the orientation and transform operations into the editor's crop and rotation
     * settings. It also builds cropToImageCordMatrix, cropScaleValue and cropRotationValue, which
     * later steps use to place sprites and focus regions.
     */
    private fun parseTransformationAndOrientation() {
        val transformationOperation = this.file.getOperation(PESDKFileTransformOperation::class)
        val orientationOperation = this.file.getOperation(PESDKFileOrientationOperation::class)
        val transformation = settingsList.get(TransformSettings::class)
        var cropRotation: Float
        val rectangle: RelativeRectFast

        var rotation: Int
        var flipHorizontally = false
        var flipVertically = false
        // Without an orientation operation, rotation is 0 and neither flip is set.
        if (orientationOperation != null) {
            val options = orientationOperation.options
            rotation = options.rotation
            flipHorizontally = options.flipHorizontally
            flipVertically = options.flipVertically
        } else {
            rotation = 0
        }
        if (transformationOperation != null) {
            // The stored crop rotation is in radians and is converted to degrees, then values
            // above 180 are moved into (-180, 180]. For example, 4.712 rad ≈ 270° becomes -90°.
            cropRotation = transformationOperation.options.rotation?.let { Math.toDegrees(it).toFloat() } ?: 0f
            if (cropRotation > 180) {
                cropRotation -= 360.0f
            }

            // For orientations of 0° or 180°, the stored start and end points are used directly as
            // the relative crop rectangle.
            if (rotation % 180 == 0) {
                rectangle = RelativeRectFast(
                    transformationOperation.options.start.x,
                    transformationOperation.options.start.y,
                    transformationOperation.options.end.x,
                    transformationOperation.options.end.y,
                    imageRect.calculateAspect()
                )
            } else {
                // For 90° and 270°, the stored extents are swapped around the same center and
                // rescaled by the aspect. Example: imageAspect 2, start (0.25, 0.25), end (0.75,
                // 0.75) gives center 0.5, addY 0.5 and addX 0.125, so the rectangle is (0.375, 0,
                // 0.625, 1).
                val centerX = (transformationOperation.options.start.x
                    + transformationOperation.options.end.x) / 2.0
                val centerY = (transformationOperation.options.start.y
                    + transformationOperation.options.end.y) / 2.0
                val addY = (transformationOperation.options.end.x
                    - transformationOperation.options.start.x) / 2.0 * imageAspect
                val addX = (transformationOperation.options.end.y
                    - transformationOperation.options.start.y) / 2.0 / imageAspect
                rectangle = RelativeRectFast(
                    centerX - addX, centerY - addY, centerX + addX, centerY + addY,
                    imageRect.calculateAspect()
                )
            }
        } else {
            // With no transform operation the crop covers the whole image. For quarter turns it is
            // centered at (0.5, 0.5) with x half-extent 0.5 / imageAspect and y half-extent 0.5 *
            // imageAspect.
            cropRotation = 0f
            if (rotation % 180 == 0) {
                rectangle = RelativeRectFast(
                    0.0, 0.0, 1.0, 1.0,
                    imageRect.calculateAspect()
                )
            } else {
                rectangle = RelativeRectFast(
                    .5 - .5 / imageAspect, .5 - .5 * imageAspect,
                    .5 + .5 / imageAspect, .5 + .5 * imageAspect,
                    imageRect.calculateAspect()
                )
            }
        }

        // Flips are normalized so that only a horizontal flip remains. Both flips become a 180°
        // turn with no flip. A vertical flip alone becomes a 180° turn plus a horizontal flip. A
        // horizontal flip alone is unchanged.
        if (flipHorizontally && flipVertically) {
            rotation += 180
            flipHorizontally = false
        } else {
            if (flipVertically) {
                rotation += 180
                flipHorizontally = true
            }
        }
        cropIsHorizontalFlipped = flipHorizontally
        cropRotationValue = rotation.toFloat() + cropRotation

        // Crop size in source pixels. For example, a relative width of 0.5 on a 1000-pixel-wide
        // image gives 500.
        val absWidth = rectangle.width() * imageRect.width()
        val absHeight = rectangle.height() * imageRect.height()

        // The shorter crop side divided by the matching image side; the sides are swapped for
        // quarter turns. Example: image 1000×500, crop 200×250 pixels, rotation 0 gives 200 / 1000
        // = 0.2. A full 1000×500 crop gives 500 / 500 = 1.
        cropScaleValue = if (absWidth < absHeight) {
            absWidth / if (rotation % 180 == 0) imageRect.width().toDouble() else imageRect.height().toDouble()
        } else {
            absHeight / if (rotation % 180 == 0) imageRect.height().toDouble() else imageRect.width().toDouble()
        }

        transformation.apply {
            horizontalFlipped = cropIsHorizontalFlipped
            orientationRotation = rotation
            orientationOffsetRotation = cropRotation

            relativeCropRect = rectangle

            if (transformationOperation != null) {
                // When the file names an aspect, only that asset is looked up. If the identifier
                // is present but unknown, `also` still returns the identifier, so the fallback
                // below does not run and aspect_2 is left unchanged.
                transformationOperation.options.identifier?.also { identifier ->
                    (config.getAssetById(CropAspectAsset::class, identifier) as CropAspectAsset?)?.also {
                        transformation.aspect_2 = it
                    }
                } ?: run {
                    // Without an identifier, the first asset without a fixed size whose aspect
                    // lies within ±aspectTolerance is chosen, in the map's iteration order.
                    // Example: a 1000×500 crop gives 2.0 and matches an asset with aspect 2.0; if
                    // nothing matches, FREE_CROP is used.
                    val aspect = absWidth / absHeight
                    var finalAspect: CropAspectAsset? = null
                    for (asset in config.getAssetMap(CropAspectAsset::class)) {
                        if (!asset.isHasFixedSize) {
                            if (aspect >= asset.aspect.toDouble() - aspectTolerance && aspect <= asset.aspect.toDouble() + aspectTolerance) {
                                finalAspect = asset
                                break
                            }
                        }
                    }
                    finalAspect?.let {
                        transformation.aspect_2 = it
                    } ?: run {
                        transformation.aspect_2 = CropAspectAsset.FREE_CROP
                    }
                }
            }
        }

        // These are the four corners of the unit square in crop-relative coordinates: top-left,
        // top-right, bottom-right, bottom-left. They are mirrored in x when the crop is
        // horizontally flipped, so a point's crop x maps to the opposite side.
        val imageSpace = if (flipHorizontally) {
            floatArrayOf(
                1f, 0f, 0f, 0f,
                0f, 1f, 1f, 1f
            )
        } else {
            floatArrayOf(
                0f, 0f, 1f, 0f,
                1f, 1f, 0f, 1f
            )
        }

        // The crop rectangle's corners, in the same corner order, with x multiplied by
        // imageAspect. This makes the rotation below act on a space where x and y share one scale
        // instead of skewing the rectangle.
        val cropSpace = floatArrayOf(
            (rectangle.left() * imageAspect).toFloat(),
            rectangle.top().toFloat(),
            (rectangle.right() * imageAspect).toFloat(),
            rectangle.top().toFloat(),
            (rectangle.right() * imageAspect).toFloat(),
            rectangle.bottom().toFloat(),
            (rectangle.left() * imageAspect).toFloat(),
            rectangle.bottom().toFloat()
        )
        cropToImageCordMatrix.reset()
        // Rotates the corners back by the total orientation and crop rotation around the crop
        // center, giving the rotated crop's corners in image space.
        cropToImageCordMatrix.setRotate(
            -rotation - cropRotation,
            (rectangle.centerX() * imageAspect).toFloat(),
            rectangle.centerY().toFloat()
        )

        cropToImageCordMatrix.mapPoints(cropSpace)
        // Undoes the aspect scaling on the x values, so the four corners are again relative to the
        // image's width and height.
        cropSpace[0] /= imageAspect.toFloat()
        cropSpace[2] /= imageAspect.toFloat()
        cropSpace[4] /= imageAspect.toFloat()
        cropSpace[6] /= imageAspect.toFloat()

        cropToImageCordMatrix.reset()
        // Builds a four-point mapping from the unit-square corners to the rotated crop corners.
        // After this, mapPoints turns any crop-relative point into an image-relative point; for
        // example, (0.5, 0.5) maps to the crop center.
        cropToImageCordMatrix.setPolyToPoly(
            imageSpace, 0,
            cropSpace, 0, 4
        )

        // The final value overrides the one set earlier and is negated for flipped crops.
        // toImageDegrees relies on that sign when it turns sprite rotations into image-relative
        // angles.
        cropRotationValue = cropRotation + rotation
        if (cropIsHorizontalFlipped) {
            cropRotationValue = -cropRotationValue
        }
    }

    // Converts a rotation in radians into degrees relative to the cropped image
    private fun toImageDegrees(angrad: Double): Double {
        // Example: angrad π/2 with cropRotationValue 30 gives 90 - 30 = 60 when not flipped. When
        // flipped, the value is -90 + cropRotationValue.
        val degrees = Math.toDegrees(angrad)
        return if (cropIsHorizontalFlipped) -degrees + cropRotationValue else degrees - cropRotationValue
    }

    /**
     * Copies the color adjustments that are present in the file into ColorAdjustmentSettings.
     * Absent fields leave the current values unchanged. If the settings class cannot be loaded,
     * the error is printed and the step is skipped.
     */
    private fun parseAdjustments() {
        try {
            val adjustments: PESDKFileAdjustmentsOperation? = this.file.getOperation(PESDKFileAdjustmentsOperation::class)

            if (adjustments != null) {
                val options = adjustments.options
                val color = settingsList.get(ColorAdjustmentSettings::class)


                options.gamma?.also {
                    // The file's gamma is an offset from 1, with negative offsets halved. For
                    // example, 0.4 gives 1.4 and -0.4 gives 0.8.
                    color.gamma = 1.0f + (if (it.toFloat() > 0.0f) it.toFloat() else it * 0.5f)
                }

                options.whites?.also {
                    color.whites = it.toFloat()
                }

                options.blacks?.also {
                    color.blacks = it.toFloat()
                }

                options.temperature?.also {
                    color.temperature = it.toFloat()
                }

                options.clarity?.also {
                    color.clarity = it.toFloat()
                }

                options.shadows?.also {
                    color.shadow = it.toFloat()
                }

                // Positive contrast is doubled and negative contrast is kept. For example, 0.3
                // becomes 0.6 and -0.3 stays -0.3. Sticker adjustments use the same rule.
                options.contrast?.also {
                    (if (it.toFloat() > 0.0f) it * 2 else it).also { color.contrast = it }
                }

                options.exposure?.also {
                    color.exposure = it.toFloat()
                }

                options.highlights?.also {
                    color.highlight = it.toFloat()
                }

                options.saturation?.also {
                    color.saturation = it.toFloat()
                }

                options.brightness?.also {
                    color.brightness = it.toFloat()
                }

                options.sharpness?.also {
                    color.sharpness = it.toFloat()
                }
            }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * Looks up the filter by identifier and the adjusted semVersion. An unknown identifier leaves
     * the current filter unchanged, but the intensity is still set.
     */
    private fun parseFilter() {
        try {
            val filterOperation: PESDKFileFilterOperation? = this.file.getOperation(PESDKFileFilterOperation::class)

            if (filterOperation != null) {
                val options = filterOperation.options
                val filter = settingsList.get(FilterSettings::class)

                config.getAssetMap(FilterAsset::class)
                    .get(options.identifier, semVersion)
                    ?.also { filter.filter = it }

                filter.intensity = options.intensity
            }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    private fun parseAudio() {
        try {
            val filterOperation: PESDKFileAudioOperation? = this.file.getOperation(PESDKFileAudioOperation::class)

            if (filterOperation != null) {
                val audio = settingsList.get(AudioOverlaySettings::class)
                // Only the first clip whose type is "audioOverlay" is applied; other clips are
                // ignored. The volume balance is set even if no such clip exists.
                val overlayClip: PESDKFileAudioClip? = filterOperation.options.clips.firstOrNull {
                    it.type == "audioOverlay"
                }
                overlayClip?.let { clip ->
                    config.getAssetMap(AudioTrackAsset::class).get(clip.options.identifier, semVersion)?.also { audio.audioOverlay = it }

                    // The clip's start time is applied even when its track asset cannot be
                    // resolved.
                    audio.startInNanoseconds = clip.options.startTime
                }

                audio.audioLevel = filterOperation.options.volumeBalance
            }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * Turns each sprite into a layer settings model and adds it to LayerListSettings in file
     * order. A null result, from an unknown sprite type or a missing asset, is skipped. The
     * per-sprite catch lets later sprites load when one fails.
     */
    private fun parseLayer() {
        try {
            val spriteOperation: PESDKFileSpriteOperation? = this.file.getOperation(PESDKFileSpriteOperation::class)

            if (spriteOperation != null) {
                val layers = settingsList.get(LayerListSettings::class)
                spriteOperation.options.sprites.forEach {
                    try {
                        when (it) {
                            is PESDKFileTextSprite -> readTextSprite(it)
                            is PESDKFileBrushSprite -> readBrushSprite(it)
                            is PESDKFileFrameSprite -> readFrameSprite(it)
                            is PESDKFileOverlaySprite -> readOverlaySprite(it)
                            is PESDKFileStickerSprite -> readStickerSprite(it)
                            is PESDKFileTextDesignSprite -> readTextDesignSprite(it)
                            else -> null
                        }?.let {layerSettings ->
                        layers.addLayer(layerSettings)
                    }
                    } catch (ignore: NoClassDefFoundError) {
                        ignore.printStackTrace()
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * Dispatches on the focus option type. Any other option type leaves FocusSettings unchanged.
     */
    private fun parseFocus() {
        try {
        (file.getOperation(PESDKFileFocusOperation::class))?.let {
            when (val options = it.options) {
                is PESDKFileRadialFocus -> parseRadialFocus(options)
                is PESDKFileLinearFocus -> parseLinearFocus(options)
                is PESDKFileMirroredFocus -> parseMirroredFocus(options)
                is PESDKFileGaussianFocus -> parseGaussianFocus(options)
            }
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    private fun parseTrim() {
        try {
            val trimOperation: PESDKFileTrimOperation? = this.file.getOperation(PESDKFileTrimOperation::class)

            if (trimOperation != null) {
                val options = trimOperation.options
                val filter = settingsList.get(TrimSettings::class)

                options.startTime?.also {
                    // Trim times are rounded to whole nanoseconds. For example, 1.5e9 becomes
                    // 1500000000.
                    filter.startTimeInNanoseconds = it.roundToLong()
                }

                options.endTime?.also {
                    filter.endTimeInNanoseconds = it.roundToLong()
                }
            }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * Only the presence of the operation matters; its options are not read. The catch swallows the
     * error without printing it.
     */
    private fun parseBackgroundRemoval() {
        try {
            val backgroundRemoval: PESDKFileBackgroundRemovalOperation? = this.file.
                    getOperation(PESDKFileBackgroundRemovalOperation::class)

            if (backgroundRemoval != null) {
                val filter = settingsList.get(BackgroundRemovalSettings::class)
                filter.removeBackground = true
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    /**
     * Builds a TextLayerSettings from the sprite. A font that cannot be found is passed on as
     * null. The position is mapped from crop to image space, the rotation goes through
     * toImageDegrees, and the font size and max width are scaled by cropScaleValue.
     */
    private fun readTextSprite(sprite: PESDKFileTextSprite): AbsLayerSettings? {
        try {
        return (sprite.options)?.let {
            val font = config.getAssetMap(FontAsset::class).get(it.fontIdentifier, semVersion)

            StateHandler.createLayerSettingsModel(
                settingsList.product,
                TextLayerSettings::class.java,
                TextStickerConfig(
                    it.text,
                    it.alignment.value,
                    font,
                    it.color.rgba.value,
                    it.backgroundColor.rgba.value
                )
            ).also { textSettings ->
                val position = it.position.value
                // mapPoints rewrites the array in place, so position[0] and position[1] hold
                // image-relative coordinates afterwards.
                cropToImageCordMatrix.mapPoints(position)

                textSettings.setPosition(
                    position[0],
                    position[1],
                    toImageDegrees(it.rotation).toFloat(),
                    it.fontSize * cropScaleValue,
                    it.maxWidth * cropScaleValue
                )

                // XOR with the crop flip: a sprite flipped inside a flipped crop ends up
                // unflipped. A vertical flip is applied as stored, because vertical crop flips
                // were folded into the rotation earlier.
                if (it.flipHorizontally xor cropIsHorizontalFlipped) {
                    textSettings.flipHorizontal()
                }
                if (it.flipVertically) {
                    textSettings.flipVertical()
                }

                it.startTime?.also { value ->
                    textSettings.startTimeInNano = value.roundToLong()
                }

                it.endTime?.also { value ->
                    textSettings.endTimeInNano = value.roundToLong()
                }
            }
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
            return null
        }
    }


    /**
     * Applies the frame to the shared FrameSettings and returns that same object as the layer. If
     * the frame asset is missing, it returns null and FrameSettings keeps its previous frame.
     */
    private fun readFrameSprite(sprite: PESDKFileFrameSprite): AbsLayerSettings? {
        try {
        return sprite.options?.let { options ->
            val frame = settingsList.get(FrameSettings::class)

            config.getAssetMap(FrameAsset::class)
                    .get(options.identifier, semVersion)
                    ?.let { config ->

                    frame.frameConfig = config
                    options.size?.also {
                        frame.frameScale = it.toFloat()
                    }
                    options.alpha?.also {
                        frame.frameOpacity = it.toFloat()
                    }

                    frame
                }
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
            return null
        }
    }

    /**
     * Builds an ImageStickerLayerSettings. A `return null` inside the lambda exits the whole
     * method, so a sticker whose asset is unknown produces no layer.
     */
    private fun readStickerSprite(sprite: PESDKFileStickerSprite): AbsLayerSettings? {
        try {
        return (sprite.options)?.let {
            var variant: Int? = null

            var stickerAsset: AbstractAsset = config.getAssetMap(ImageStickerAsset::class)
                .get(it.identifier, semVersion) ?: return null

            val metadata = it.metadata
            // With metadata, the asset is replaced by its parent when a parent id resolves. If
            // that parent is a MultiImageStickerAsset, variant becomes the last index whose
            // variant id equals the sprite's identifier. The result is wrapped by
            // createWithMetadata.
            if (metadata != null && metadata.isNotEmpty()) {
                (stickerAsset as ImageStickerAsset).parentId?.let { parentId ->
                    (config.getAssetMap(ImageStickerAsset::class)
                            .get(parentId, semVersion) as ImageStickerAsset?)
                }?.also { parentAsset ->
                    if (parentAsset is MultiImageStickerAsset) {
                        variant = (0 until parentAsset.variantCount)
                            .lastOrNull { idx -> parentAsset.getVariantAsset(idx).id == it.identifier }
                    }
                    stickerAsset = parentAsset
                }

                stickerAsset = ImageStickerAsset.createWithMetadata(
                        stickerAsset as ImageStickerAsset,
                        it.metadata!!
                )
            }

            StateHandler.createLayerSettingsModel(
                settingsList.product,
                ImageStickerLayerSettings::class.java,
                stickerAsset
            ).also { stickerSettings ->
                variant?.also { stickerSettings.variant = it }

                val position = it.position.value
                cropToImageCordMatrix.mapPoints(position)

                // The sticker's size is its larger dimension scaled from crop to image units. For
                // example, a max of 0.4 with cropScaleValue 0.5 gives 0.2.
                stickerSettings.setPosition(
                        position[0],
                        position[1],
                        toImageDegrees(it.rotation).toFloat(),
                        it.dimensions.max * cropScaleValue)

                    // Contrast is doubled when positive, as in parseAdjustments. Brightness and
                    // saturation are copied unchanged.
                    it.adjustments?.let { adjustments ->
                        stickerSettings.contrast =
                            if (adjustments.contrast > 0f) adjustments.contrast * 2 else adjustments.contrast
                        stickerSettings.brightness = adjustments.brightness
                        stickerSettings.saturation = adjustments.saturation
                    }

                    if (it.flipHorizontally xor cropIsHorizontalFlipped) {
                        stickerSettings.flipHorizontal()
                    }
                    if (it.flipVertically) {
                        stickerSettings.flipVertical()
                    }

                    it.startTime?.also { value ->
                        stickerSettings.startTimeInNano = value.roundToLong()
                    }

                    it.endTime?.also { value ->
                    stickerSettings.endTimeInNano = value.roundToLong()
                }
                // The background-removal flag is copied on every call, unlike alpha and tint,
                // which are applied only when present.
                stickerSettings.removeBackground = it.backgroundRemoval

                it.alpha?.also { value ->
                    stickerSettings.opacity = value.toFloat()
                }

                    it.tintColor?.also { superColor ->
                        val color = superColor.rgba.value

                        // "none" keeps the sticker's own colors. "solid" and "colorized" pick the
                        // color target explicitly. Any other or missing mode falls back to the
                        // asset's option mode, which may be the parent asset after the metadata
                        // step.
                        when (it.tintMode) {
                            "none" -> {
                                // Sticker as it is
                            }
                            "solid" -> {
                                stickerSettings.stickerSolidColor = color
                            }
                            "colorized" -> {
                                stickerSettings.stickerColorizeColor = color
                            }
                            else -> {
                                // No tint mode set, decide by the option mode of the asset
                                if ((stickerAsset as ImageStickerAsset).getOptionMode() == ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER) {
                                    stickerSettings.stickerColorizeColor = color
                                } else {
                                    stickerSettings.stickerSolidColor = color
                                }
                            }
                        }
                    }

            }
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
            return null
        }
    }

    /**
     * Builds a TextDesignLayerSettings when the design asset resolves; otherwise it returns null.
     * The position, rotation, width and flips are converted as for text sprites.
     */
    private fun readTextDesignSprite(sprite: PESDKFileTextDesignSprite): AbsLayerSettings? {
        try {
        return (sprite.options)?.let { options ->
            config.getAssetMap(TextDesign::class).get(options.identifier, semVersion)?.let { asset ->

                StateHandler.createLayerSettingsModel(
                        settingsList.product,
                        TextDesignLayerSettings::class.java,
                        asset
                ).also { textSettings ->

                    val position = options.position.value
                    cropToImageCordMatrix.mapPoints(position)

                    textSettings.setPosition(
                            position[0],
                            position[1],
                            toImageDegrees(options.rotation).toFloat(),
                            options.width * cropScaleValue
                    )

                    if (options.flipHorizontally xor cropIsHorizontalFlipped) {
                        textSettings.flipHorizontal()
                    }
                    if (options.flipVertically) {
                        textSettings.flipVertical()
                    }
                    textSettings.inverted = options.inverted
                    textSettings.text = options.text
                    textSettings.seed = options.seed
                    textSettings.color = options.color.rgba.value

                    options.padding?.also { padding ->
                        textSettings.paddingRelativeToImageSmallerSide = padding
                    } ?: run {
                        // Without a stored padding, the padding is set to twice the image diagonal
                        // in pixels. For example, a 300×400 image gives 2 × 500 = 1000.
                        textSettings.paddingRelativeToImageSmallerSide = 2 * sqrt(
                                imageRect.width() * imageRect.width().toDouble() +
                                        imageRect.height() * imageRect.height().toDouble()
                        )
                    }

                    options.startTime?.also {textSettings.startTimeInNano = it.roundToLong() }
                    options.endTime?.also {textSettings.endTimeInNano = it.roundToLong() }
                }

                }

        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
            return null
        }
    }

    /**
     * The start and end points are mapped to image space and the focus is centered at their
     * midpoint. The angle is measured with x scaled by imageAspect. The focus band's width is size
     * and its height is size plus gradientSize, both scaled by cropScaleValue.
     */
    private fun parseMirroredFocus(focusOptions: PESDKFileMirroredFocus) {
        try {
        val options = focusOptions.options
        val start = options.start.value
        cropToImageCordMatrix.mapPoints(start)
        val end = options.end.value
        cropToImageCordMatrix.mapPoints(end)

        val angle = Math.toDegrees(
                atan2(
                        end[1].toDouble() - start[1].toDouble(),
                        end[0].toDouble() * imageAspect - start[0] * imageAspect
                )
        )

        val rectWidth = options.size
        val rectHeight = rectWidth + options.gradientSize
        settingsList.get(FocusSettings::class).also { focus ->
            focus.focusMode = FocusSettings.MODE.MIRRORED
            // Example: blurRadius 0.5 with cropScaleValue 1 gives an intensity of 10.
            focus.intensity = (options.blurRadius * 20f * cropScaleValue).toFloat()
            focus.setFocusPosition(
                (start[0] + end[0]) / 2.0,
                (start[1] + end[1]) / 2.0,
                angle.toFloat(),
                rectWidth * cropScaleValue,
                rectHeight * cropScaleValue
            )
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * The focus is centered on the mapped start point. Its inner width is the aspect-corrected
     * distance to end, with a floor of 0.01, and its outer size adds gradientRadius. For example,
     * a difference of (0.3, 0.4) gives 0.5.
     */
    private fun parseRadialFocus(focusOptions: PESDKFileRadialFocus) {
        try {
        val options = focusOptions.options
        val start = options.start.value
        cropToImageCordMatrix.mapPoints(start)
        val end = options.end.value
        cropToImageCordMatrix.mapPoints(end)

        val difX = end[0].toDouble() * imageAspect - start[0] * imageAspect
        val difY = end[1].toDouble() - start[1]

        val angle = Math.toDegrees(atan2(difY, difX))

        val rectWidth = max(sqrt(difX * difX + difY * difY), 0.01)
        val rectHeight = options.gradientRadius.toFloat() + rectWidth

        settingsList.get(FocusSettings::class).also { focus ->
            focus.focusMode = FocusSettings.MODE.RADIAL
            // Unlike the mirrored and linear modes, the intensity here is not multiplied by
            // cropScaleValue.
            focus.intensity = 20f * options.blurRadius.toFloat()
            focus.setFocusPosition(
                start[0].toDouble(),
                start[1].toDouble(),
                angle.toFloat(),
                rectWidth * cropScaleValue,
                rectHeight * cropScaleValue
            )
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * The focus is anchored at the mapped start point. The angle is rotated by 90° so the focus
     * line lies across the start-to-end direction. The inner size is half the aspect-corrected
     * distance and the outer size is the full distance, both scaled by cropScaleValue.
     */
    private fun parseLinearFocus(focusOptions: PESDKFileLinearFocus) {
        try {
        val options = focusOptions.options
        val start = options.start.value
        cropToImageCordMatrix.mapPoints(start)
        val end = options.end.value
        cropToImageCordMatrix.mapPoints(end)


        val difX = end[0].toDouble() * imageAspect - start[0] * imageAspect
        val difY = end[1].toDouble() - start[1]
        val angle = Math.toDegrees(atan2(difY, difX)) + 90
        val rectWidth = sqrt(difX * difX + difY * difY)

        settingsList.get(FocusSettings::class).also { focus ->
            focus.focusMode = FocusSettings.MODE.LINEAR
            focus.intensity = (20f * options.blurRadius * cropScaleValue).toFloat()
            focus.setFocusPosition(
                start[0].toDouble(),
                start[1].toDouble(),
                angle.toFloat(),
                rectWidth / 2.0 * cropScaleValue,
                rectWidth * cropScaleValue
            )
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * Only the mode and intensity are set; a gaussian focus stores no position.
     */
    private fun parseGaussianFocus(focusOptions: PESDKFileGaussianFocus) {
        try {
        val options = focusOptions.options

        settingsList.get(FocusSettings::class).also { focus ->
            focus.focusMode = FocusSettings.MODE.GAUSSIAN
            focus.intensity = (20f * options.blurRadius.toFloat())
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
        }
    }

    /**
     * Updates the shared OverlaySettings and returns it as the layer. The intensity and blend mode
     * are set before the overlay asset is checked, so a missing overlay asset returns null but
     * leaves those two values changed.
     */
    private fun readOverlaySprite(sprite: PESDKFileOverlaySprite): AbsLayerSettings? {
        try {
        return sprite.options?.let { options ->
            settingsList.get(OverlaySettings::class).also {
                it.intensity = options.intensity

                config.getAssetMap(BlendModeAsset::class)
                    .get(options.blendMode.toString(), semVersion)
                    ?.also { asset ->
                    it.blendMode = asset.blendMode
                }

                config.getAssetMap(OverlayAsset::class)
                        .get(options.identifier, semVersion)
                        ?.also { asset ->

                        it.overlayAsset = asset
                    } ?: run {
                    return null
                }

            }
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
            return null
        }
    }

    /**
     * Appends each stored path to the shared BrushSettings painting as a PaintChunk and returns
     * that settings object. The paint chunk list is locked while the chunks are added.
     */
    private fun readBrushSprite(sprite: PESDKFileBrushSprite): AbsLayerSettings? {
        try {
        return sprite.options?.let { options ->
            settingsList.get(BrushSettings::class).also { brush ->
                val paintingList = brush.painting.paintChunks
                paintingList.lock()

                for (chunk in options.paths) {
                    // Points are flattened into [x0, y0, x1, y1, …] so one mapPoints call moves
                    // the whole path from crop to image space.
                    val array = FloatArray(chunk.points.size * 2)
                    var i = 0

                    for (vector in chunk.points) {
                        array[i++] = vector.x.toFloat()
                        array[i++] = vector.y.toFloat()
                    }

                    cropToImageCordMatrix.mapPoints(array)

                    // The brush size is scaled to image units and halved. For example, size 20
                    // with cropScaleValue 0.5 gives 5.
                    paintingList.add(
                        PaintChunk(
                            Brush(
                                (chunk.brush.size * cropScaleValue * 0.5),
                                chunk.brush.hardness,
                                chunk.brush.color.rgba.value
                            ),
                            array
                        )
                    )
                }
                paintingList.unlock()
            }
        }
        } catch (ignore: NoClassDefFoundError) {
            ignore.printStackTrace()
            return null
        }
    }

    /**
     * Tracks crop-rect changes during a synchronized load. It is completed on the main thread by
     * onTransformationReady.
     */
    internal val transformSync = ThreadUtils.ThreadSync()

    /**
     * Tracks the source preload during a synchronized load. It is completed by onLoadReady when
     * LoadState.SOURCE_PRELOADED fires.
     */
    private val loadSync = ThreadUtils.ThreadSync()
    /**
     * Tracks preview renders during a synchronized load. startSyncLoad and waitForFrame each start
     * and await it around PREVIEW_RENDERED events.
     */
    internal val frameRenderedSync = ThreadUtils.ThreadSync()

    /**
     * Marks the job done directly on the thread that delivers the event.
     */
    private val onLoadReady: (String, Boolean) -> Unit = { _, _ ->
        loadSync.jobDone()
    }

    /**
     * Marks the job done through a post to the main thread, after whatever is already queued
     * there.
     */
    private val onTransformationReady: (String, Boolean) -> Unit = { _, _ ->
        ThreadUtils.postToMainThread {
            transformSync.jobDone()
        }
    }

    /**
     * Like onTransformationReady, it completes its job through a post to the main thread.
     */
    private val onFrameReady: (String, Boolean) -> Unit = { _, _ ->
        ThreadUtils.postToMainThread {
            frameRenderedSync.jobDone()
        }
    }
}
