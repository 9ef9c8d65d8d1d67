package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Sticker asset that shows an image source. The option mode tells which options the sticker offers.
 */
open class ImageStickerAsset : AbstractAsset {

    @JvmOverloads
    constructor(id: String?, stickerSource: ImageSource, optionMode: OPTION_MODE? = OPTION_MODE.NO_OPTIONS) : super(id!!) {
        this.stickerSource = stickerSource
        this.optionMode = optionMode
    }

    constructor(id: String?, stickerResId: Int, optionMode: OPTION_MODE?) : super(id!!) {
        this.stickerSource = ImageSource.create(stickerResId)
        this.optionMode = optionMode
    }

    constructor(id: String?, stickerId: Int) : this(id, stickerId, OPTION_MODE.NO_OPTIONS)

    /**
     * The image source
     */
    val stickerSource: ImageSource

    /**
     * The option mode of the image stickers
     */
    val optionMode: OPTION_MODE?

    open val variantCount: Int
        get() = stickerSource.variantCount

    open fun hasVariants(): Boolean {
        return variantCount > 1
    }

    open fun getVariantAsset(index: Int): ImageStickerAsset {
        return ImageStickerAsset(
            id,
            stickerSource.getVariant(index),
            optionMode)
    }

    enum class OPTION_MODE {
        /**
         * No options available.
         */
        NO_OPTIONS,
        /**
         * The sticker color can be replaced.
         */
        SOLID_STICKER,
        /**
         * The sticker color can be replaced.
         */
        COLORIZED_STICKER,

        ADJUSTMENT_OPTIONS;

        companion object {
            /**
             * Alias of [COLORIZED_STICKER].
             */
            @Deprecated("")
            @JvmField
            var INK_STICKER = COLORIZED_STICKER

            /**
             * Alias of [SOLID_STICKER].
             */
            @Deprecated("")
            @JvmField
            var TINT_STICKER = SOLID_STICKER
        }
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as ImageStickerAsset

        return stickerSource == that.stickerSource && optionMode == that.optionMode
    }

    override fun hashCode(): Int {
        var result = stickerSource.hashCode()
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getConfigType(): Class<out AbstractAsset> {
        return ImageStickerAsset::class.java
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(stickerSource, flags)
        dest.writeInt(optionMode?.ordinal ?: -1)
    }

    protected constructor(`in`: Parcel) : super(`in`) {
        stickerSource = `in`.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        val tmpOptionMode = `in`.readInt()
        optionMode = if (tmpOptionMode == -1) null else OPTION_MODE.values()[tmpOptionMode]
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerAsset> = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(source: Parcel): ImageStickerAsset {
                return ImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<ImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        var PERSONAL_STICKER_OPTION_MODE = OPTION_MODE.NO_OPTIONS

        /**
         * Create a temporary sticker asset instance. The asset will flag as temporary asset.
         * The Id will always be generated and unique
         *
         * @param dataUri The image uri from which the asset bitmap will stay
         * @return The Sticker asset
         */
        @JvmStatic
        fun createTemporaryStickerAsset(dataUri: Uri?): ImageStickerAsset {
            val imageSource = ImageSource.create(dataUri)
            imageSource.fixExifRotation()
            return createTemporaryStickerAsset(imageSource)
        }

        /**
         * Create a temporary sticker asset instance. The asset will flag as temporary asset
         *
         * @param id The id of the new sticker
         * @param base64 The base64 source from which the asset bitmap will stay
         * @return The Sticker asset
         */
        @JvmStatic
        fun createTemporaryStickerAsset(id: String?, base64: String?): ImageStickerAsset {
            val asset = ImageStickerAsset(
                    id,
                    ImageSource.createFromBase64String(base64),
                    PERSONAL_STICKER_OPTION_MODE)
            asset.flagAsTemporary()
            return asset
        }

        /**
         * Create a temporary sticker asset instance. The asset will flag as temporary asset.
         * The Id will always be generated and unique
         *
         * @param imageSource The image source from which the asset bitmap will stay
         * @return The Sticker asset
         */
        @JvmStatic
        fun createTemporaryStickerAsset(imageSource: ImageSource): ImageStickerAsset {
            val asset = ImageStickerAsset(
                    String.format("imgly_upload_%s", UUID.randomUUID()),
                    imageSource,
                    PERSONAL_STICKER_OPTION_MODE)
            asset.flagAsTemporary()
            return asset
        }

        /**
         * Copy the sticker asset and insert the metadata map into the image source
         *
         * @param stickerAsset The image sticker asset
         * @param metadata     Map to insert into the image source
         * @return copy of ImageAsset with union of the source metadata and the given metadata in ImageSource
         */
        @JvmStatic
        fun createWithMetadata(stickerAsset: ImageStickerAsset, metadata: Map<String, String>): ImageStickerAsset {
            return if ((stickerAsset is MultiImageStickerAsset)) {
                MultiImageStickerAsset.createWithMetadata(stickerAsset, metadata)
            } else ImageStickerAsset(
                stickerAsset.id,
                ImageSource.create(stickerAsset.stickerSource, metadata),
                stickerAsset.optionMode
            )
        }
    }

}
