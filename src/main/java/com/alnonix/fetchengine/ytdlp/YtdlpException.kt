package com.alnonix.fetchengine.ytdlp

import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.FetchLocalization
import java.util.Locale

/** A yt-dlp failure, shown with its own message key. */
public class YtdlpException(
    public val error: YtdlpError,
) : FetchException(error.code) {
    override fun localizedMessage(locale: Locale): String = FetchLocalization.text(error.messageKey, locale)
}

/** Set by [cancel]; the Python side polls [isCancelled] between steps and stops. */
public class ExtractionCancellation {
    @Volatile
    public var isCancelled: Boolean = false
        private set

    public fun cancel() {
        isCancelled = true
    }
}
