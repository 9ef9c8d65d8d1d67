// Stand-in for the Snapchat Creative Kit's send errors.
package com.belrorix.creativekit.api

enum class SnapCreativeKitSendError {
    SNAPCHAT_NOT_INSTALLED,
}
