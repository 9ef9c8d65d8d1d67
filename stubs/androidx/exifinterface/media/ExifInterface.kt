// Stand-in for androidx.exifinterface:exifinterface (ExifInterface), which Maven Central does not
// serve as a plain jar: hands every call on to the platform's android.media.ExifInterface.
package androidx.exifinterface.media

import java.io.File

class ExifInterface private constructor(private val platform: android.media.ExifInterface) {
    constructor(file: File) : this(android.media.ExifInterface(file))
    constructor(path: String) : this(android.media.ExifInterface(path))

    fun getAttributeInt(tag: String, defaultValue: Int): Int = platform.getAttributeInt(tag, defaultValue)

    fun setAttribute(tag: String, value: String?) = platform.setAttribute(tag, value)

    fun saveAttributes() = platform.saveAttributes()

    companion object {
        const val TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION
        const val ORIENTATION_UNDEFINED = android.media.ExifInterface.ORIENTATION_UNDEFINED
        const val ORIENTATION_NORMAL = android.media.ExifInterface.ORIENTATION_NORMAL
        const val ORIENTATION_FLIP_HORIZONTAL = android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL
        const val ORIENTATION_ROTATE_180 = android.media.ExifInterface.ORIENTATION_ROTATE_180
        const val ORIENTATION_FLIP_VERTICAL = android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL
        const val ORIENTATION_TRANSPOSE = android.media.ExifInterface.ORIENTATION_TRANSPOSE
        const val ORIENTATION_ROTATE_90 = android.media.ExifInterface.ORIENTATION_ROTATE_90
        const val ORIENTATION_TRANSVERSE = android.media.ExifInterface.ORIENTATION_TRANSVERSE
        const val ORIENTATION_ROTATE_270 = android.media.ExifInterface.ORIENTATION_ROTATE_270
    }
}
