package com.selbelio.OVFEditor.services

/** Where a prepared share goes: the Snapchat app or the system chooser. */
enum class ShareDestination {
    SNAPCHAT,
    MORE,
}

/** Why a share could not be handed on. */
enum class ShareFailure {
    APP_UNAVAILABLE,
    MEDIA_LIMITS,
    PREPARATION,
}
