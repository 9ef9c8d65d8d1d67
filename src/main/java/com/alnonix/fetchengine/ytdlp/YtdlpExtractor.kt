package com.alnonix.fetchengine.ytdlp

import java.net.URI

/**
 * Extracts metadata for a URL, limited to a maximum number of items, and returns it as a string.
 */
public interface YtdlpExtractor {
    @Throws(YtdlpException::class)
    public suspend fun extract(url: URI, maximumItems: Int): String
}
