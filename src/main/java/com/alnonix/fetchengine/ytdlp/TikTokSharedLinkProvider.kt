/*
 * Covers the TikTok shared-link capability by delegating to a SharedLinkProvider limited to that
 * same capability, and is marked as FetchLinkExpanding.
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability
import com.alnonix.fetchengine.FetchLinkExpanding
import com.alnonix.fetchengine.SharedLinkProvider

class TikTokSharedLinkProvider : YtdlpCapabilityProvider(
    id = "tiktok.ytdlp.shared-link",
    capabilities = setOf(FetchCapability.TIKTOK_SHARED),
    delegate = SharedLinkProvider(setOf(FetchCapability.TIKTOK_SHARED))
), FetchLinkExpanding
