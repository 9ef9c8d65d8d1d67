/*
 * Serves Instagram posts, reels, stories and highlights through a YtdlpProvider that wraps the
 * extractor passed in, all under one provider id.
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability

class InstagramYtdlpProvider(extractor: YtdlpExtractor) : YtdlpCapabilityProvider(
    id = "instagram.ytdlp",
    capabilities = setOf(
        FetchCapability.INSTAGRAM_POST,
        FetchCapability.INSTAGRAM_REEL,
        FetchCapability.INSTAGRAM_STORY,
        FetchCapability.INSTAGRAM_HIGHLIGHT
    ),
    delegate = YtdlpProvider(extractor)
)
