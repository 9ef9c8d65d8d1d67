/*
 * Covers the Snapchat shared-link capability by delegating to a SharedLinkProvider limited to that
 * same capability, and is also marked as FetchLinkExpanding.
 */
package com.alnonix.fetchengine.snapchat

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchLinkExpanding
import com.alnonix.fetchengine.SharedLinkProvider

class SnapchatSharedLinkProvider : SnapchatCapabilityProvider(
    id = "snapchat-shared-links",
    supportedCapabilities = setOf(FetchCapability.SNAPCHAT_SHARED),
    delegate = SharedLinkProvider(setOf(FetchCapability.SNAPCHAT_SHARED))
), FetchLinkExpanding
