/*
 * Turns the editor state held in a SettingsList into a versioned PESDKFile model and writes it as
 * JSON to bytes, a string, a file, a stream or a writer. Each write first runs loadImageInfo,
 * which fills shared crop state (scale, rotation, flip and an image-to-crop matrix). The focus and
 * sprite writers then read that state while the operation writers run in a fixed order. Sticker
 * and audio writers register assets in two sorted maps as a side effect, so the asset library is
 * built last. Most writers run inside skipIfNotExists, so a settings class missing from the build
 * drops only that part.
 */
package ly.img.android.serializer._3

import android.util.Log

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.Writer
import java.util.TreeMap

import kotlin.math.roundToInt

import ly.img.android.Feature
import ly.img.android.PESDKInit
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AbsStaticLayerReferance
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.utils.FloatPointList
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustments
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOptions
import ly.img.android.serializer._3._0._0.PESDKFileAssetData
import ly.img.android.serializer._3._0._0.PESDKFileAssetLibrary
import ly.img.android.serializer._3._0._0.PESDKFileAssets
import ly.img.android.serializer._3._0._0.PESDKFileAudioClip
import ly.img.android.serializer._3._0._0.PESDKFileAudioClipOptions
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushFace
import ly.img.android.serializer._3._0._0.PESDKFileBrushOptions
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileDimensions
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileFrameSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileImage
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOptions
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFilePath
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileSprite
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileStickerAsset
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileStickerSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileSuperColor
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3._0._0.PESDKFileVector
import ly.img.android.serializer._3._0._0.PESDKResolvableAsset
import ly.img.android.serializer._3._0._0.PESDKResolvableAssetData
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonDate
import ly.img.android.serializer._3.type.IMGLYJsonSemVersion
import ly.img.android.serializer._3.type.IMGLYJsonWriter

import org.json.JSONException

/**
 * The private fields below are overwritten by every write, so two writes running at once on one
 * instance would share and clobber the crop state and asset maps.
 */
class IMGLYFileWriter(private val settingsList: SettingsList) {

    init {
        // Only logs an error when saveUriPermissions is off; construction still succeeds and later
        // writes still run.
        if (!settingsList.saveUriPermissions) {
            Log.e(
                "IMGLYFileWriter",
                "To use this feature, you should set " +
                        "SettingsList.saveUriPermissions = true, " +
                        "before passing the SettingsList to the Editor."
            )
        }
    }

    /**
     * Every public write rebuilds the whole model through createHashMap, so each call reflects the
     * settings as they are at that moment.
     */
    @Throws(IOException::class, JSONException::class)
    fun writeJsonAsBytes(): ByteArray {
        return IMGLYJsonWriter.writerJsonAsByteArray(createHashMap())
    }

    @Throws(IOException::class, JSONException::class)
    fun writeJsonAsString(): String {
        return IMGLYJsonWriter.writerJsonAsString(createHashMap())
    }

    @Throws(IOException::class, JSONException::class)
    fun writeJson(file: File) {
        IMGLYJsonWriter.writerJson(createHashMap(), file)
    }

    @Throws(IOException::class, JSONException::class)
    fun writeJson(outputStream: OutputStream?) {
        // The model is built first, because arguments are evaluated left to right; a null stream
        // then raises IOException before anything is written.
        IMGLYJsonWriter.writerJson(createHashMap(), outputStream ?: throw IOException("outputStream is null"))
    }

    @Throws(IOException::class, JSONException::class)
    fun writeJson(writer: Writer) {
        IMGLYJsonWriter.writerJson(createHashMap(), writer)
    }

    @Throws(IOException::class)
    private fun createHashMap() = kotlin.run {
        // FileMapper turns the PESDKFile into the map form that IMGLYJsonWriter serializes.
        val map = FileMapper.writeFrom(createFile())
        map
    }

    private fun createFile(): PESDKFile {
        // Must run before any writer below, because it sets imageRect, imageAspect, the crop
        // scale, rotation and flip, and the image-to-crop matrix that they all read.
        val imageType = loadImageInfo()

        val file = PESDKFile()
        file.version = IMGLYJsonSemVersion(3, 10, 0)
        file.image = PESDKFileImage().let {
            it.width = imageRect.width.roundToInt()
            it.height = imageRect.height.roundToInt()
            it.type = imageType
            it
        }

        file.meta = PESDKFileMeta().let {
            it.platform = PESDKFileMeta.Platform.ANDROID
            it.version = PESDKInit.VERSION_NAME
            it.createdAt = IMGLYJsonDate()
            it
        }

        // Operations appear in the file in this call order; addNullSafe drops every writer that
        // returned null, so an all-default state can yield just the transform operation.
        file.operations = PESDKFileOperationsList()
            .addNullSafe(writerTransformation())
            .addNullSafe(writerOrientation())
            .addNullSafe(writeFilter())
            .addNullSafe(writeAdjustments())
            .addNullSafe(writeFocus())
            .addNullSafe(writeLayer())
            .addNullSafe(writeAudio())
            .addNullSafe(writeTrim())
            .addNullSafe(writeBackgroundRemoval())
            .toTypedArray()

        // Runs after the operations because writeLayer and writeAudio fill the asset maps it
        // reads.
        file.assetLibrary = writeAssetLibrary()

        // The rect is handed back after use; the next write obtains a fresh one in loadImageInfo,
        // so imageRect is valid only during createFile.
        imageRect.recycle()

        return file
    }

