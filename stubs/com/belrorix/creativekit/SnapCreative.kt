// Stand-in for the Snapchat Creative Kit (its entry point), which no reachable registry serves.
package com.belrorix.creativekit

import android.content.Context
import com.belrorix.creativekit.api.SnapCreativeKitApi

object SnapCreative {
    fun getApi(context: Context): SnapCreativeKitApi = SnapCreativeKitApi(context)
}
