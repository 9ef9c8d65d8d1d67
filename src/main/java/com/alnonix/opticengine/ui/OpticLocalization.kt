/*
 * Resolves a caller's language identifier to one of the catalog tags in supportedLanguages.
 * Romanized and unknown languages go to English, and Chinese is split into Simplified or
 * Traditional by script, spoken variety and region.
 */
package com.alnonix.opticengine.ui

import android.icu.util.ULocale

public object OpticLocalization {
    public val supportedLanguages: List<String> = listOf(
        "en", "ar", "de", "es", "fr", "hi", "id", "it", "ja", "ko",
        "pt-BR", "ru", "tr", "zh-Hans", "zh-Hant",
    )

    private val latinTransliterations = setOf("ar", "hi", "ja", "ru", "zh", "cmn")

    internal fun resolveLanguageIdentifier(identifier: String): String {
        // Hyphens become underscores so a tag like pt-PT parses as an ICU locale ID before it is
        // canonicalized.
        val requested = ULocale(identifier.replace('-', '_'))
        val locale = ULocale.createCanonical(requested.name)
        // Only the primary subtag is kept, so pt-PT gives pt, which then matches pt-BR below.
        val language = locale.toLanguageTag().substringBefore('-')

        // Romanized forms of these languages fall back to English.
        if (locale.script == "Latn" && language in latinTransliterations) {
            return "en"
        }

        return when (language) {
            "zh", "cmn", "wuu", "yue" -> chineseCatalog(requested, locale)
            else -> supportedLanguages.firstOrNull { it.substringBefore('-') == language } ?: "en"
        }
    }

    /**
     * An explicit script wins over the variety, and the variety wins over the region; zh-TW has no
     * script, so it reaches the region check and gives zh-Hant.
     */
    private fun chineseCatalog(requested: ULocale, locale: ULocale): String = when {
        locale.script == "Hant" -> "zh-Hant"
        locale.script == "Hans" -> "zh-Hans"
        requested.language == "yue" -> if (locale.country == "CN") "zh-Hans" else "zh-Hant"
        requested.language == "wuu" -> "zh-Hans"
        requested.language == "cmn" -> if (locale.country == "TW" || locale.country == "HK") "zh-Hant" else "zh-Hans"
        locale.country == "TW" || locale.country == "HK" || locale.country == "MO" -> "zh-Hant"
        else -> "zh-Hans"
    }
}