    /**
     * Factor from crop-relative sizes to image-relative ones, set by loadImageInfo; for example, a
     * crop a quarter of the image wide gives 4.0.
     */
    private var cropScaleValue = 1.0
    /**
     * Crop rotation in degrees, already negated by loadImageInfo when the crop is mirrored, and
     * added to layer rotations in toCropRadians.
     */
    private var cropRotationValue = 0f
    private var cropIsHorizontalFlipped = false

    /**
     * Keyed by asset id, so a sticker used by several layers is stored once, and TreeMap keeps the
     * output sorted by id.
     */
    private val pesdkStickerAssets = TreeMap<String, PESDKFileStickerAsset>()
    private val pesdkResolvableAssets = TreeMap<String, PESDKResolvableAsset>()

    private var imageAspect: Double = 0.0
    /**
     * Permanent matrix reused across writes; loadImageInfo resets it and makes it map relative
     * image coordinates to coordinates relative to the rotated, possibly mirrored crop.
     */
    private val imageToCropCordMatrix = Transformation.permanent()
    /**
     * lateinit: reading it before loadImageInfo runs throws UninitializedPropertyAccessException.
     */
    private lateinit var imageRect: MultiRect

    private fun writerTransformation(): PESDKFileOperation {
        val transformSettings = settingsList[TransformSettings::class]
        var cropRect = transformSettings.getRelativeCropRectInLimits(imageRect.obtainRounded())
        val aspect = imageRect.calculateAspect()

        // For a 90 or 270 degree orientation the crop's half width and half height are swapped and
        // rescaled by the aspect around the same center. Example: rect 0.25..0.75 on both axes
        // with aspect 2 gives half terms 0.5 and 0.125, so the result is left 0.375, top 0, right
        // 0.625, bottom 1.0.
        if (transformSettings.orientationRotation % 180 != 0) {
            val width = (cropRect.right() - cropRect.left()) / 2.0 * aspect
            val height = (cropRect.bottom() - cropRect.top()) / 2.0 / aspect
            val centerX = (cropRect.right() + cropRect.left()) / 2.0
            val centerY = (cropRect.bottom() + cropRect.top()) / 2.0
            cropRect = RelativeRectFast(
                centerX - height,
                centerY - width,
                centerX + height,
                centerY + width,
                aspect
            )
        }

        // A single +360 lifts negative offsets into range, for example -90 becomes 270, which is
        // about 4.712 radians; values below -360 stay negative.
        val offsetRotation = transformSettings.orientationOffsetRotation.toDouble().let {
            if (it < 0) it + 360 else it
        }
        val aspectConfig = transformSettings.aspectConfig

        return PESDKFileTransformOperation().also { transFormOperation ->
            val options = transFormOperation.options

            options.start = PESDKFileVector(
                cropRect.left(),
                cropRect.top()
            )

            options.end = PESDKFileVector(
                cropRect.right(),
                cropRect.bottom()
            )

            // Pixel dimensions are written only for a fixed-size aspect; otherwise the field is
            // null.
            options.dimensions =
                if (aspectConfig.isHasFixedSize) PESDKFileDimensions(
                    aspectConfig.cropWidth.toDouble(),
                    aspectConfig.cropHeight.toDouble()
                )
                else null

            options.rotation = Math.toRadians(offsetRotation)
        }
    }

    /**
     * Unlike the transform, this operation is optional and is left out when nothing differs from
     * the default.
     */
    private fun writerOrientation(): PESDKFileOperation? {
        val transformSettings = settingsList[TransformSettings::class]

        val options =
            PESDKFileOrientationOptions().also { orientation ->
                orientation.rotation = transformSettings.orientationRotation
                orientation.flipHorizontally = transformSettings.isHorizontalFlipped
            }

        val defaultOptions = PESDKFileOrientationOptions.defaultInstance

        // Depends on PESDKFileOrientationOptions equality: options equal to the default instance
        // mean no operation is written.
        return if (options == defaultOptions) null
        else PESDKFileOrientationOperation().also {
            it.options = options
        }
    }

