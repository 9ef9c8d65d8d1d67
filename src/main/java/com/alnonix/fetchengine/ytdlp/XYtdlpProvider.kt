/*
 * Binds a YtdlpProvider built on the given extractor to X_POST under id "x.ytdlp".
 */
package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchCapability

public class XYtdlpProvider(
    extractor: YtdlpExtractor,
) : YtdlpCapabilityProvider(
    id = "x.ytdlp",
    capabilities = setOf(FetchCapability.X_POST),
    delegate = YtdlpProvider(extractor = extractor),
)
