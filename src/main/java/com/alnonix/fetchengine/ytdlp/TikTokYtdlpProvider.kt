/*
 * Binds a YtdlpProvider built on the given extractor to TIKTOK_POST under id "tiktok.ytdlp".
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability

public class TikTokYtdlpProvider(
    extractor: YtdlpExtractor,
) : YtdlpCapabilityProvider(
    id = "tiktok.ytdlp",
    capabilities = setOf(FetchCapability.TIKTOK_POST),
    delegate = YtdlpProvider(extractor = extractor),
)