    private fun writeFilter(): PESDKFileOperation? = skipIfNotExists {
        val filterSettings = settingsList[FilterSettings::class]

        // The no-filter id is the neutral choice, so no filter operation is written for it.
        if (filterSettings.filter.id == "imgly_filter_none") {
            null
        } else {
            PESDKFileFilterOperation().also {
                it.options.identifier = filterSettings.filter.id
                it.options.intensity = filterSettings.intensity
            }
        }
    }


    private fun writeAudio(): PESDKFileOperation? = skipIfNotExists {
        val settings = settingsList[AudioOverlaySettings::class]
        val asset = settings.audioOverlay

        if (asset == null) null
        else {
            // Called before building the operation so a temporary audio asset with a resolver
            // lands in the asset library that createFile writes afterwards.
            addIfResolvableAsset(asset)

            PESDKFileAudioOperation().also { op ->
                op.options.also { options ->
                    options.clips = arrayOf(
                        PESDKFileAudioClip().also { clip ->
                            clip.options = PESDKFileAudioClipOptions().also { option ->
                                option.identifier = asset.id
                                option.startTime = settings.startInNanoseconds
                            }
                        }
                    )
                }

                // The audio level is written as the volume balance, and only one clip is ever
                // emitted.
                op.options.volumeBalance = settings.audioLevel
            }
        }
    }

    private fun writeAdjustments(): PESDKFileOperation? = skipIfNotExists {
        val colorSettings = settingsList[ColorAdjustmentSettings::class]

        // Because skipIfNotExists is inline, this return leaves writeAdjustments itself, not just
        // the lambda.
        return if (!colorSettings.hasNonDefaults()) null
        else PESDKFileAdjustmentsOperation().also {
            it.options = PESDKFileAdjustmentsOptions().also { option ->
                option.gamma = colorSettings.gamma - 1f
                // Editor gamma is centered on 1; after subtracting 1, positive values stay and
                // negative ones are doubled. Example: 1.5 gives 0.5, and 0.75 gives -0.25, then
                // -0.5.
                option.gamma = when {
                    option.gamma!! > 0 -> option.gamma!!
                    else -> option.gamma!! / 0.5f
                }

                option.whites = colorSettings.whites
                option.blacks = colorSettings.blacks

                option.clarity = colorSettings.clarity
                // Shadows are always halved, while contrast is halved only when positive: 0.4
                // becomes 0.2 but -0.4 stays -0.4.
                option.shadows = colorSettings.shadow / 2.0f

                option.contrast = colorSettings.contrast.let {
                    if (it > 0) it / 2.0f
                    else it
                }
                option.exposure = colorSettings.exposure

                option.highlights = colorSettings.highlight
                option.saturation = colorSettings.saturation
                option.brightness = colorSettings.brightness

                option.temperature = colorSettings.temperature
                option.sharpness = colorSettings.sharpness
            }
        }
    }

    private fun writeFocus(): PESDKFileOperation? = skipIfNotExists {
        if (!settingsList.hasFeature(Feature.FOCUS)) null
        else {
            val focusSettings = settingsList[FocusSettings::class]
            // Each mode writer may itself return null when its file class is missing; NO_FOCUS
            // always yields null, and any null leaves the focus operation out.
            val options = when (focusSettings.focusMode) {
                FocusSettings.MODE.LINEAR -> writeLinearFocus(focusSettings)
                FocusSettings.MODE.RADIAL -> writeRadialFocus(focusSettings)
                FocusSettings.MODE.MIRRORED -> writeMirroredFocus(focusSettings)
                FocusSettings.MODE.GAUSSIAN -> writeGaussianFocus(focusSettings)
                FocusSettings.MODE.NO_FOCUS -> null
            }

            if (options != null) {
                PESDKFileFocusOperation().also {
                    it.options = options
                }
            } else
                null
        }
    }

    /**
     * Catches only NoClassDefFoundError, turning a class missing at runtime into null; other
     * exceptions and errors still propagate. Being inline, a return inside the block exits the
     * calling function.
     */
    private inline fun <T> skipIfNotExists(block: () -> T): T? {
        return try {
            block.invoke()
        } catch (e: NoClassDefFoundError) {
            null
        }
    }

