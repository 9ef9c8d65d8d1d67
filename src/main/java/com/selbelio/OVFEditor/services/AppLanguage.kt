package com.selbelio.OVFEditor.services

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import java.util.Locale

/** The app's language: the device's, or one of those in xml/app_locales, which the editor's texts follow. */
object AppLanguage {
    private val tags = listOf(
        "en", "ar", "de", "es", "fr", "hi", "id", "it", "ja", "ko", "pt-BR", "ru", "tr", "zh-Hans", "zh-Hant",
    )

    /** Each language by its tag, named in its own language. */
    val names: Map<String, String> = tags.associateWith { tag ->
        val locale = Locale.forLanguageTag(tag)
        locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }

    /** The chosen language's tag, or null when the app follows the device. */
    fun selected(context: Context): String? =
        prefs(context).getString("tag", null)?.takeIf { it in names }

    /** Chooses a language (null: the device's) and applies it as the app's locales. */
    fun select(context: Context, tag: String?) {
        prefs(context).edit { if (tag == null) remove("tag") else putString("tag", tag) }
        AppCompatDelegate.setApplicationLocales(
            tag?.let { LocaleListCompat.forLanguageTags(it) } ?: LocaleListCompat.getEmptyLocaleList(),
        )
    }

    private fun prefs(context: Context) = context.getSharedPreferences("ovf_language", Context.MODE_PRIVATE)
}
