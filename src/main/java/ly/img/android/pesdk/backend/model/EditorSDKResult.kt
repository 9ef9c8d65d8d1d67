package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri
import ly.img.android.IMGLY
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.kotlin_extension.IntentHelper
import kotlin.reflect.KProperty

/**
 * The class [ly.img.android.pesdk.backend.model.EditorSDKResult] contains the result of the PhotoEditor
 * It fills the result [Intent] with some extras.
 *
 */

class EditorSDKResult(var intent: Intent) {
    private enum class Extra(id: String? = null) {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT;

        // Falls back to the constant name as the intent extra key
        var id: String = id ?: name

        inline operator fun <reified T> getValue(thisRef: EditorSDKResult, property: KProperty<*>): T {
            return IntentHelper.read(thisRef.intent, id, T::class) as T
        }

        inline operator fun <reified T> setValue(thisRef: EditorSDKResult, property: KProperty<*>, value: T) {
            IntentHelper.write(thisRef.intent, id, T::class, value)
        }
    }

    class NotAnImglyResultException : RuntimeException("This intent is not an EditorSDKResult.")

    /**
     * Helper to build an [ly.img.android.pesdk.backend.model.EditorSDKResult]
     */
    class Builder @JvmOverloads constructor(
        val status: Status,
        var intent: Intent = Intent()
    ) {
        val result: EditorSDKResult

        init {
            intent.putExtra(EditorSDKResult.IS_IMGLY_RESULT_EXTRA, true)
            result = EditorSDKResult(intent)
            result.resultStatus = status
        }

        fun changeStatus(status: Status) {
            result.resultStatus = status
        }

        fun setProduct(value: IMGLYProduct) {
            result.product = value
        }

        fun setSourceUri(value: Uri?) {
            if (value != null) {
                result.sourceUri = value
            }
        }

        fun setResultUri(value: Uri?) {
            if (value != null) {
                result.resultUri = value
            }
        }

        fun setSettingsList(value: SettingsList) {
            result.settingsListField = value
        }
    }

    /**
     * When an image has been changed this status would change what has happen.
     * [ly.img.android.pesdk.backend.model.EditorSDKResult.Status.EXPORT_DONE]: If the image has successful exported.
     * [ly.img.android.pesdk.backend.model.EditorSDKResult.Status.CANCELED]: The image has been canceled by the editor.
     * [ly.img.android.pesdk.backend.model.EditorSDKResult.Status.CANCELED_BY_SYSTEM]: The editor therefor the image has been canceled by the system.
     * [ly.img.android.pesdk.backend.model.EditorSDKResult.Status.EXPORT_STARTED]: This state is used when the export of the image has been startet (async action).
     * [ly.img.android.pesdk.backend.model.EditorSDKResult.Status.DONE_WITHOUT_EXPORT]: When the image is not set to changed the status can be done without export
     */
    enum class Status {
        CANCELED,
        CANCELED_BY_SYSTEM,
        DONE_WITHOUT_EXPORT,
        EXPORT_STARTED,
        EXPORT_DONE
    }

    /**
     * This is helper class which help get the import from a result intent and allows an easy work with
     * old version strings
     */
    @Deprecated("Wrap your intent with EditorSDKResult(intent) instead.")
    object LegacySupport {
        const val SETTINGS_LIST = "SETTINGS_LIST"
        const val SOURCE_IMAGE_URI = "SOURCE_URI"
        const val RESULT_IMAGE_URI = "RESULT_URI"
    }

    @Retention(AnnotationRetention.SOURCE)
    private annotation class ToUpdate

    /**
     * Is the export or changing of the image alright?
     */
    var resultStatus: Status by Extra.RESULT_STATUS
        internal set

    /**
     * The snap shot of the editor settings
     */
    private var settingsListField: SettingsList by Extra.SETTINGS_LIST

    val settingsList: SettingsList by lazy { settingsListField }

    /**
     * The source image uri
     */
    var sourceUri: Uri? by Extra.SOURCE_URI
        internal set

    /**
     * The result image uri
     */
    var resultUri: Uri? by Extra.RESULT_URI
        internal set

    /**
     * The used product in the ui
     */
    var product: IMGLYProduct by Extra.PRODUCT
        internal set

    /**
     * Is the result uri different than the original one?
     */
    val resultIsDifferentThanSource: Boolean by lazy {
        resultUri != sourceUri
    }

    @Deprecated("Use resultIsDifferentThanSource instead", ReplaceWith("resultIsDifferentThanSource"))
    val resultIsDifferentThenSource: Boolean
        get() = resultIsDifferentThanSource

    /**
     * Use this for update the default image gallery on the device.
     * The flags will notify the gallery with the new or source urls.
     * Wrap this in an Asynctask
     */
    @Deprecated("Is not needed anymore")
    fun notifyGallery(@ToUpdate to: Int) {
        val flag = to.inv()
        if (flag and 2 != 0) {
            notifyUrlToGallery(sourceUri)
        }

        if (flag and 1 != 0) {
            notifyUrlToGallery(resultUri)
        }
    }

    /**
     * Send the broadcast to the galery for a single url
     */
    @Deprecated("No need for with Scoped Storage")
    private fun notifyUrlToGallery(fileUri: Uri?) {
        if (fileUri != null) {
            // Ask the media scanner to pick up the file
            IMGLY.getAppContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))
        }
    }

    companion object {
        const val IS_IMGLY_RESULT_EXTRA = "IS_IMGLY_RESULT"

        @Deprecated("Is not needed anymore")
        const val UPDATE_RESULT = -3
        @Deprecated("Is not needed anymore")
        const val UPDATE_SOURCE = -2
    }

    init {
        if (!intent.getBooleanExtra(IS_IMGLY_RESULT_EXTRA, false)) {
            throw NotAnImglyResultException()
        }
    }
}
