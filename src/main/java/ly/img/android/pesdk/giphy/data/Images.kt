/*
 * Gson builds this class from one JSON object of image renditions. It matches each JSON key to the
 * property whose @SerializedName carries that key, and builds the nested rendition object from
 * that key's value. Being a data class, two instances are equal when all of their renditions are
 * equal.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a rendition key missing from the JSON leaves that property null
 * instead of failing, and readers must null-check each one. The key 480w_still starts with a
 * digit, which a Kotlin identifier cannot, so its property is named wStill and the annotation
 * supplies the real key.
 */
data class Images(
    @SerializedName("downsized")
    val downsized: Downsized?,
    @SerializedName("downsized_large")
    val downsizedLarge: DownsizedLarge?,
    @SerializedName("downsized_medium")
    val downsizedMedium: DownsizedMedium?,
    @SerializedName("downsized_small")
    val downsizedSmall: DownsizedSmall?,
    @SerializedName("downsized_still")
    val downsizedStill: DownsizedStill?,
    @SerializedName("fixed_height")
    val fixedHeight: FixedHeight?,
    @SerializedName("fixed_height_downsampled")
    val fixedHeightDownsampled: FixedHeightDownsampled?,
    @SerializedName("fixed_height_small")
    val fixedHeightSmall: FixedHeightSmall?,
    @SerializedName("fixed_height_small_still")
    val fixedHeightSmallStill: FixedHeightSmallStill?,
    @SerializedName("fixed_height_still")
    val fixedHeightStill: FixedHeightStill?,
    @SerializedName("fixed_width")
    val fixedWidth: FixedWidth?,
    @SerializedName("fixed_width_downsampled")
    val fixedWidthDownsampled: FixedWidthDownsampled?,
    @SerializedName("fixed_width_small")
    val fixedWidthSmall: FixedWidthSmall?,
    @SerializedName("fixed_width_small_still")
    val fixedWidthSmallStill: FixedWidthSmallStill?,
    @SerializedName("fixed_width_still")
    val fixedWidthStill: FixedWidthStill?,
    @SerializedName("hd")
    val hd: Hd?,
    @SerializedName("looping")
    val looping: Looping?,
    @SerializedName("original")
    val original: Original?,
    @SerializedName("original_mp4")
    val originalMp4: OriginalMp4?,
    @SerializedName("original_still")
    val originalStill: OriginalStill?,
    @SerializedName("preview")
    val preview: Preview?,
    @SerializedName("preview_gif")
    val previewGif: PreviewGif?,
    @SerializedName("preview_webp")
    val previewWebp: PreviewWebp?,
    @SerializedName("480w_still")
    val wStill: WStill?
)