    private fun addIfResolvableAsset(
        asset: AbstractAsset
    ): Boolean {
        // Only temporary assets that have a resolver are registered; anything else returns false
        // so callers can fall back, as writeStickerSprite does.
        if (!asset.isTemporary)
            return false
        val resolver = asset.resolver ?: return false
        val data = resolver.data

        // Copying the resolver data into a TreeMap fixes the key order, so the same data always
        // serializes in the same order.
        val map = TreeMap(data)
        val resolvable = PESDKResolvableAsset().also {
            it.identifier = asset.id
            it.resolverId = resolver.resolverId
            it.data = kotlin.run {
                val assetData = Array(data.size) { PESDKResolvableAssetData() }
                var i = 0
                for (entry in map.entries) {
                    assetData[i].key = entry.key
                    assetData[i].value = entry.value
                    i++
                }
                assetData
            }
        }
        // Keyed by asset id, so registering the same asset again replaces the earlier entry
        // instead of adding a duplicate.
        pesdkResolvableAssets[asset.id] = resolvable
        return true
    }

    private fun writeLayer(): PESDKFileOperation? = skipIfNotExists {
        val spriteOptions = PESDKFileSpriteOptions()
        val settings = settingsList[LayerListSettings::class]
        // The read lock is held for the whole loop and released in finally, so an exception while
        // writing a sprite cannot leave it held.
        settings.acquireLayerReadLock()
        try {

        val list = settings.layerSettingsList

        for (value in list) {
            // A layer reference is swapped for its static settings object; if the cast fails or
            // the class is missing, the layer itself is used.
            val referance = skipIfNotExists {
                (value as? AbsStaticLayerReferance)?.getStatic(settingsList)
            }
            val layerSettings = referance ?: value // If layer ref get static version if not take layer

            // Each layer type is checked on its own, as its class may be missing from the build
            if (skipIfNotExists {
                    (layerSettings as? TextLayerSettings)?.let {
                        spriteOptions.addSprite(writeTextSprite(it))
                        true
                    }
                } == true) continue

            if (skipIfNotExists {
                    (layerSettings as? TextDesignLayerSettings)?.let {
                        spriteOptions.addSprite(writeTextDesignSprite(it))
                        true
                    }
                } == true) continue

            if (skipIfNotExists {
                    (layerSettings as? ImageStickerLayerSettings)?.let {
                        spriteOptions.addSprite(writeStickerSprite(it))
                        true
                    }
                } == true) continue

            if (skipIfNotExists {
                    (layerSettings as? FrameSettings)?.let {
                        spriteOptions.addSprite(writeFrameSprite(it))
                        true
                    }
                } == true) continue

            if (skipIfNotExists {
                    (layerSettings as? OverlaySettings)?.let {
                        spriteOptions.addSprite(writeOverlaySprite(it))
                        true
                    }
                } == true) continue

            skipIfNotExists {
                (layerSettings as? BrushSettings)?.let {
                    spriteOptions.addSprite(writeBrushSprite(it))
                }
            }
        }

        } finally {
            settings.releaseLayerReadLock()
        }

        // Returns from writeLayer directly; a layer list that produced no sprites adds no sprite
        // operation.
        return if (spriteOptions.sprites.size == 0) null
        else PESDKFileSpriteOperation().also {
            it.options = spriteOptions
        }

    }

    private fun writeTrim(): PESDKFileOperation? = skipIfNotExists {
        val trimSetting = settingsList[TrimSettings::class]

        return if (!trimSetting.hasNonDefaults()) null
        else PESDKFileTrimOperation().also {
            // Start is kept only when positive and end only when above -1, so an end of 0 is
            // written but a start of 0 is not.
            it.options.startTime = trimSetting.startTimeInNanoseconds.toDouble().takeIf { it > 0.0 }
            it.options.endTime = trimSetting.endTimeInNanoseconds.toDouble().takeIf { it > -1.0 }

            // This return leaves writeTrim because also is inline, so no trim operation is written
            // when neither time survived.
            if (it.options.startTime == null && it.options.endTime == null) {
                return null
            }
        }
    }

    private fun writeBackgroundRemoval(): PESDKFileOperation? = skipIfNotExists {
        settingsList[BackgroundRemovalSettings::class].let {
            // The operation carries no options; its presence alone records that background removal
            // is on.
            if (it.removeBackground) PESDKFileBackgroundRemovalOperation() else null
        }
    }

    private fun writeGaussianFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? {
        return skipIfNotExists {
            PESDKFileGaussianFocus().also { focus ->
                val options = PESDKFileGaussianFocusOptions()

                // Example: intensity 10 and crop scale 2 give a blur radius of 10 / 20 * 2 = 1.0.
                options.blurRadius = focusSettings.intensity / 20 * cropScaleValue

                focus.options = options
            }
        }
    }

