package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Environment
import android.os.Parcel
import java.util.Locale
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Abstract class for save descriptions.
 */
abstract class SaveSettings(parcel: Parcel? = null)
    : ImglySettings(parcel) {
    companion object {
        /**
         * The Locale instance used for writing dates of new created files of the timestamp option.
         * set for example to Locale.US to write e.g. "January" instead of "Januar" on a german language.
         * The default locale is set to Locale.US
         */
        @Suppress("MemberVisibilityCanPrivate", "WeakerAccess")
        @JvmStatic
        var locale: Locale = Locale.US

        /**
         * converts the file name pattern e.g. inserting time and date at pattern positions
         */
        @Suppress("MemberVisibilityCanPrivate", "WeakerAccess")
        @JvmStatic
        var convertFileName: (String) -> String = SaveSettingsCompanionConvertFileNameClosure
    }

    var outputFolder: String? by ValueImp<String?>(null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)


    var outputName: String? by ValueImp<String?>(null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * The optional file uri of the result of the edit Activity.
     */
    var outputUri: Uri? by ValueImp<Uri?>(null, Uri::class.java, RevertStrategy.NONE, true, arrayOf(Event.OUTPUT_URI), null, null, null, null, null)
        private set

    /**
     * Setting for the exporter to select if it should save on export or only
     * if the edit was done.
     */
    var outputMode: OutputMode by ValueImp<OutputMode>(OutputMode.EXPORT_ALWAYS, OutputMode::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * Setting for the exporter to select the colorSpace or export format that will be used.
     */
    var exportFormat: ExportFormat by ValueImp<ExportFormat>(ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
        protected set

    /**
     * get the output type / save type of the exporter
     */
    private var outputTypeValue: OutputType by ValueImp<OutputType>(OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    val outputType: OutputType
        get() = outputTypeValue

    /**
     * Sets the output / export type to the gallery, using the given folder and file name pattern.
     * Without a name, a timestamp based pattern depending on the product is used.
     */
    @JvmOverloads
    fun setOutputToGallery(
            folder: String = Environment.DIRECTORY_DCIM,
            name: String? = null
    ) {
        val nameReplacement = name ?: if (product == IMGLYProduct.VESDK)
            "vid_<yyyy_MM_dd_HH_mm_ss>"
        else
            "img_<yyyy_MM_dd_HH_mm_ss>"

        outputFolder = folder
        outputName = nameReplacement

        outputTypeValue = OutputType.GALLERY_URI
        outputUri = null
    }

    override fun hasNonDefaults(): Boolean {
        return false
    }

    fun setOutputToTemp() {
        outputTypeValue = OutputType.TEMP
        outputUri = null
    }

    fun setOutputToUri(outputUri: Uri) {
        outputTypeValue = OutputType.USER_URI
        this.outputUri = outputUri
    }

    /**
     * Wrapper object for constants of all event names of [SaveSettings].
     */
    object Event {
        private const val CLASS = "AbstractSaveSettings"
        const val OUTPUT_URI = "$CLASS.OUTPUT_URI"
        const val JPEG_QUALITY = "$CLASS.JPEG_QUALITY"
    }
}
