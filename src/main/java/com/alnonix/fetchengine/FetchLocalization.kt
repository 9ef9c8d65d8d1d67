/*
 * Maps a Locale to a supported catalog code, then loads that language's UTF-8 properties resource
 * once per code, caches it, and looks up keys in it, falling back to the key itself. Errors become
 * localized messages; unrecognized ones are reported as an extraction failure.
 */
package com.alnonix.fetchengine

import java.util.Locale
import java.util.Properties
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

object FetchLocalization {
    val supportedLanguages: List<String> = listOf("en", "ar", "de", "es", "fr", "hi", "id", "it", "ja", "ko", "pt-BR", "ru", "tr", "zh-Hans", "zh-Hant")
    private val catalogs = ConcurrentHashMap<String, Properties>()

    fun languageCode(locale: Locale): String = when {
        // An explicit script wins; otherwise the region decides between traditional and simplified.
        locale.language == "zh" -> if (locale.script == "Hant" || (locale.script != "Hans" && locale.country in setOf("TW", "HK", "MO"))) "zh-Hant" else "zh-Hans"
        locale.language == "pt" -> "pt-BR"
        // Java reports Indonesian under the legacy code "in", so it maps to the catalog's "id".
        locale.language == "in" -> "id"
        locale.language in supportedLanguages -> locale.language
        else -> "en"
    }

    fun text(key: String, locale: Locale = Locale.getDefault()): String {
        val code = languageCode(locale)
        // If the resource is missing, an empty Properties is cached, so every lookup for that code
        // returns the key itself.
        val catalog = catalogs.getOrPut(code) {
            Properties().apply {
                FetchLocalization::class.java.getResourceAsStream("/fetchengine/locales/$code.properties")
                    ?.reader(Charsets.UTF_8)?.use { load(it) }
            }
        }
        return catalog.getProperty(key) ?: key
    }

    /**
     * Cancellation is rethrown instead of being turned into a message, so it still propagates to
     * the caller.
     */
    fun message(error: Throwable, locale: Locale = Locale.getDefault()): String =
        when (error) {
            is CancellationException -> throw error
            is FetchLocalizedError -> error.localizedMessage(locale)
            else -> FetchException(FetchErrorCode.EXTRACTION_FAILED).localizedMessage(locale)
        }
}
