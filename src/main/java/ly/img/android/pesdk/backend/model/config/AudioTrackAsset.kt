/*
 * Describes an audio track asset that wraps an AudioSource with an optional title, artist,
 * duration and cover image. Each fetch method returns the stored value when there is one, and
 * otherwise reads the value from the source's metadata or format info, gated by the companion
 * flags and passed through setField. Instances round-trip through Parcel, so writeToParcel and the
 * Parcel constructor must keep the same field order. Assets built without an id get a random one
 * prefixed imgly_audio_unknown_, and createTemporaryAsset also flags them as temporary.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.AssetResolver
import ly.img.android.pesdk.kotlin_extension.setField

class AudioTrackAsset : AbstractAsset {
    override val configType: Class<AudioTrackAsset> = AudioTrackAsset::class.java

    val audioSource: AudioSource

    internal var cover: ImageSource? = null

    var title: String? = null
    var artist: String? = null
    /**
     * -1 marks an unknown duration; fetchDuration treats any value of 0 or below as missing.
     */
    internal var durationInSeconds: Int = -1

    /**
     * A fresh UUID-based id is generated on every call, so two assets built from the same source
     * never share an id.
     */
    @JvmOverloads
    constructor(audioSource: AudioSource, title: String? = null, artist: String? = null, durationInSeconds: Int = -1, cover: ImageSource? = null) : this("imgly_audio_unknown_${UUID.randomUUID()}", audioSource, title, artist, durationInSeconds, cover);
    @JvmOverloads
    constructor(id: String, audioSource: AudioSource, title: String? = null, artist: String? = null, durationInSeconds: Int = -1, cover: ImageSource? = null) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     * A stored cover wins; otherwise, with FETCH_THUMBNAIL_FROM_METADATA on, an ImageSource built
     * from the audio source itself is produced when the metadata has a cover, and the result of
     * let goes through setField; with the flag off, null is returned.
     */
    fun fetchCoverImageSource(): ImageSource? {
        return cover
                ?: if (FETCH_THUMBNAIL_FROM_METADATA) audioSource.fetchMetadata().cover?.let { ImageSource.create(audioSource) }.setField(AudioTrackAssetFetchCoverImageSourceClosure2(this))
                else null
    }

    fun fetchCover(): Bitmap? {
        return fetchCoverImageSource()?.bitmap
    }

    fun fetchTitle(): String {
        // Returns an empty string, never null, when nothing is stored, the metadata has no title,
        // or FETCH_ARTISTS_FROM_METADATA is off.
        return title ?: if (FETCH_ARTISTS_FROM_METADATA) audioSource.fetchMetadata().title.setField(AudioTrackAssetFetchTitleClosure(this)) ?: "" else ""
    }

    fun fetchArtist(): String {
        return artist ?: if (FETCH_ARTISTS_FROM_METADATA) audioSource.fetchMetadata().artist.setField(AudioTrackAssetFetchArtistClosure(this)) ?: "" else ""
    }

    fun fetchDuration(): Int {
        // A stored 180 returns 180, while a stored 0 or -1 falls through to the format info; -1
        // results when that info is missing or the flag is off.
        return durationInSeconds.takeIf { it > 0 } ?: if (FETCH_ARTISTS_FROM_METADATA) (audioSource.fetchFormatInfo()?.durationInSeconds ?: -1).setField(AudioTrackAssetFetchDurationClosure2(this)) else -1;
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parent writes its fields first, and the Parcel constructor reads them back through
        // super(parcel) in the same order.
        super.writeToParcel(dest, flags)
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeInt(durationInSeconds)
        dest.writeParcelable(cover, flags)
    }

    companion object {
        /**
         * These are global switches read on every fetch call, so changing one affects every
         * instance.
         */
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA: Boolean = true

        @JvmField
        var FETCH_ARTISTS_FROM_METADATA: Boolean = true

        @JvmStatic
        fun createTemporaryAsset(resolver: AssetResolver<AudioTrackAsset>? = null, audioSource: AudioSource, title: String? = null, artist: String? = null, durationInSeconds: Int = -1, cover: ImageSource? = null): AudioTrackAsset {
            return createTemporaryAsset(resolver, "imgly_audio_unknown_${UUID.randomUUID()}", audioSource, title, artist, durationInSeconds, cover)
        }

        @JvmStatic
        fun createTemporaryAsset(resolver: AssetResolver<AudioTrackAsset>? = null, id: String, audioSource: AudioSource, title: String? = null, artist: String? = null, durationInSeconds: Int = -1, cover: ImageSource? = null): AudioTrackAsset {
            return AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, cover).apply {
                // The resolver may be null and is passed as given to flagAsTemporary.
                flagAsTemporary(resolver)
            }
        }


        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackAsset> = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(source: Parcel) = AudioTrackAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioTrackAsset>(size)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // !! throws if the parcel held a null audio source, whereas the cover may come back null.
        audioSource = parcel.readParcelable(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable(ImageSource::class.java.classLoader)
    }
}
