/*
 * Gson model wrapping a single nullable url read from key url.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

data class Onload(
    @SerializedName("url")
    val url: String?
)
