/*
 * Gson model holding one optional url string, left null when absent.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

data class Onclick(
    @SerializedName("url")
    val url: String?
)
