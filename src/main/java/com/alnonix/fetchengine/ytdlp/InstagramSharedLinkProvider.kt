/*
 * Covers the Instagram shared-link capability by delegating to a SharedLinkProvider limited to
 * that same capability, and is marked as FetchLinkExpanding.
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchLinkExpanding
import com.alnonix.fetchengine.SharedLinkProvider

class InstagramSharedLinkProvider : YtdlpCapabilityProvider(
    id = "instagram.ytdlp.shared-link",
    capabilities = setOf(FetchCapability.INSTAGRAM_SHARED),
    delegate = SharedLinkProvider(setOf(FetchCapability.INSTAGRAM_SHARED))
), FetchLinkExpanding
