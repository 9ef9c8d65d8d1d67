/*
 * Gson model with one nullable url; a missing key leaves it null.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

data class Onsent(
    @SerializedName("url")
    val url: String?
)
