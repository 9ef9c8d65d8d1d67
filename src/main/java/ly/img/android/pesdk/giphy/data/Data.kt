/*
 * Gson fills this model from a JSON object, matching each snake_case key to a Kotlin property
 * through its SerializedName annotation.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves its property null, and callers
 * must check before use. The analytics, images and user fields parse into their own nested types,
 * while isSticker is read as a number rather than a Boolean.
 */
data class Data(
    @SerializedName("analytics")
    val analytics: Analytics?,
    @SerializedName("analytics_response_payload")
    val analyticsResponsePayload: String?,
    @SerializedName("bitly_gif_url")
    val bitlyGifUrl: String?,
    @SerializedName("bitly_url")
    val bitlyUrl: String?,
    @SerializedName("content_url")
    val contentUrl: String?,
    @SerializedName("embed_url")
    val embedUrl: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("images")
    val images: Images?,
    @SerializedName("import_datetime")
    val importDatetime: String?,
    @SerializedName("is_sticker")
    val isSticker: Int?,
    @SerializedName("rating")
    val rating: String?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("source_post_url")
    val sourcePostUrl: String?,
    @SerializedName("source_tld")
    val sourceTld: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("trending_datetime")
    val trendingDatetime: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("user")
    val user: User?,
    @SerializedName("username")
    val username: String?
)
