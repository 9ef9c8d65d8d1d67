/*
 * Binds a YtdlpProvider built on the given extractor to YOUTUBE_VIDEO under id "youtube.ytdlp".
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability

public class YouTubeYtdlpProvider(
    extractor: YtdlpExtractor,
) : YtdlpCapabilityProvider(
    id = "youtube.ytdlp",
    capabilities = setOf(FetchCapability.YOUTUBE_VIDEO),
    delegate = YtdlpProvider(extractor = extractor),
)
