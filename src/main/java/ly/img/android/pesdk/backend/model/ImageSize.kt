/*
 * Describes an image's pixel size and bitmap config, turning the stored dimensions plus a rotation
 * into the displayed width and height. The main constructor swaps the dimensions on quarter turns.
 * Equality and hashing use only the displayed size and config. Instances cross process boundaries
 * through Parcel, and the parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * A very simple model class for image size and config
 */
class ImageSize : Parcelable {

    @JvmField
    val realWidth: Int
    @JvmField
    var realHeight: Int
    val rotation: Int
    @JvmField
    val width: Int
    @JvmField
    val height: Int

    /**
     * Any size with a non-positive side reports an aspect of 1, so 0x100 gives 1f rather than
     * dividing by zero.
     */
    val aspect: Float
        get() = if (isZero) 1f else width.toFloat() / height
    val isZero: Boolean
        get() = width <= 0 || height <= 0
    val pixelCount: Int
        get() = width * height

    /**
     * The [Bitmap.Config] that this [ImageSize] describe
     */
    @JvmField
    val config: Bitmap.Config

    constructor(width: Int, height: Int, rotation: Int = 0) : this(width, height, Bitmap.Config.ARGB_8888, rotation)

    constructor(size: IntArray, rotation: Int = 0) : this(size, Bitmap.Config.ARGB_8888, rotation)

    @JvmOverloads
    constructor(size: IntArray, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0)
            : this(size[0], size[1], config, rotation)

    @JvmOverloads
    constructor(width: Int, height: Int, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0)
    {
        this.realWidth = width
        this.realHeight = height
        this.rotation = rotation
        // Rotation 270 gives 270 % 180 = 90, so 1920x1080 becomes width 1080, height 1920;
        // rotation -90 gives -90 and keeps the order.
        if (rotation % 180 == 90) {
            this.width = height
            this.height = width
        } else {
            this.width = width
            this.height = height
        }

        this.config = config
    }

    /**
     * realWidth, realHeight and rotation are ignored, so 100x200 at rotation 90 equals 200x100 at
     * rotation 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ImageSize

        if (width != other.width) return false
        if (height != other.height) return false
        if (config != other.config) return false

        return true
    }

    /**
     * Built from the same three fields equals compares, keeping equal sizes in one hash bucket.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + config.hashCode()
        return result
    }

    /**
     * The write order must stay in step with the Parcel constructor below.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(realWidth)
        dest.writeInt(realHeight)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(rotation)
        dest.writeSerializable(config)
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val ZERO = ImageSize(0, 0, 0)

        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize {
                return ImageSize(source)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Width and height are read as stored rather than recomputed from rotation.
     */
    protected constructor(parcel: Parcel) {
        realWidth = parcel.readInt()
        realHeight = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
        rotation = parcel.readInt()
        config = parcel.readSerializable() as Bitmap.Config
    }
}
