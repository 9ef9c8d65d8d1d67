/*
 * Registers the Snapchat saved-story capability, passing the unidentified-saved-item-context flag
 * (false by default) straight to its SnapchatProvider delegate.
 */
package com.alnonix.fetchengine.snapchat

import com.alnonix.fetchengine.FetchCapability

class SnapchatSavedStoryProvider(
    allowUnidentifiedSavedItemContext: Boolean = false
) : SnapchatCapabilityProvider(
    id = "snapchat-public-saved-stories",
    supportedCapabilities = setOf(FetchCapability.SNAPCHAT_SAVED_STORY),
    delegate = SnapchatProvider(allowUnidentifiedSavedItemContext)
)
