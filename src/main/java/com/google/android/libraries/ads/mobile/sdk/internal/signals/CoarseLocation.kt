/*
 * Carries a coarse location as four nullable, mutable fields that Gson reads and writes under
 * short JSON keys.
 */
package com.google.android.libraries.ads.mobile.sdk.internal.signals

import com.google.gson.annotations.SerializedName

public data class CoarseLocation(
  @SerializedName("cllt") @JvmField var latitude: Double? = null,
  @SerializedName("cllg") @JvmField var longitude: Double? = null,
  @SerializedName("clts") @JvmField var timestamp: Long? = null,
  @SerializedName("clrd") @JvmField var radius: Float? = null,
)
