package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.get
import ly.img.android.pesdk.kotlin_extension.readLazy
import ly.img.android.pesdk.kotlin_extension.set
import ly.img.android.pesdk.kotlin_extension.setDataSourceCompat
import ly.img.android.pesdk.kotlin_extension.writeLazy
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.LazyInit
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.convert
import ly.img.android.pesdk.utils.getAssetResourceFileDescriptor
import ly.img.android.pesdk.utils.hasExternalSchema
import ly.img.android.pesdk.utils.isAssetResource
import ly.img.android.pesdk.utils.lazyInit
import ly.img.android.pesdk.utils.restoreWithReadPermission
import ly.img.android.pesdk.utils.saveReadPermission
import ly.img.android.pesdk.utils.waitForAccessPermission

/**
 * The Class AudioSource describes an audio source from a file, an uri or a resource.
 */
open class AudioSource : Parcelable {

    private val headers = mutableMapOf<String, String>()
    private val metadata: LazyInit<Metadata> = lazyInit {
        val retriever = createMetadataRetriever()
        try {
            val artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            // No embedded picture, or bytes that BitmapFactory cannot decode, leave the cover
            // null.
            val cover = retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            // A missing title becomes an empty string, so title is never null.
            val title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: ""
            Metadata(artist, cover, title)
        } finally {
            // The retriever is only needed to read these values and is released even if reading
            // throws.
            retriever.release()
        }
    }
    private val audioFormatInfo: LazyInit<FormatInfo> = lazyInit {
        val extractor = createMediaExtractor()
        try {
            // An empty format results in the default format values
            extractor?.let { readFormatInfoFromHeader(it) } ?: parseFormatInfo(MediaFormat(), -1)
        } finally {
            // The extractor is only used to read the header and is released even if parsing
            // throws.
            extractor?.release()
        }
    }

    private var cachedUri: Uri? = null

    /**
     * The ordinal of these values is written to the parcel, so reordering them breaks restoring
     * parcels written before the change.
     */
    internal enum class SOURCE_TYPE {
        RESOURCE, ASSET, URI, NONE
    }

    internal lateinit var sourceType: AudioSource.SOURCE_TYPE
        private set

    internal var resourceId: Int = 0
    private var hasAudioTrack: Boolean? = null
    private var validContainer: Boolean? = null

    internal var uri: Uri? = null
        private set

    /**
     * Download this source to a cached file if needed.
     *
     * @see [DownloadUtils.downloadIfNeeded]
     */
    fun cacheUriIfNeeded(stateHandler: StateHandler) {
        // The stored uri is replaced by whatever downloadIfNeeded returns, e.g. a cached local
        // copy.
        uri = uri?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
    }

