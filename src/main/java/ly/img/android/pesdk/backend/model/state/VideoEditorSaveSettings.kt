package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AnyThread
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.VideoExportFormat

/**
 * Use this class to configure the behaviour for encoding/saving of the [VideoEditorSaveTask].
 *
 *
 * You can configure following properties:
 *
 *
 *  *  The path where the saved video will be stored [.setSourcePath].
 *  *  The export [ImageSize] of the result video [.setExportSize].
 *  *  The export [VideoFormat] of the result video [.setExportFormat] or with more explicit type [.setVideoExportFormat].
 *  *  The expected [bit rate][.bitRate] of the video stream.
 *  *  The expected [bits per pixel][.bitsPerPixel] of the video stream.
 *  If [bitRate][.bitRate] value is also set this configuration will be ignored.
 *  *  The duration of a group of picture (GOP) [.iFrameIntervalInSeconds].
 *
 *
 */
open class VideoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {
    /**
     * Use this field to configure the encodes bit rate for the video stream.
     * The default is -1, this will enable the engine automated bit rate configuration or it will
     * take the bit rate from [TrimSettings.videoSource] if the engine finds a reasonable value.
     *
     * @note: Setting this value will overwrite [VideoEditorSaveSettings.bitsPerPixel]
     */
    @set:AnyThread
    var bitRate: Int by ValueImp(TAKE_SOURCE_BIT_RATE)

    /**
     * Use this field to configure the encodes bits per pixel for the video stream instead of a fix value.
     * The default is `null` this will enable the engine automated bit rate configuration or
     * it will take the bit rate from [TrimSettings.videoSource] if it finds a reasonable value.
     * This option only work if [bitRate] is set to the default value
     * ([VideoEditorSaveSettings.TAKE_SOURCE_BIT_RATE]).
     *
     * @note: This value could also overwritten by [VideoEditorSaveSettings.bitRate]
     */
    @set:AnyThread
    var bitsPerPixel: Float? by ValueImp(null)

    /**
     * Set the export size of the resulting video.
     * Default value is [ImageSize.ZERO] the engine will search a reasonable value.
     */
    @set:AnyThread
    var exportSize: ImageSize by ValueImp(TAKE_SOURCE_SIZE)

    /**
     * The maximal resolution that are exported, even the trim size is bigger.
     */
    @set:AnyThread
    var exportSizeLimit: ImageSize by ValueImp(ImageSize(3840, 2160))

    /**
     * Length of the Group Of Pictures (GOP).
     * These are pictures between the "key frames" that contain complete frames.
     * The higher value, the smaller the file but you can only trim at I-frames which
     * can end up with jumps and skipping between frame playbacks.
     * **Only change this value if you know what you are doing!**
     */
    @set:AnyThread
    var iFrameIntervalInSeconds: Int by ValueImp(DEFAULT_I_FRAME_INTERVAL)

    /**
     * It is possible to skip frames for faster preview rendering but this could result in missing
     * transitions or video effects for [VideoSource.OPTION_NORMAL]
     */
    @set:AnyThread
    var allowFastTrim: Boolean by ValueImp(false)

    /**
     * Allows the editor to store the orientation in the rotation matrix (MP4 specific).
     * This could be helpful to transform recorded to playable videos but this could lead to
     * to programs that not working properly.
     * It is recommended to not enable this if you want to export a video from the editor.
     */
    @set:AnyThread
    var allowOrientationMatrixMetadata: Boolean by ValueImp(false)

    /**
     * Read only, from this parameter you get the frame rate of the source video.
     */
    val exportFrameRate: Int by ValueImp(TAKE_SOURCE_FPS)

    /**
     * Use this method to select the export format of the resulting video.
     *
     *
     * By default, when no [VideoFormat] is selected, the EditorSDK evaluate the best setting
     * in relation to given source and export resolution.
     *
     * @param exportFormat The used mime type of the export video default is a good choice.
     * @see .setVideoExportFormat
     */
    @AnyThread
    fun setVideoExportFormat(exportFormat: VideoExportFormat) {
        this.exportFormat = exportFormat.exportFormat
    }

    /** {@inheritDoc}  */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        const val TAKE_SOURCE_FPS: Int = -1
        const val TAKE_SOURCE_BIT_RATE: Int = -1

        @JvmField
        val TAKE_SOURCE_SIZE: ImageSize = ImageSize.ZERO

        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
            public override fun createFromParcel(source: Parcel): VideoEditorSaveSettings {
                return VideoEditorSaveSettings(source)
            }

            public override fun newArray(size: Int): Array<VideoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }

        const val DEFAULT_I_FRAME_INTERVAL: Int = 2 //seconds
    }
}
