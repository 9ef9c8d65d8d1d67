/*
 * Offers the Snapchat public story capability by delegating to a SnapchatProvider built with its
 * default settings.
 */
package com.alnonix.fetchengine.snapchat

import com.alnonix.fetchengine.FetchCapability

class SnapchatStoryProvider : SnapchatCapabilityProvider(
    id = "snapchat-public-stories",
    supportedCapabilities = setOf(FetchCapability.SNAPCHAT_STORY),
    delegate = SnapchatProvider()
)
