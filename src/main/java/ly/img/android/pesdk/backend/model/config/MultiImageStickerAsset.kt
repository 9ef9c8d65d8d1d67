package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * Sticker asset that holds a list of [ImageStickerAsset]s, one per variant of the sticker.
 * The first asset of the list gives the sticker source of this asset.
 */
class MultiImageStickerAsset : ImageStickerAsset, AbstractAsset.MultiAsset {
    private val stickerAssets: List<ImageStickerAsset>

    /**
     * Create a multi image sticker.
     *
     * @param id            The Id of the sticker asset
     * @param stickerAssets The sticker assets, one per variant; must not be empty
     * @param optionMode    The option mode
     *
     * @see ImageStickerAsset.OPTION_MODE
     */
    @JvmOverloads
    constructor(id: String, stickerAssets: List<ImageStickerAsset>, optionMode: ImageStickerAsset.OPTION_MODE? = ImageStickerAsset.OPTION_MODE.NO_OPTIONS) : super(id, stickerAssets.first().stickerSource, optionMode) {
        this.stickerAssets = ArrayList(stickerAssets)
    }

    override val variantCount: Int
        get() = stickerAssets.size

    override fun getVariantAsset(index: Int): ImageStickerAsset {
        return stickerAssets[index]
    }


    override fun equals(o: Any?): Boolean {
        if (this === o) return true

        if (o == null || javaClass != o.javaClass) return false

        val that = o as MultiImageStickerAsset

        return stickerAssets == that.stickerAssets && optionMode == that.optionMode
    }

    override fun hashCode(): Int {
        var result: Int = stickerAssets.hashCode()
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(stickerAssets)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        stickerAssets = parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<out ImageStickerAsset>
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiImageStickerAsset> = object : Parcelable.Creator<MultiImageStickerAsset> {
            override fun createFromParcel(source: Parcel): MultiImageStickerAsset {
                return MultiImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<MultiImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Copy the sticker asset and insert the metadata map into the image source of every variant
         *
         * @param stickerAsset The multi image sticker asset
         * @param metadata     Map to insert into the image source
         * @return copy of the asset with union of the source metadata and the given metadata in every ImageSource
         */
        @JvmStatic
        fun createWithMetadata(stickerAsset: MultiImageStickerAsset, metadata: Map<String, String>): MultiImageStickerAsset {
            return MultiImageStickerAsset(stickerAsset.id, stickerAsset.stickerAssets.map {
                ImageStickerAsset.createWithMetadata(it, metadata)
            }, stickerAsset.optionMode)
        }
    }
}