    private fun writeRadialFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? =
        skipIfNotExists {
            // Builds a center and a point on the inner radius along x, rotates both about the
            // center by the focus angle, and maps them into crop coordinates. The x values are
            // scaled by imageAspect before rotating and divided back after, so the rotation works
            // on aspect-corrected coordinates.
            PESDKFileRadialFocus().also { focus ->
                val center = floatArrayOf(
                    (focusSettings.focusX * imageAspect).toFloat(),
                    focusSettings.focusY.toFloat()
                )

                val outer = floatArrayOf(
                    center[0] + focusSettings.focusInnerRadius.toFloat(),
                    center[1]
                )
                val points = floatArrayOf(
                    center[0], center[1],
                    outer[0], outer[1]
                )

                Transformation.obtain().also { trans ->
                    trans.setRotate(
                        focusSettings.focusAngle,
                        center[0], center[1]
                    )
                    trans.mapPoints(points)
                }.recycle()

                // Only the x entries, indexes 0 and 2, are divided back; the y values were never
                // scaled.
                points[0] /= imageAspect.toFloat()
                points[2] /= imageAspect.toFloat()

                imageToCropCordMatrix.mapPoints(points)


                val options = PESDKFileRadialFocusOptions()

                options.start = PESDKFileVector(points[0], points[1])
                options.end = PESDKFileVector(points[2], points[3])

                options.blurRadius = focusSettings.intensity / 20 * cropScaleValue
                // The gradient radius is the ring between the outer and inner radii: for example,
                // 0.3 and 0.1 give 0.2.
                options.gradientRadius = focusSettings.focusOuterRadius - focusSettings.focusInnerRadius

                focus.options = options
            }
        }

    private fun writeMirroredFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? {
        return skipIfNotExists {
            PESDKFileMirroredFocus().also { focus ->
                val center = floatArrayOf(
                    (focusSettings.focusX * imageAspect).toFloat(),
                    focusSettings.focusY.toFloat()
                )

                // Here the inner radius sets two points, one on each side of the center, whose
                // rotated positions become start and end.
                val outerRadius = focusSettings.focusInnerRadius.toFloat()

                val outer = floatArrayOf(
                    center[0] - outerRadius, center[1],
                    center[0] + outerRadius, center[1]
                )

                Transformation.obtain().also { trans ->
                    trans.setRotate(
                        focusSettings.focusAngle,
                        center[0], center[1]
                    )
                    trans.mapPoints(outer)
                }.recycle()

                outer[0] /= imageAspect.toFloat()
                outer[2] /= imageAspect.toFloat()

                imageToCropCordMatrix.mapPoints(outer)

                val options = PESDKFileMirroredFocusOptions()

                options.start = PESDKFileVector(outer[0], outer[1])
                options.end = PESDKFileVector(outer[2], outer[3])

                // With inner 0.1, outer 0.3 and crop scale 2, size is 0.2 and gradient size is
                // 0.4; the blur radius is intensity / 20 with no crop scaling.
                options.size = outerRadius * cropScaleValue
                options.blurRadius = focusSettings.intensity / 20
                options.gradientSize =
                    (focusSettings.focusOuterRadius - outerRadius) * cropScaleValue

                focus.options = options
            }
        }
    }

    private fun writeLinearFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? = skipIfNotExists {
        PESDKFileLinearFocus().also { focus ->
            val center = floatArrayOf(
                (focusSettings.focusX * imageAspect).toFloat(),
                focusSettings.focusY.toFloat()
            )

            // The second point lies above the center by the inner radius before rotation, so start
            // is the center and end marks the line's offset and direction.
            val outer = floatArrayOf(
                center[0],
                center[1] - focusSettings.focusInnerRadius.toFloat()
            )
            val points = floatArrayOf(
                center[0], center[1],
                outer[0], outer[1]
            )

            Transformation.obtain().also { trans ->
                trans.setRotate(
                    focusSettings.focusAngle,
                    center[0], center[1]
                )
                trans.mapPoints(points)
            }.recycle()

            points[0] /= imageAspect.toFloat()
            points[2] /= imageAspect.toFloat()

            imageToCropCordMatrix.mapPoints(points)


            val options = PESDKFileLinearFocusOptions()

            options.start = PESDKFileVector(points[0], points[1])
            options.end = PESDKFileVector(points[2], points[3])

            options.blurRadius = focusSettings.intensity / 20.0
            focus.options = options
        }
    }


