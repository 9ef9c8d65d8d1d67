/*
 * Offers the Snapchat Spotlight capability by delegating to a SnapchatProvider built with its
 * default settings.
 */
package com.alnonix.fetchengine.snapchat

import com.alnonix.fetchengine.FetchCapability

class SnapchatSpotlightProvider : SnapchatCapabilityProvider(
    id = "snapchat-public-spotlight",
    supportedCapabilities = setOf(FetchCapability.SNAPCHAT_SPOTLIGHT),
    delegate = SnapchatProvider()
)
