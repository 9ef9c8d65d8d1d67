/*
 * Checks localized text. Error messages are tested in English and in a language the engine lacks,
 * which falls back to English. A yt-dlp UNAVAILABLE error must give the ITEM_UNAVAILABLE message
 * key as its text while its code is UNAVAILABLE. Quality labels wrap the resolution in Unicode
 * isolate marks, and "Original" stays unchanged in German. Finally, a batch failure takes its
 * message from the failed item.
 */
package com.alnonix.fetchengine

import com.alnonix.fetchengine.ytdlp.YtdlpError
import com.alnonix.fetchengine.ytdlp.YtdlpException
import java.net.URI
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class FetchLocalizationTest {
    @Test
    fun errorsAndQualityLabelsReadTheCatalogue() {
        assertEquals("This link is not valid.", FetchException(FetchErrorCode.INVALID_URL).localizedMessage(Locale.ENGLISH))
        // A language that the engine does not offer shows the English text.
        assertEquals("The file is too large.", FetchException(FetchErrorCode.FILE_TOO_LARGE).localizedMessage(Locale.forLanguageTag("nl")))
        // yt-dlp errors keep their own message key.
        assertEquals(
            FetchErrorCode.ITEM_UNAVAILABLE.messageKey,
            YtdlpException(YtdlpError.UNAVAILABLE).localizedMessage(Locale.ENGLISH),
        )
        assertEquals(FetchErrorCode.UNAVAILABLE, YtdlpException(YtdlpError.UNAVAILABLE).code)
        val variant = FetchVariant("v", MediaResource(URI("https://cdn.example/v.mp4")), quality = "720p (watermarked)")
        assertEquals("\u2066720p\u2069 (watermarked)", variant.localizedQuality(Locale.ENGLISH))
        assertEquals("Original", variant.copy(quality = "Original").localizedQuality(Locale.GERMAN))
        assertEquals(
            "This link is not valid.",
            FetchLocalization.message(FetchBatchFailure(listOf(FetchItemFailure("a", FetchException(FetchErrorCode.INVALID_URL))), listOf("a"), 1)),
        )
    }
}