    private fun writeTextSprite(settings: TextLayerSettings): PESDKFileSprite? = skipIfNotExists {
        val stickerOption = settings.stickerConfig

        // Layer positions are relative image coordinates; mapping them through
        // imageToCropCordMatrix gives the position relative to the crop. For example, the crop's
        // top-left corner maps to (0, 0), or to (1, 0) when mirrored.
        val point = floatArrayOf(
            settings.spriteX.toFloat(),
            settings.spriteY.toFloat()
        )

        imageToCropCordMatrix.mapPoints(point)

        // The feature check comes after the mapping, so the point is computed even when the sprite
        // is then dropped.
        if (!settingsList.hasFeature(Feature.TEXT)) null
        else PESDKFileTextSprite().also { sprite ->

            val options = PESDKFileTextSpriteOptions()

            options.text = stickerOption.text
            options.color = PESDKFileSuperColor(stickerOption.color)
            options.backgroundColor = PESDKFileSuperColor(stickerOption.backgroundColor)
            options.fontIdentifier = stickerOption.font.id

            options.rotation = settings.stickerRotation.toCropRadians()
            // Font size and maximum width are relative to the image and are scaled to the crop; a
            // crop scale of 2 doubles them.
            options.fontSize = settings.stickerTextSize * cropScaleValue
            options.maxWidth = settings.stickerWidth * cropScaleValue
            options.position = PESDKFileVector(point)
            // xor cancels a double mirror: a flipped layer inside a flipped crop is written as not
            // flipped.
            options.flipHorizontally = settings.isHorizontalFlipped xor cropIsHorizontalFlipped
            options.alignment =
                PESDKFileTextSpriteOptions.Alignment.fromValue(stickerOption.align)

            options.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0.0 }
            options.endTime = settings.endTimeInNano.toDouble().takeIf { it > -1.0 }

            sprite.options = options
        }
    }

    private fun writeTextDesignSprite(settings: TextDesignLayerSettings): PESDKFileSprite? = skipIfNotExists {
        val stickerOption = settings.stickerConfig

        val point = floatArrayOf(
            settings.spriteX.toFloat(),
            settings.spriteY.toFloat()
        )

        imageToCropCordMatrix.mapPoints(point)

        if (!settingsList.hasFeature(Feature.TEXT_DESIGN)) null
        else PESDKFileTextDesignSprite().also { sprite ->

            val options = PESDKFileTextDesignSpriteOptions()

            options.text = settings.text
            options.seed = settings.seed
            options.color = PESDKFileSuperColor(settings.color)
            // Padding is written as is, while width is scaled to the crop.
            options.padding = settings.paddingRelativeToImageSmallerSide
            options.position = PESDKFileVector(point)
            options.rotation = settings.stickerRotation.toCropRadians()
            options.inverted = settings.isInverted
            options.width = settings.relativeWidth * cropScaleValue

            options.identifier = stickerOption.id

            options.flipHorizontally = settings.isHorizontalFlipped xor cropIsHorizontalFlipped
            options.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0.0 }
            options.endTime = settings.endTimeInNano.toDouble().takeIf { it > -1.0 }

            sprite.options = options
        }
    }

    /**
     * Mirrors the layer angle when the crop is flipped, adds the crop rotation and wraps with (360
     * + sum) % 360. Example: crop 30 and layer 350 give 380, then 740 % 360 = 20 degrees, about
     * 0.349 radians; a sum below -360 stays negative.
     */
    private fun Float.toCropRadians(): Double {
        val flip = if (cropIsHorizontalFlipped) -this else this
        val sum = cropRotationValue + flip
        return Math.toRadians((360 + sum) % 360.0)
    }


    private fun writeStickerSprite(settings: ImageStickerLayerSettings): PESDKFileSprite? =
        if (!settingsList.hasFeature(Feature.STICKER)) null
        else skipIfNotExists {

            val sticker = settings.stickerConfig

            // A temporary sticker is first offered to the resolvable list. Only if that fails is
            // its image embedded as base64 with its mime type, once per id.
            if (sticker.isTemporary
                && !pesdkStickerAssets.containsKey(sticker.id)
            ) {
                val added = addIfResolvableAsset(sticker)

                if (!added) {
                    val source = sticker.stickerSource

                    pesdkStickerAssets[sticker.id] = PESDKFileStickerAsset().also {
                        it.identifier = sticker.id
                        it.raster = PESDKFileAssetData(
                            source.imageFormat.mimeType,
                            source.asBase64
                        )
                    }
                }
            }

            val point = floatArrayOf(
                settings.spriteX.toFloat(),
                settings.spriteY.toFloat()
            )

            imageToCropCordMatrix.mapPoints(point)

            // Colorized stickers write their ink color in the tint slot; every other mode writes
            // the tint color.
            val tintColor: Int = when (sticker.optionMode) {
                ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER -> settings.inkColor
                else -> settings.tintColor
            }

            PESDKFileStickerSprite().also { sprite ->

                val options = PESDKFileStickerSpriteOptions()

                // A color value of 0 means no tint is written.
                options.tintColor =
                    if (tintColor == 0) null
                    else PESDKFileSuperColor(tintColor)

                options.tintMode = settings.tintMode.id

                options.dimensions = PESDKFileDimensions(
                    settings.relativeWidth * cropScaleValue,
                    settings.relativeHeight * cropScaleValue
                )

                options.identifier = sticker.id
                options.rotation = settings.stickerRotation.toCropRadians()
                options.position = PESDKFileVector(point)
                options.flipHorizontally = settings.isHorizontalFlipped xor cropIsHorizontalFlipped
                options.flipVertically = false
                options.backgroundRemoval = settings.removeBackground
                options.metadata = settings.stickerConfig.stickerSource.metadata
                options.alpha = settings.opacity

                options.adjustments = PESDKFileAdjustments().also { adjustments ->
                    adjustments.brightness = settings.brightness
                    // Positive contrast is halved as in writeAdjustments; the whole block is
                    // dropped when contrast, brightness and saturation are all exactly 0.
                    adjustments.contrast =
                        if (settings.contrast > 0) settings.contrast / 2.0f else settings.contrast
                    adjustments.saturation = settings.saturation
                }.let {
                    if (settings.contrast == 0f && settings.brightness == 0f && settings.saturation == 0f) null
                    else it
                }

                options.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0.0 }
                options.endTime = settings.endTimeInNano.toDouble().takeIf { it > -1.0 }

                sprite.options = options
            }
        }

    private fun writeBrushSprite(settings: BrushSettings): PESDKFileSprite? {
        val hasBrush = settingsList.hasFeature(Feature.BRUSH)

        return if (!hasBrush) null
        else skipIfNotExists {
            val paintingChunks = settings.painting.paintChunks
            // Paint chunks are locked while read and unlocked both on the empty path and after the
            // loop.
            paintingChunks.lock()

            if (paintingChunks.isEmpty()) {
                paintingChunks.unlock()
                null
            } else {

                val arrayvector = ArrayList<PESDKFilePath>()
                for (i in 0 until paintingChunks.size) {
                    val paintChunk = paintingChunks[i]
                    // Points come as flat x,y pairs; after mapping into crop space every pair
                    // becomes one vector, so an array of 6 floats gives 3 points.
                    val floatArray = paintChunk.points.createArray()

                    val transformed = FloatPointList(floatArray)
                        .mapPoints(imageToCropCordMatrix).createArray()

                    arrayvector.add(PESDKFilePath().also { path ->
                        path.points = Array(transformed.size / 2) {
                            PESDKFileVector(
                                x = transformed[it * 2],
                                y = transformed[it * 2 + 1]
                            )
                        }

                        path.brush = PESDKFileBrushFace().also { brush ->
                            brush.size = paintChunk.brush.radius * 2f * cropScaleValue
                            brush.color = PESDKFileSuperColor(paintChunk.brush.color)
                            brush.hardness = paintChunk.brush.hardness
                        }
                    })
                }
                paintingChunks.unlock()

                PESDKFileBrushSprite().also { sprite ->
                    val options = PESDKFileBrushOptions()
                    options.paths = arrayvector.toTypedArray()
                    sprite.options = options
                }
            }
        }
    }

    private fun writeFrameSprite(settings: FrameSettings): PESDKFileSprite? {
        val hasFeature = settingsList.hasFeature(Feature.FRAME)

        // Nothing is written when frames are disabled or the selected frame is the non-frame.
        return if (!hasFeature || settings.frameConfig.isNonFrame) null
        else skipIfNotExists {
            PESDKFileFrameSprite().also { sprite ->
                val options = PESDKFileFrameSpriteOptions()
                options.identifier = settings.frameConfig.id
                options.size = settings.frameScale
                options.alpha = settings.frameOpacity
                sprite.options = options
            }
        }
    }

    private fun writeOverlaySprite(settings: OverlaySettings): PESDKFileSprite? {
        val hasFeature = settingsList.hasFeature(Feature.OVERLAY)

        return if (!hasFeature || settings.overlayAsset == OverlayAsset.NONE_BACKDROP) null
        else skipIfNotExists {
            PESDKFileOverlaySprite().also { sprite ->
                val options = PESDKFileOverlaySpriteOptions()
                options.identifier = settings.overlayAsset.id

                val blendMode = PESDKFileOverlaySpriteOptions.BlendMode.forValue(settings.blendMode.id)

                // An unknown blend mode throws NotImplementedError, which skipIfNotExists does not
                // catch, so it ends the whole write.
                options.blendMode = (blendMode ?: throw NotImplementedError())
                options.intensity = settings.intensity
                sprite.options = options
            }
        }
    }

    private fun writeAssetLibrary(): PESDKFileAssetLibrary? {

        // No asset library is written when both maps are empty; otherwise both arrays come out in
        // id order.
        return if (pesdkStickerAssets.size < 1 && pesdkResolvableAssets.size < 1) null
        else skipIfNotExists {
            PESDKFileAssetLibrary().also { asset ->
                PESDKFileAssets().also {
                    it.stickers = pesdkStickerAssets.values.toTypedArray()
                    it.resolvables = pesdkResolvableAssets.values.toTypedArray()
                }.also {
                    asset.assets = it
                }
            }
        }
    }

    private fun loadImageInfo(): String {
        val stateModel = settingsList[LoadState::class]
        // Source info must load before getSourceSize, because imageRect is built from the source's
        // pixel size.
        stateModel.loadSourceInfo()

        imageRect = MultiRect
            .obtain(0, 0, stateModel.getSourceSize().width, stateModel.getSourceSize().height)
        imageAspect = imageRect.calculateAspect()

        val transformSettings = settingsList[TransformSettings::class]
        val cropRect = transformSettings.getRelativeCropRectInLimits(imageRect.obtainRounded())
        val cropWidth = cropRect.width() * imageRect.width()
        val cropHeight = cropRect.height() * imageRect.height()

        cropIsHorizontalFlipped = transformSettings.isHorizontalFlipped
        // Both flip and rotation are stored for later layer and focus conversions.
        cropRotationValue =
            if (cropIsHorizontalFlipped) -transformSettings.rotation else transformSettings.rotation

        // Picks the axis where the crop is smaller and divides the matching image side by it,
        // using the other side when the orientation is rotated by 90 degrees. Example: a 4000x3000
        // image with a 1000x1500 crop at orientation 0 gives 4000 / 1000 = 4.
        cropScaleValue = if (cropWidth < cropHeight) {
            (if (transformSettings.orientationRotation % 180 == 0) imageRect.width() else imageRect.height().toFloat()) / cropWidth
        } else {
            (if (transformSettings.orientationRotation % 180 == 0) imageRect.height() else imageRect.width().toFloat()) / cropHeight
        }

        // Targets for the crop corners in the order top-left, top-right, bottom-right,
        // bottom-left; the flipped set swaps left and right so mapped x values are mirrored.
        val cropArrayUnflipped =
            floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f) // No Flipp
        val cropArrayFlipped =
            floatArrayOf(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f) // Flip Hor

        val cropArray = if (cropIsHorizontalFlipped) cropArrayFlipped else cropArrayUnflipped

        // Recalculate the rotation
        imageToCropCordMatrix.reset()
        // Crop corners with x scaled by imageAspect, so the rotation about the crop center treats
        // both axes alike.
        val fromRotationPoints = floatArrayOf(
            (cropRect.left() * imageAspect).toFloat(), cropRect.top().toFloat(),
            (cropRect.right() * imageAspect).toFloat(), cropRect.top().toFloat(),
            (cropRect.right() * imageAspect).toFloat(), cropRect.bottom().toFloat(),
            (cropRect.left() * imageAspect).toFloat(), cropRect.bottom().toFloat()
        )

        imageToCropCordMatrix.setRotate(
            -transformSettings.rotation,
            (cropRect.centerX() * imageAspect).toFloat(),
            cropRect.centerY().toFloat()
        )

        imageToCropCordMatrix.mapPoints(fromRotationPoints)

        // Undo the aspect scaling on the four x entries only, which returns the rotated corners to
        // relative image coordinates.
        fromRotationPoints[0] /= imageAspect.toFloat()
        fromRotationPoints[2] /= imageAspect.toFloat()
        fromRotationPoints[4] /= imageAspect.toFloat()
        fromRotationPoints[6] /= imageAspect.toFloat()

        // Recalculate the perspective transformation from crop area to crop image
        imageToCropCordMatrix.reset()

        // Maps the four rotated corners onto the unit square, so any relative image point becomes
        // a position relative to the crop. The matrix keeps this mapping for all later mapPoints
        // calls.
        imageToCropCordMatrix.setPolyToPoly(
            fromRotationPoints, 0,
            cropArray, 0,
            4
        )

        val imageSource = stateModel.imageSource
        if (imageSource != null) {
            val mimeType: String = imageSource.imageFormat.mimeType
            return mimeType
        }
        // A missing image source is reported as video.
        return "video"
    }

    private class PESDKFileOperationsList : ArrayList<PESDKFileOperation>() {
        /**
         * Skips null operations and returns the list itself so calls can be chained in
         * createFile's fixed order.
         */
        fun addNullSafe(
            pesdkFileOperation: PESDKFileOperation?
        ): PESDKFileOperationsList {
            if (pesdkFileOperation != null) {
                add(pesdkFileOperation)
            }
            return this
        }
    }
}