    /**
     * Returns a new MediaMetadataRetriever instance.
     * All source types are supported including a web source.
     */
    fun createMetadataRetriever(): MediaMetadataRetriever {
        val mediaMetadataRetriever = MediaMetadataRetriever()

        // The permission-checked uri replaces the stored one, so later calls use the result.
        uri = uri?.waitForAccessPermission()

        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE -> {
                    val fileDescriptor = resources.openRawResourceFd(resourceId)
                    mediaMetadataRetriever.setDataSourceCompat(fileDescriptor)
                }
                SOURCE_TYPE.ASSET -> {
                    uri?.getAssetResourceFileDescriptor()?.let {
                        mediaMetadataRetriever.setDataSourceCompat(it)
                    }
                }
                SOURCE_TYPE.URI -> {
                    // Local schemes resolve through the app context. External uris go through the
                    // string overload so that the request headers are sent.
                    if (uri?.hasExternalSchema() == false) {
                        mediaMetadataRetriever.setDataSource(IMGLY.getAppContext(), uri!!)
                    } else
                        mediaMetadataRetriever.setDataSource(uri?.toString(), headers)
                }
                else -> {
                    // Empty on purpose
                }
            }
            // Also reached for NONE, where no data source is set. Failures are only printed, and
            // the retriever is returned either way.
            validContainer = true
        } catch (e: Exception) {
            validContainer = false
            e.printStackTrace()
        }

        return mediaMetadataRetriever
    }

    /**
     * Returns a new MediaExtractor instance or null if the source has no audio track.
     * All source types are supported including a web source.
     * The MediaExtractor is already configured for audio.
     */
    fun createMediaExtractor(): MediaExtractor? {
        uri = uri?.waitForAccessPermission()
        // A cached "no audio" answer skips reopening the source. NONE is excluded so that it
        // always reaches the throw below.
        if (hasAudioTrack == false && sourceType != AudioSource.SOURCE_TYPE.NONE) {
            // none audio detected
            return null
        }

        val extractor = MediaExtractor()
        var _hasAudioTrack = false
        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE -> {
                    val fileDescriptor = resources.openRawResourceFd(resourceId)
                    extractor.setDataSourceCompat(fileDescriptor)
                }
                SOURCE_TYPE.ASSET -> {
                    uri?.getAssetResourceFileDescriptor()?.let {
                        extractor.setDataSourceCompat(it)
                    }
                }
                SOURCE_TYPE.URI -> {
                    // For Uri.EMPTY the extractor stays without a data source.
                    if (uri != Uri.EMPTY) {
                        extractor.setDataSource(IMGLY.getAppContext(), uri!!, headers)
                    }
                }
                SOURCE_TYPE.NONE -> throw RuntimeException("Invalid SOURCE_TYPE. Should not happen")
            }

            // For Uri.EMPTY no data source was set, so no track is scanned. The source is then
            // marked as having no audio, and null is returned.
            if (uri != Uri.EMPTY) {
                for (i in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(i)
                    if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                        extractor.selectTrack(i)
                        // Also fills the format info cache from the selected track, so a later
                        // fetchFormatInfo() call does not open the source again.
                        audioFormatInfo.value = parseFormatInfo(format, i)
                        _hasAudioTrack = true
                        break
                    }
                }
            }

            validContainer = true
        } catch (e: Exception) {
            validContainer = false
            extractor.release()
            throw e
        }

        if (_hasAudioTrack) {
            hasAudioTrack = true
            return extractor
        } else {
            hasAudioTrack = false
            extractor.release()
        }
        return null
    }

    /**
     * Returns whether this source is a valid (supported) media file or not.
     */
    fun isValidMediaFile(): Boolean {
        if (validContainer != null) {
            return validContainer!!
        }

        // Opening an extractor fills validContainer as a side effect. The extractor is released at
        // once. A source without an audio track gives null, so validContainer is read afterwards.
        return createMediaExtractor()?.let {
            try {
                validContainer
            } finally {
                it.release()
            }
        } ?: validContainer ?: false
    }

    /**
     * Returns whether this source has any audio track or not.
     */
    fun hasAudio(): Boolean {
        if (hasAudioTrack != null) {
            return hasAudioTrack!!
        }

        // A source without an audio track gives a null extractor here, so the answer is false.
        // Exceptions from opening the source propagate.
        return createMediaExtractor()?.let {
            try {
                hasAudioTrack
            } finally {
                it.release()
            }
        } ?: false
    }

    /**
     * Returns the Metadata of the media source.
     */
    fun fetchMetadata(): Metadata = metadata.value

    /**
     * Returns the format information of the audio track.
     */
    fun fetchFormatInfo(): AudioSource.FormatInfo = audioFormatInfo.value

    private constructor(resourceId: Int) {
        // Resource id 0 marks a source with no content. Such a source throws when an extractor is
        // requested.
        this.sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        // Asset uris are opened through a file descriptor rather than as a plain uri.
        this.sourceType = if (uri.isAssetResource()) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.uri = uri
        if (headers != null) {
            this.headers.putAll(headers)
        }
    }

    protected constructor(parcel: Parcel) {
        // Reads must follow the order used in writeToParcel: type ordinal, resource id, uri,
        // header count with key/value pairs, then the cached format info.
        sourceType = AudioSource.SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader!!).restoreWithReadPermission()
        repeat(parcel.readInt()) {
            headers[parcel.readString()!!] = parcel.readString()!!
        }
        // Only the format info cache travels through the parcel. Metadata is read from the source
        // again on first use.
        parcel.readLazy(audioFormatInfo, FormatInfo::class.java.classLoader!!)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sourceType.ordinal)
        parcel.writeInt(resourceId)
        parcel.writeParcelable(uri.saveReadPermission(), flags)
        parcel.writeInt(headers.size)
        headers.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
        parcel.writeLazy(audioFormatInfo, flags)
    }

    /**
     * Check if source was set as a resource id
     */
    fun hasResourceId(): Boolean {
        return sourceType == SOURCE_TYPE.RESOURCE
    }

    /**
     * Headers and source type are ignored, so sources differing only in headers are equal.
     * hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val that = other as? AudioSource ?: return false
        return resourceId == that.resourceId && uri == that.uri
    }

    override fun hashCode(): Int {
        var result = resourceId
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    /**
     * Creates a new PCMAudioData of the decompressed pcm data
     * @see PCMAudioData
     */
    fun createPCMAudioData(): PCMAudioData {
        return PCMAudioData(this)
    }

    companion object {

        /**
         * Media format key of the maximum bit rate
         */
        private const val KEY_MAX_BITRATE = "max-bitrate"

        /**
         * PCM byte order
         */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.LITTLE_ENDIAN

        /**
         * Bundle creator of this object
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {


            override fun newArray(size: Int): Array<AudioSource?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): AudioSource {
                return AudioSource(source)
            }
        }

        private const val CHANNEL_OUT_7POINT1_SURROUND = 0x000018fc

        private const val CHANNEL_OUT_5POINT1_SIDE = 0x0000183c

        private const val CHANNEL_OUT_SIDE_LEFT = 0x00000800
        private const val CHANNEL_OUT_SIDE_RIGHT = 0x00001000

        /**
         * Create an AudioSource from a VideoSource instance.
         */
        @JvmStatic
        fun create(videoSource: VideoSource): AudioSource {
            return when {
                // A video source without a resource id must carry a uri, otherwise this throws a
                // NullPointerException.
                videoSource.hasResourceId() -> AudioSource(videoSource.resourceId)
                else -> AudioSource(videoSource.uri!!)
            }
        }

        private val resources: Resources
            get() = IMGLY.getAppResource()

        /**
         * Creates an AudioSource from a file.
         *
         * @param file a valid local media file
         * @return the created AudioSource
         */
        @JvmStatic
        fun create(file: File): AudioSource {
            return AudioSource(Uri.fromFile(file))
        }

        /**
         * Creates an AudioSource from an raw resource identifier.
         *
         * @param resourceId from your projects R class
         * @return the created AudioSource
         */
        @JvmStatic
        fun create(resourceId: Int): AudioSource {
            return AudioSource(resourceId)
        }

        /**
         * Creates an AudioSource from an absolute Uri.
         *
         * @param uri the source uri can be a local path, a ContentUri, a resource Uri or an
         * http(s) Uri
         * @param headers optional headers that should be sent with to media source
         *
         * @return the created AudioSource
         */
        @JvmOverloads
        @JvmStatic
        fun create(uri: Uri, headers: Map<String, String>? = null): AudioSource {
            return AudioSource(uri, headers)
        }

        /**
         * Parses the FormatInfo of an [MediaExtractor]
         * Note: It parses always the first found audio track of the given extractor source.
         *
         * @param extractor the configured and setup data source MediaExtractor
         */
        fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
            // Only the first audio track counts. Null means the source has no audio track.
            for (trackIndex in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(trackIndex)
                if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                    return parseFormatInfo(format, trackIndex)
                }
            }
            return null
        }

        /**
         * Parses a [FormatInfo] form an [MediaFormat] instance.
         *
         * @param trackIndex can be specified for better usage like extractor.selectTrack() input
         */
        fun parseFormatInfo(audioFormat: MediaFormat, trackIndex: Int): FormatInfo {

            var bitRate: Int? = if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) else null
            // Bit rate falls back in order: KEY_BIT_RATE, then "max-bitrate", then 128000.
            if (bitRate == null) {
                // Take the MAX_BITRATE if only that is specified
                bitRate = if (audioFormat.containsKey(AudioSource.KEY_MAX_BITRATE)) audioFormat.getInteger(AudioSource.KEY_MAX_BITRATE) else null
                // If no bit rate was specified pick one
                bitRate = bitRate ?: 128 * 1000
            }

            val mimeType = audioFormat.get(MediaFormat.KEY_MIME, "UNKNOWN")
            val sampleRate = audioFormat.get(MediaFormat.KEY_SAMPLE_RATE, 44100)
            // The container's max input size is doubled to size the buffer; with no size given, 1
            // shl 15 = 32768 becomes 65536 bytes. FormatInfo halves it again when it rebuilds a
            // native format, so the two steps must stay paired.
            val bufferSize = audioFormat.get(MediaFormat.KEY_MAX_INPUT_SIZE, 1 shl 15) shl 1

            val channelMask = if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK) else null
            val channelCount = audioFormat.get(MediaFormat.KEY_CHANNEL_COUNT, 1)

            val duration = audioFormat.get(MediaFormat.KEY_DURATION, 0L)

            return FormatInfo(bitRate, mimeType, sampleRate, bufferSize, trackIndex, channelMask,
                    channelCount, duration, audioFormat)
        }
    }

    /**
     * Represent audio source meta information
     *
     * @param artist if no artist can be found it can be null
     * @param cover if no cover can be found it can be null
     * @param title of the audio source
     */
    data class Metadata(val artist: String?, val cover: Bitmap?, val title: String) {

        constructor(parcel: Parcel) : this(parcel.readString(),
                parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader!!),
                parcel.readString()!!)
    }

    /**
     * Represent audio source format information
     *
     * @param bitRate is the bitRate
     * @param mimeType of the audio stream - can be "UNKNOWN"
     * @param sampleRate of the audio stream
     * @param bufferSize of the audio stream in bytes
     * @param trackIndex of the audio stream
     * @param channelMode of the audio stream, derived from the channel count if null
     * @param channelCount of the audio stream
     * @param durationInMicroseconds of the audio stream if known
     * @param nativeFormat of the audio stream, created from the other values if null
     */
    class FormatInfo(
            val bitRate: Int,
            val mimeType: String,
            val sampleRate: Int,
            val bufferSize: Int,
            val trackIndex: Int,
            channelMode: Int?,
            val channelCount: Int,
            val durationInMicroseconds: Long,
            nativeFormat: MediaFormat?) : Parcelable {
        /**
         * An explicit mask wins. Otherwise the count picks a mask, e.g. 6 channels give 252 and 8
         * give 6396. Counts outside 1..8 use the default mask 1.
         */
        val channelMode = channelMode ?: when (channelCount) {
            1 -> AudioFormat.CHANNEL_OUT_MONO // = 4
            2 -> AudioFormat.CHANNEL_OUT_STEREO // = 12
            3 -> AudioFormat.CHANNEL_OUT_STEREO or AudioFormat.CHANNEL_OUT_FRONT_CENTER // = 28
            4 -> AudioFormat.CHANNEL_OUT_QUAD // = 204
            5 -> AudioFormat.CHANNEL_OUT_QUAD or AudioFormat.CHANNEL_OUT_FRONT_CENTER // = 220
            6 -> AudioFormat.CHANNEL_OUT_5POINT1 // = 252
            7 -> AudioFormat.CHANNEL_OUT_5POINT1 or AudioFormat.CHANNEL_OUT_BACK_CENTER // = 1276
            8 -> CHANNEL_OUT_7POINT1_SURROUND // = 6396
            else -> AudioFormat.CHANNEL_OUT_DEFAULT // = 1
        }

        /**
         * An unknown duration of 0 gives 0 here and in durationInNanoseconds.
         */
        val durationInSeconds: Int = durationInMicroseconds.convert(TimeUnit.MICROSECONDS, TimeUnit.SECONDS).toInt()

        val durationInNanoseconds: Long = durationInMicroseconds.convert(TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

        val native: MediaFormat

        init {
            native = nativeFormat ?: MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount).also {
                it[MediaFormat.KEY_DURATION] = durationInMicroseconds
                it[MediaFormat.KEY_BIT_RATE] = bitRate
                // Undoes the doubling done in parseFormatInfo, so a rebuilt format reports the
                // original max input size, e.g. 65536 / 2 = 32768.
                it[MediaFormat.KEY_MAX_INPUT_SIZE] = bufferSize / 2
                it[MediaFormat.KEY_CHANNEL_MASK] = this.channelMode
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(bitRate)
            parcel.writeString(mimeType)
            parcel.writeInt(sampleRate)
            parcel.writeInt(bufferSize)
            parcel.writeInt(trackIndex)
            // The resolved mask is written, so after restoring it is passed in as non-null and is
            // not derived from the count again.
            parcel.writeInt(channelMode)
            parcel.writeInt(channelCount)
            parcel.writeLong(durationInMicroseconds)
        }

        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                null
        )

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(source: Parcel): FormatInfo {
                    return FormatInfo(source)
                }

                override fun newArray(size: Int): Array<FormatInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
