package com.selbelio.OVFEditor.services

/** Why an ad request failed, which decides when to ask again. */
enum class AdFailure { NO_FILL, NETWORK, CONFIGURATION, TEMPORARY }
