/*
 * Holds the editable state of one image sticker layer (position, size, chosen asset and variant,
 * tint queries and background-removal flags) and builds the GL layer that draws it. Delegated
 * values and explicit dispatchEvent calls tell listeners about changes through the keys in Event.
 * Assigning stickerConfig runs on a sequenced thread runnable. Under stickerConfigChangeLock it
 * resolves a variant child to its multi-asset parent, stores it and updates variantCount, then
 * dispatches CONFIG. createLayer does the same resolution before it picks the layer class.
 * variantCount is a plain field rather than a delegated value, so every path that replaces the
 * asset also refreshes it.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.R
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This is a [LayerSettings] implementation that handles transform and config representations
 * of an image sticker.
 *
 * The actual data can be set directly via the [stickerConfig] property.
 */
open class ImageStickerLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    /**
     * The scaling limits are mutable and shared by every instance, and stickerSize reads them on
     * each access, so changing them affects stickers that already exist.
     */
    companion object {
        /**
         * The minimum visual scaling of a sticker.
         *
         * Default: `0.05`
         */
        @JvmField
        var MIN_STICKER_SCALING = 0.05

        /**
         * The maximum visual scaling of a sticker.
         *
         * Default: `2.5`
         */
        @JvmField
        var MAX_STICKER_SCALING = 2.5

        /**
         * The static android CREATOR as it is defined by the android API.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun newArray(size: Int) = arrayOfNulls<ImageStickerLayerSettings?>(size)
            // Restores an instance through the parcel constructor, which hands the parcel on to
            // SpriteLayerSettings.
            override fun createFromParcel(parcel: Parcel) = ImageStickerLayerSettings(parcel)
        }

        /**
         * Placeholder sticker asset that shows the wait icon.
         */
        private val STICKER_NOT_LOADED_DUMMY = ImageStickerAsset("sticker_not_loaded",
                ImageSource.create(R.drawable.imgly_icon_wait))

    }

    /**
     * The raw, unclamped size with a default of 0.75. stickerSize clamps it, but relativeWidth and
     * relativeHeight use it as stored.
     */
    private var stickerSizeValue: Double by ValueImp(0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * The raw asset, which may be a MultiImageStickerAsset parent rather than the variant actually
     * shown. The stickerConfig getter resolves the variant.
     */
    open var stickerConfigValue: ImageStickerAsset? by ValueImp<ImageStickerAsset?>(null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null)
    /**
     * The width-to-height ratio used by relativeWidth and relativeHeight. With the default of 1.0,
     * both equal stickerSizeValue.
     */
    var serializeAspect: Double by ValueImp(1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    /**
     * Guards the joint update of stickerConfigValue and variantCount in the stickerConfig setter.
     */
    internal val stickerConfigChangeLock = ReentrantLock()
    /**
     * The index of the selected variant. The variant setter keeps it at or above 0 but sets no
     * upper bound.
     */
    private var variantValue: Int by ValueImp(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Starts at 1, so hasVariants is false and nextVariant keeps variant at 0 until an asset with
     * more variants is set.
     */
    private var variantCount = 1
    /**
     * Because of the event array, each change dispatches Event.REMOVE_BACKGROUND.
     */
    var removeBackground: Boolean by ValueImp(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.REMOVE_BACKGROUND), null, null, null, null, null)

    /**
     * Setting UNKNOWN dispatches nothing. There is no equality check, so setting YES twice
     * dispatches BG_REMOVAL_SUPPORTED twice.
     */
    var backgroundRemovalState: StickerBackgroundRemovalSupport = StickerBackgroundRemovalSupport.UNKNOWN
        set(value) {
            field = value
            if (value == StickerBackgroundRemovalSupport.YES) {
                dispatchEvent(Event.BG_REMOVAL_SUPPORTED)
            } else if (value == StickerBackgroundRemovalSupport.NO) {
                dispatchEvent(Event.BG_REMOVAL_UNSUPPORTED)
            }
        }

    /**
     * Event keys of the sticker layer.
     */
    object Event {
        @JvmField
        val EDIT_MODE = "ImageStickerLayerSettings.EDIT_MODE"

        /**
         * Dispatched by [refreshContent] and [nextVariant].
         */
        @JvmField
        val CONFIG = "ImageStickerLayerSettings.CONFIG"

        @JvmField
        val STATE_REVERTED = "ImageStickerLayerSettings.STATE_REVERTED"

        /**
         * Dispatched when [ImageStickerLayerSettings.backgroundRemovalState] is set to YES.
         */
        @JvmField
        val BG_REMOVAL_SUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"

        /**
         * Dispatched when [ImageStickerLayerSettings.backgroundRemovalState] is set to NO.
         */
        @JvmField
        val BG_REMOVAL_UNSUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"

        /**
         * Dispatched when [ImageStickerLayerSettings.removeBackground] changes.
         */
        @JvmField
        val REMOVE_BACKGROUND = "ImageStickerLayerSettings.REMOVE_BACKGROUND"

        /**
         * Used by getSpriteEventName as the prefix of sprite event names.
         */
        @JvmField
        val CLASS = "ImageStickerLayerSettings"

        @JvmField
        val COLORIZE_COLOR = "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR"

        /**
         * Equivalent to [Event.COLORIZE_COLOR]
         */
        @Deprecated(
                "Use COLORIZE_COLOR instead.",
                ReplaceWith("COLORIZE_COLOR")
        )
        /**
         * Holds the same string as COLORIZE_COLOR, so listeners on either key receive the same
         * events.
         */
        @JvmField
        val INK_COLOR = "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR"

        @JvmField
        val POSITION = "ImageStickerLayerSettings.SpriteLayer.POSITION"

        @JvmField
        val PLACEMENT_INVALID = "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID"

        @JvmField
        val COLOR_FILTER = "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER"

        @JvmField
        val FLIP_HORIZONTAL = "ImageStickerLayerSettings.SpriteLayer.FLIP_HORIZONTAL"

        @JvmField
        val FLIP_VERTICAL = "ImageStickerLayerSettings.SpriteLayer.FLIP_VERTICAL"

        @JvmField
        val START_TIME = "ImageStickerLayerSettings.SpriteLayer.START_TIME"

        @JvmField
        val END_TIME = "ImageStickerLayerSettings.SpriteLayer.END_TIME"

        /**
         * Equivalent to [Event.SOLID_COLOR]
         */
        @Deprecated(
                "Use SOLID_COLOR instead.",
                ReplaceWith("SOLID_COLOR")
        )
        /**
         * Holds the same string as SOLID_COLOR, so the two keys cannot be told apart.
         */
        @JvmField
        val TINT_COLOR = "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR"

        @JvmField
        val SOLID_COLOR = "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR"
    }

    /**
     * Returns true unconditionally, so a sticker layer counts as changed even when every value is
     * at its default.
     */
    override fun hasNonDefaults(): Boolean = true

    override fun isSingleton() = false

    /**
     * Create a settings object for the given sticker.
     *
     * @param stickerConfig The sticker asset.
     */
    constructor(stickerConfig: ImageStickerAsset) : this() {
        // Writes the backing value directly instead of going through the stickerConfig setter. The
        // asset is stored synchronously and not unwrapped to a parent; createLayer performs that
        // resolution later.
        this.stickerConfigValue = stickerConfig
        variantCount = stickerConfig.variantCount
    }

    override fun getScaleDownFactor() = 1f

    override fun layerCanvasMode(): Int {
        return 4
    }

    /**
     * @see SpriteLayerSettings.getSpriteEventName
     */
    override fun getSpriteEventName(event: String) = "${Event.CLASS}.$event"

    /**
     * @see SpriteLayerSettings.setPosition
     */
    override fun setPosition(stickerX: Double, stickerY: Double, stickerAngle: Float, stickerSize: Double): ImageStickerLayerSettings {
        setNormalizedXValue(stickerX)
        setNormalizedYValue(stickerY)
        // The size is stored unclamped; clamping happens only when stickerSize is read.
        stickerSizeValue = stickerSize
        setRotationValue(stickerAngle)
        hasInitialPosition = true
        // POSITION is dispatched before PLACEMENT_INVALID, after all four values and
        // hasInitialPosition are written.
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * All modes in which a sticker can be colored, solid takes precedence over colorized.
     */
    enum class TintMode(val id: String) {
        /**
         * Sticker is neither solid nor colorized.
         */
        NONE("none"),

        /**
         * Sticker has a solid color.
         */
        SOLID("solid"),

        /**
         * Sticker is colorized.
         */
        COLORIZED("colorized")
    }

    /**
     * Clamps into the current limits; with the defaults, 3.0 reads as 2.5 and 0.01 reads as 0.05.
     */
    val stickerSize: Double
        get() = MathUtils.clamp(stickerSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)

    /**
     * The larger side equals the raw size. With aspect 0.5 and size 0.8, width is 0.4 and height
     * is 0.8; with aspect 2.0, width is 0.8 and height is 0.4.
     */
    val relativeWidth: Double
        get() = if (serializeAspect < 1) serializeAspect * stickerSizeValue else stickerSizeValue

    val relativeHeight: Double
        get() = if (serializeAspect < 1) stickerSizeValue else stickerSizeValue / serializeAspect

    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    fun getTintMode(): TintMode {
        // Solid is checked first, so a sticker with both colors set reports SOLID.
        return when {
            solidColor != Color.TRANSPARENT -> TintMode.SOLID
            colorizeColor != Color.TRANSPARENT -> TintMode.COLORIZED
            else -> TintMode.NONE
        }
    }

    /**
     * Dispatches [Event.CONFIG].
     */
    fun refreshContent() {
        dispatchEvent(Event.CONFIG)
    }

    /**
     * The StickerConfig that is currently set on the layer, resolved to the selected variant.
     */
    open var stickerConfig: ImageStickerAsset
        get() {
            // Copied into a local so the type check can smart-cast it. If the asset is not a multi
            // asset, or the variant lookup yields null, the raw value is returned, and the !!
            // throws when no asset has been set.
            val stickerConfigValue = stickerConfigValue
            return if (stickerConfigValue is MultiImageStickerAsset) {
                stickerConfigValue.getVariantAsset(variant)
            } else {
                null
            } ?: this.stickerConfigValue!!
        }
        set(rawValue) {
            // The new sticker is applied inside a sequenced runnable
            object : ThreadUtils.SequencedThreadRunnable("Set_Sticker_Source${System.identityHashCode(this@ImageStickerLayerSettings)}") {
                override fun run() {
                    stickerConfigChangeLock.lock()
                    try {
                        // Unwrapping may also set variant as a side effect, so the value stored
                        // below is the parent and variant selects the child.
                        val configToWorkWith = rawValue.unwrapChildToParent()
                        stickerConfigValue = configToWorkWith
                        variantCount = configToWorkWith.variantCount
                    } finally {
                        stickerConfigChangeLock.unlock()
                    }
                    // Called after the lock is released, so CONFIG listeners run without holding
                    // stickerConfigChangeLock.
                    refreshContent()
                }
            }.invoke()
        }

    /**
     * Returns the parent multi sticker of a variant and selects that variant, or the asset itself.
     */
    internal fun ImageStickerAsset.unwrapChildToParent(): ImageStickerAsset {
        // An asset without a parent id is returned unchanged.
        val parentId = parentId ?: return this
        val parentAsset = settingsHandler.get(AssetConfig::class).getAssetById(ImageStickerAsset::class.java, parentId)
        if (parentAsset is MultiImageStickerAsset) {
            // Linear search of the parent's variants by id. On a match it selects that index and
            // returns the parent. If the parent is missing, is not a multi asset or has no
            // matching child, the asset itself is returned.
            for (index in 0 until parentAsset.variantCount) {
                if (parentAsset.getVariantAsset(index).id == this.id) {
                    variant = index
                    return parentAsset
                }
            }
        }
        return this
    }

    var variant: Int
        get() = variantValue
        set(value) {
            // Negative indices become 0; for example -3 is stored as 0.
            variantValue = Math.max(value, 0)
        }

    fun hasVariants(): Boolean {
        // True only when the current asset reported more than one variant.
        return variantCount > 1
    }

    fun nextVariant() {
        // Wraps around; with 3 variants, index 2 advances to 0.
        variant = (variant + 1) % variantCount
        refreshContent()
    }

    /**
     * This function will be called internally to get a [LayerI] representation of this Layer-Settings.
     */
    override fun createLayer(): LayerI {
        // Resolves the currently shown asset to its parent. If that differs, the asynchronous
        // setter stores it; otherwise variantCount is re-read from the stored raw asset.
        stickerConfig.unwrapChildToParent().let { newConfig ->
            if (newConfig != stickerConfig) {
                stickerConfig = newConfig
            } else {
                variantCount = stickerConfigValue!!.variantCount
            }
        }

        // For VESDK, the animated layer is loaded by reflection. Only ClassNotFoundException is
        // caught, and it falls through to the static StickerGlLayer.
        if (getProduct() == IMGLYProduct.VESDK) {
            try {
                return Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                        .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                        .newInstance(settingsHandler!!, this) as LayerI
            } catch (e: ClassNotFoundException) {
                // Animated layer not available, use the static sticker layer
            }
        }
        return StickerGlLayer(settingsHandler!!, this)
    }

    override fun getLayerToolId() = "imgly_tool_sticker_options"

    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents() = 0

    /**
     * Final, so subclasses cannot change licensing; the layer is allowed only when the STICKER
     * feature is available.
     */
    final override fun isAllowedWithLicensed(): Boolean {
        return hasFeature(Feature.STICKER)
    }
}
