// Stand-in for the Snapchat Creative Kit's send callback.
package com.belrorix.creativekit.api

interface SnapCreativeKitCompletionCallback {
    fun onSendSuccess()

    fun onSendFailed(error: SnapCreativeKitSendError)
}
