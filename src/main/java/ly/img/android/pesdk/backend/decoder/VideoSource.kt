/*
 * Describes a video input and probes it on demand: a raw resource id, an asset or other URI with
 * optional request headers, or a synthetic composition that exists only as a MediaFormat.
 * createMediaExtractor and createMetadataRetriever open the source according to sourceType. As a
 * side effect they record validContainer and hasVideoTrack, and the extractor path also stores the
 * parsed FormatInfo. isValidMediaFile and hasVideo return those recorded flags and only open a
 * throwaway extractor while a flag is still null. writeToParcel and the Parcel constructor must
 * read and write fields in the same order, and the companion converts between frame indices and
 * nanoseconds.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.kotlin_extension.get
import ly.img.android.pesdk.kotlin_extension.set
import ly.img.android.pesdk.kotlin_extension.setDataSourceCompat
import ly.img.android.pesdk.kotlin_extension.readLazy
import ly.img.android.pesdk.kotlin_extension.writeLazy
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.LazyInit
import ly.img.android.pesdk.utils.lazyInit
import ly.img.android.pesdk.utils.convert
import ly.img.android.pesdk.utils.isAssetResource
import ly.img.android.pesdk.utils.restoreWithReadPermission
import ly.img.android.pesdk.utils.waitForAccessPermission
import ly.img.android.pesdk.utils.getAssetResourceFileDescriptor
import ly.img.android.pesdk.utils.hasExternalSchema
import ly.img.android.pesdk.utils.saveReadPermission
import ly.img.android.pesdk.utils.paramInt

open class VideoSource : Parcelable {
    /**
     * The kind of source
     */
    lateinit var sourceType: SOURCE_TYPE
    /**
     * Null until a retriever or extractor has been opened. It becomes true when setting the data
     * source (and scanning tracks) did not throw, and false when it did.
     */
    private var validContainer: Boolean? = null
    /**
     * Only the URI branches pass these headers to setDataSource. They are parcelled as a count
     * followed by key/value string pairs.
     */
    private var headers: MutableMap<String, String> = mutableMapOf()
    /**
     * Opens a fresh retriever and releases it in finally, even when parsing fails. The bitrate
     * string is parsed as Long and narrowed to Int, and a missing bitrate throws RuntimeException
     * through fetchMetadata and fetchBitrate. A missing title becomes "Untitled".
     */
    private var metadata: LazyInit<Metadata> = lazyInit {
        val retriever = createMetadataRetriever()
        try {
            Metadata(
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLong()?.toInt()
                    ?: throw RuntimeException("Bitrate Not Found"),
                title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: "Untitled"
            )
        } finally {
            retriever.release()
        }
    }
    /**
     * Reads the first video track's format through a short-lived extractor that is always
     * released. Any exception is printed and gives null, as does a source for which
     * createMediaExtractor returns null.
     */
    private var videoFormatInfo: LazyInit<FormatInfo?> = lazyInit {
        try {
            createMediaExtractor()?.let {
                try {
                    readFormatInfoFromHeader(it)
                } finally {
                    it.release()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * A value of 0 means no resource; the resource constructor maps 0 to SOURCE_TYPE.NONE.
     */
    internal var resourceId: Int = 0
    /**
     * Null means not yet probed. createMediaExtractor returns null at once while this is false.
     */
    private var hasVideoTrack: Boolean? = null
    /**
     * Replaced by the result of waitForAccessPermission before each open. It is one of the two
     * fields compared in equals.
     */
    internal var uri: Uri? = null

    private constructor(resourceId: Int) {
        sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    /**
     * Sets hasVideoTrack to false so that no extractor is ever opened. The format info is parsed
     * with trackIndex -1 and carries only the synthetic width, height, frame rate and rotation.
     */
    private constructor(videoFormat: MediaFormat) {
        sourceType = SOURCE_TYPE.EMPTY
        hasVideoTrack = false
        videoFormatInfo.value = parseFormatInfo(videoFormat, -1)
    }

    /**
     * An asset URI becomes ASSET and any other becomes URI. The headers are copied into this
     * object's own map.
     */
    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        sourceType = if (uri.isAssetResource) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.uri = uri
        if (headers != null) {
            this.headers.putAll(headers)
        }
    }

    /**
     * This will get a small thumbnail image snapshot on the given position.
     *
     * @param atTimeInUs the snapshot time in micro seconds, which should be fetched. By default the snapshot time is
     * in the middle of the video. This param should be between 0 & videoDuration.
     * (The duration of the video is returned inside [FormatInfo] by [VideoSource.fetchFormatInfo] result)
     */
    fun getThumbnailImageSource(
        atTimeInUs: Long = (videoFormatInfo.value?.run { durationInUs / 2 } ?: 0L)
    ): ImageSource {
        // By default this is half the known duration, or 0 without format info. For example, a
        // 10_000_000 µs video gives 5_000_000 µs, which becomes 5000 ms.
        val atTimeInMs = atTimeInUs.convert(TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS).toInt()
        return ImageSource.create(this, atTimeInMs)
    }

    /**
     * The caller owns the returned retriever and must release it. On failure the retriever is
     * released, validContainer is set to false, and the exception is rethrown. For EMPTY and NONE
     * no data source is set, yet the retriever is returned and validContainer becomes true.
     */
    fun createMetadataRetriever(): MediaMetadataRetriever {
        val meta = MediaMetadataRetriever()
        uri = uri?.waitForAccessPermission()
        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE -> {
                    meta.setDataSourceCompat(resources.openRawResourceFd(resourceId))
                }
                // If no file descriptor is found, no data source is set, but the source still
                // counts as a valid container.
                SOURCE_TYPE.ASSET -> if(uri != null){
                    uri?.getAssetResourceFileDescriptor()?.also { fd ->
                        meta.setDataSourceCompat(fd)
                    }
                }
                // Local URIs are opened through the app context. External schemes, or a null uri,
                // go through the string form together with the headers.
                SOURCE_TYPE.URI -> if (uri != null && !uri!!.hasExternalSchema()) {
                    meta.setDataSource(IMGLY.getAppContext(), uri!!)
                } else {
                    meta.setDataSource(uri?.toString(), headers)
                }
                SOURCE_TYPE.EMPTY, SOURCE_TYPE.NONE -> {
                    // Do nothing
                }
            }
            validContainer = true
            return meta
        } catch (e: Exception) {
            validContainer = false
            meta.release()
            throw e
        }
    }

    /**
     * Returns an extractor with the first video track selected, or null; the caller must release a
     * non-null result. hasVideoTrack becomes true only when a video track was found. Otherwise it
     * becomes false and the extractor is released here.
     */
    fun createMediaExtractor(): MediaExtractor? {
        uri = uri?.waitForAccessPermission()
        // Stays null unless a video track is parsed, and that decides between returning and
        // releasing the extractor.
        var format: FormatInfo? = null
        if (hasVideoTrack == false || sourceType == SOURCE_TYPE.NONE) {
            return null
        }else if (sourceType == SOURCE_TYPE.EMPTY) {
            return null
        }

        val extractor = MediaExtractor()
        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE -> {
                    extractor.setDataSourceCompat(resources.openRawResourceFd(resourceId))
                }
                SOURCE_TYPE.ASSET -> if(uri != null){
                    uri!!.getAssetResourceFileDescriptor()?.also { fd ->
                        extractor.setDataSourceCompat(fd)
                    }
                }
                // Every URI other than Uri.EMPTY is opened through the app context with the
                // headers.
                SOURCE_TYPE.URI -> if(uri != Uri.EMPTY) {
                    extractor.setDataSource(IMGLY.getAppContext(), uri!!, headers)
                }
                // Not reachable, because NONE already returned above.
                SOURCE_TYPE.NONE -> throw RuntimeException("Should not happen")
                SOURCE_TYPE.EMPTY -> Unit // Do nothing
            }

            // Try to detect the video track
            val videoDataSource = uri != Uri.EMPTY
            if (videoDataSource){
                for (i in 0 until extractor.trackCount) {
                    val videoFormat = extractor.getTrackFormat(i)
                    val mime = videoFormat.getString(MediaFormat.KEY_MIME)
                    if (mime != null && mime.startsWith("video/")) {
                        // Selecting the track makes reads from the returned extractor come from
                        // the video track. Storing the format spares a later fetchFormatInfo from
                        // reopening the source.
                        extractor.selectTrack(i)
                        format = parseFormatInfo(videoFormat, i)
                        videoFormatInfo.value = format
                        break
                    }
                }
            }
            // Set even when no video track was found; in that case the extractor is still released
            // and null is returned.
            validContainer = true

        } catch (e: Exception) {
            // A failed open or scan drops the format, so the extractor is released and null is
            // returned.
            validContainer = false
            e.printStackTrace()
            format = null
        }
        if (format != null) {
            hasVideoTrack = true
            return extractor
        } else {
            hasVideoTrack = false
            extractor.release()
        }

        return null
    }

    /**
     * Uses the recorded flag first, otherwise opens a probe extractor and releases it at once.
     * When the probe returns null, it falls back to whatever flag the probe set. For example, a
     * file that opens but has no video track returns true. A NONE or EMPTY source that was never
     * opened returns false.
     */
    fun isValidMediaFile(): Boolean {
        return validContainer ?: createMediaExtractor()?.let {
            try {
                validContainer
            } finally {
                it.release()
            }
        } ?: validContainer ?: false
    }

    /**
     * Composition sources answer false because their constructor sets the flag. A probe that
     * yields no extractor also gives false.
     */
    fun hasVideo(): Boolean {
        return hasVideoTrack ?: createMediaExtractor()?.let {
            try {
                hasVideoTrack
            } finally {
                it.release()
            }
        } ?: false
    }

    /**
     * A composition is encoded by LoadSettings.compositionSource with its frame rate rounded, so
     * 29.97 becomes 30. ASSET and URI require a non-null uri. NONE, or a composition without
     * format info, gives Uri.EMPTY.
     */
    fun getSourceAsUri(): Uri {
        return when (sourceType) {
            SOURCE_TYPE.RESOURCE -> Decoder.resourceToUri(resources, resourceId)
            SOURCE_TYPE.ASSET -> uri!!
            SOURCE_TYPE.URI -> uri!!
            SOURCE_TYPE.EMPTY -> {
                videoFormatInfo.value?.let {
                    LoadSettings.compositionSource(
                        it.width, it.height, it.frameRate.roundToInt()
                    )
                } ?: Uri.EMPTY
            }
            SOURCE_TYPE.NONE -> Uri.EMPTY
        }
    }

    /**
     * This method blocks until the meta data is loaded
     * Check before if [sourceType] is not `EMPTY` or `NONE` to prevent unnecessary block
     */
    fun fetchMetadata(): Metadata {
        return metadata.value
    }

    /**
     * This method blocks until the meta data is loaded
     * Check before if [sourceType] is not `EMPTY` or `NONE` to prevent unnecessary block
     */
    fun fetchBitrate(): Int {
        // Reads the same metadata value, so a missing bitrate throws here too.
        return metadata.value.bitrate
    }

    /**
     * This method blocks until the format info is loaded
     * Check before if [sourceType] is not `EMPTY` or `NONE` to prevent unnecessary block
     */
    fun fetchFormatInfo(): FormatInfo? {
        // The value may already have been set by the composition constructor, by
        // createMediaExtractor or by unparcelling.
        return videoFormatInfo.value
    }

    /**
     * The order is ordinal, resourceId, uri, header count and pairs, format info, then metadata.
     * The Parcel constructor reads the fields back in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sourceType.ordinal)
        dest.writeInt(resourceId)
        dest.writeParcelable(uri.saveReadPermission(), flags)
        dest.writeInt(headers.size)
        for (e in headers.entries) {
            dest.writeString(e.key)
            dest.writeString(e.value)
        }
        dest.writeLazy(videoFormatInfo, flags)
        dest.writeLazy(metadata, flags)
    }

    fun hasResourceId(): Boolean {
        return sourceType == SOURCE_TYPE.RESOURCE
    }

    /**
     * Only resourceId and uri are compared. For example, two compositions of different sizes both
     * have resourceId 0 and a null uri, so they compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoSource) return false

        if (resourceId != other.resourceId) return false
        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields as equals with the usual 31 multiplier, so equal objects
        // hash alike.
        var hash = resourceId
        hash = 31 * hash + (uri?.hashCode() ?: 0)
        return hash
    }


    override fun describeContents(): Int = 0

    /**
     * The ordinal is what gets parcelled, so reordering constants changes what a parcel decodes
     * to.
     */
    enum class SOURCE_TYPE {
        /**
         * Source from a resource id
         */
        RESOURCE,

        /**
         * Empty source for composition
         */
        EMPTY,

        /**
         * Source from the asset folder
         */
        ASSET,

        /**
         * Source from an uri
         */
        URI,

        /**
         * Empty source without known data
         */
        NONE
    }

    /**
     * Parcelled as artist, bitrate, title; title must be non-null when read back.
     */
    class Metadata(
        val artist: String?,
        val bitrate: Int,
        val title: String,
    ) : Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(artist)
            dest.writeInt(bitrate)
            dest.writeString(title)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
                override fun createFromParcel(source: Parcel) = Metadata(source)
                override fun newArray(size: Int) = arrayOfNulls<Metadata>(size)
            }
        }
    }

    /**
     * The crop fields are margins in pixels removed from each edge, derived in parseFormatInfo.
     * bufferSize is already doubled from the track's maximum input size.
     */
    class FormatInfo(
        val rotation: Int,
        val width: Int,
        val height: Int,
        val mimeType: String,
        val bufferSize: Int,
        val trackIndex: Int,
        val frameRate: Double,
        val keyFrameIntervalInUs: Long,
        val durationInUs: Long,
        val cropTop: Int = 0,
        val cropLeft: Int = 0,
        val cropRight: Int = 0,
        val cropBottom: Int = 0,
        nativeFormat: MediaFormat?
    ) : Parcelable {
        val size = ImageSize(width, height)
        /**
         * Swaps the sides for any rotation not a multiple of 180. For example, 1920x1080 at 90
         * degrees becomes 1080x1920.
         */
        val rotatedSize = if (rotation % 180 == 0) ImageSize(width, height) else ImageSize(height, width)
        val aspect = size.aspect
        val durationInSec = durationInUs.convert(TimeUnit.MICROSECONDS, TimeUnit.SECONDS)
        val durationInNano = durationInUs.convert(TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)
        /**
         * When parsed from a track this is the track's own format. After unparcelling it is
         * rebuilt with duration, rotation and half the buffer size, which undoes the doubling:
         * 65536 becomes 32768. Frame rate, key-frame interval and crop are not copied into the
         * rebuilt format.
         */
        val native: MediaFormat =
            nativeFormat ?: MediaFormat.createVideoFormat(mimeType, width, height).apply {
                this[MediaFormat.KEY_DURATION] = durationInUs
                this[KEY_ROTATION] = rotation
                this[MediaFormat.KEY_MAX_INPUT_SIZE] = bufferSize / 2
            }

        /**
         * The first seven values are positional and the rest are named, all in writeToParcel
         * order. nativeFormat is null, so native gets rebuilt.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble(),
            durationInUs = parcel.readLong(),
            keyFrameIntervalInUs = parcel.readLong(),
            cropTop = parcel.readInt(),
            cropLeft = parcel.readInt(),
            cropRight = parcel.readInt(),
            cropBottom = parcel.readInt(),
            nativeFormat = null
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(rotation)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(mimeType)
            parcel.writeInt(bufferSize)
            parcel.writeInt(trackIndex)
            parcel.writeDouble(frameRate)
            parcel.writeLong(durationInUs)
            parcel.writeLong(keyFrameIntervalInUs)
            parcel.writeInt(cropTop)
            parcel.writeInt(cropLeft)
            parcel.writeInt(cropRight)
            parcel.writeInt(cropBottom)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(parcel: Parcel) = FormatInfo(parcel)
                override fun newArray(size: Int) = arrayOfNulls<FormatInfo>(size)
            }
        }


    }

    companion object {
        /**
         * Default FPS used in compositions
         */
        const val DEFAULT_FPS = 60.0
        /**
         * The MediaFormat key for rotation; composition formats set it to 0.
         */
        private const val KEY_ROTATION = "rotation-degrees"

        /**
         * Read on every access from the app resources held by IMGLY.
         */
        private val resources: Resources
            get() = IMGLY.getAppResource()

        @JvmStatic
        fun create(file: File): VideoSource {
            // Goes through the URI constructor, so the result is ASSET or URI depending on
            // isAssetResource.
            return VideoSource(Uri.fromFile(file))
        }

        @JvmStatic
        fun create(resourceId: Int): VideoSource {
            return VideoSource(resourceId)
        }

        @JvmStatic
        @JvmOverloads
        fun create(
            uri: Uri,
            headers: Map<String, String>? = null
        ): VideoSource {
            return when {
                // The scheme is matched case-insensitively. width, height and fps query parameters
                // are each required, otherwise a RuntimeException is thrown. Any other URI becomes
                // a normal URI or asset source.
                uri.scheme?.uppercase(Locale.ROOT) == "VESDK" -> {
                    val width = uri.paramInt("width")
                        ?: throw RuntimeException("Empty Source URI has not width parameter")
                    val height = uri.paramInt("height")
                        ?: throw RuntimeException("Empty Source URI has not height parameter")
                    val fps = uri.paramInt("fps")
                        ?: throw RuntimeException("Empty Source URI has not fps parameter")
                    VideoSource.createComposition(width, height, fps)
                }
                else -> VideoSource(uri, headers)
            }
        }


        @JvmStatic
        fun createComposition(
            width: Int,
            height: Int,
            framesPerSecond: Int = DEFAULT_FPS.roundToInt()
        ): VideoSource {
            // Uses the synthetic mime "video/composition" and sets no duration, so the parsed
            // durationInUs is 0 unless the key is present. Without an fps argument the rate is
            // DEFAULT_FPS, 60.
            val format = MediaFormat.createVideoFormat(
                "video/composition",
                width,
                height
            )
            format.setInteger(MediaFormat.KEY_FRAME_RATE, framesPerSecond)
            format.setInteger(KEY_ROTATION, 0)
            return VideoSource(format)
        }

        /**
         * Converts a frame index into its start time in nanoseconds.
         *
         * Movie duration = snap(frames / fps)
         *
         * @param frameIndex the index of the frame
         * @param framesPerSecond the frames per seconds of the video
         */
        fun framesDurationInNano(frameIndex: Int, framesPerSecond: Double): Long {
            // The frame index taken as seconds in nanoseconds, divided by fps and rounded. Frame 3
            // at 30 fps gives 100_000_000 ns; at 29.97 fps it gives 100_100_100 ns.
            val oneFrame = (frameIndex.toLong().convert(TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / framesPerSecond)
            return oneFrame.roundToLong()
        }

        /**
         * Converts a duration in nanoseconds into a frame count.
         *
         * Movie frames = round( duration * fps )
         *
         * @param duration the video duration
         * @param framesPerSecond the frames per seconds of the video
         */
        fun durationInNanoToFrame(duration: Long, framesPerSecond: Double): Int {
            // Multiplied as a Double, so large durations do not overflow Long before dividing.
            // 100_100_100 ns at 29.97 fps gives 2.999999997, which rounds to frame 3.
            return (duration * framesPerSecond / TimeUnit.SECONDS.toNanos(1)).roundToLong().toInt()
        }

        /**
         * Snaps a duration in nanoseconds to a whole frame.
         *
         * Movie frames = round( duration * fps )
         * Movie duration = snap(frames / fps)
         *
         * @param duration  the video duration
         * @param framesPerSecond the frames per seconds of the video
         */
        fun durationSnapToFrame(duration: Long, framesPerSecond: Double): Long {
            // Rounds to the nearest frame and converts back. 110_000_000 ns at 30 fps is 3.3
            // frames, rounds to 3, and gives 100_000_000 ns.
            val frame = durationInNanoToFrame(duration, framesPerSecond)
            return framesDurationInNano(frame, framesPerSecond)
        }

        /**
         * Returns the first track whose mime starts with "video/", or null. Unlike
         * createMediaExtractor, it does not select the track.
         */
        fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
            // Try to detect the video track
            for (i in 0 until extractor.trackCount) {
                val videoFormat = extractor.getTrackFormat(i)
                val mime = videoFormat.getString(MediaFormat.KEY_MIME)
                if (mime != null && mime.startsWith("video/")) {
                    return parseFormatInfo(videoFormat, i)
                }
            }
            return null
        }

        fun parseFormatInfo(
            videoFormat: MediaFormat,
            trackIndex: Int
        ): FormatInfo {
            // Each key is read with the second argument as its fallback when the format lacks it.
            val width = videoFormat[MediaFormat.KEY_WIDTH, 0]
            val height = videoFormat[MediaFormat.KEY_HEIGHT, 0]
            val rotation = videoFormat[KEY_ROTATION, 0]

            val cropTop = videoFormat[MediaFormat.KEY_CROP_TOP, 0]
            val cropLeft = videoFormat[MediaFormat.KEY_CROP_LEFT, 0]
            // MediaFormat crop right and bottom are inclusive pixel coordinates, turned here into
            // margins. For example, width 1920 with crop-right 1909 gives 10; with the key absent,
            // the fallback 1919 gives 0.
            val cropRight = width - (videoFormat[MediaFormat.KEY_CROP_RIGHT, width - 1] + 1)
            val cropBottom = height - (videoFormat[MediaFormat.KEY_CROP_BOTTOM, height - 1] + 1)

            val mime = videoFormat[MediaFormat.KEY_MIME, "UNKNOWN"]

            // Falls back to 30 fps when the format has no frame rate.
            val frameRate = videoFormat[MediaFormat.KEY_FRAME_RATE, 30].toDouble()
            val duration = videoFormat[MediaFormat.KEY_DURATION, 0L]
            val keyFrameInterval =
                videoFormat[MediaFormat.KEY_I_FRAME_INTERVAL, 1L].butMin(1L)
            // The interval is read in seconds and converted to microseconds, so 1 becomes
            // 1_000_000.
            val keyFrameIntervalInUs =
                keyFrameInterval.convert(TimeUnit.SECONDS, TimeUnit.MICROSECONDS)

            // Doubles the maximum input size, so the fallback 32768 becomes 65536.
            val bufferSize = videoFormat[MediaFormat.KEY_MAX_INPUT_SIZE, 32768] * 2
            return FormatInfo(
                rotation,
                width,
                height,
                mime,
                bufferSize,
                trackIndex,
                frameRate,
                keyFrameIntervalInUs,
                duration,
                cropTop,
                cropLeft,
                cropRight,
                cropBottom,
                videoFormat
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
            // Delegates to the protected Parcel constructor.
            override fun createFromParcel(source: Parcel): VideoSource {
                return VideoSource(source)
            }

            override fun newArray(size: Int): Array<VideoSource?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in writeToParcel order. The uri passes through restoreWithReadPermission,
     * header pairs refill the map, and readLazy fills the format info and metadata that were
     * written.
     */
    protected constructor(parcel: Parcel) {
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]

        resourceId = parcel.readInt()
        uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader!!).restoreWithReadPermission()
        val headerCount = parcel.readInt()
        for (i in 0 until headerCount) {
            val key = parcel.readString()!!
            val value = parcel.readString()!!
            headers[key] = value
        }
        parcel.readLazy(videoFormatInfo, FormatInfo::class.java.classLoader!!)
        parcel.readLazy(metadata, Metadata::class.java.classLoader!!)
    }
}
