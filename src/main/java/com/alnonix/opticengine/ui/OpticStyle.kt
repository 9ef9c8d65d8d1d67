/*
 * Turns engine error codes into localized messages and wraps editor content in a theme whose
 * context, configuration, resources, locale and layout direction follow the style's requested
 * language. OpticTheme builds a copied configuration first, then a context from that copy, then
 * the layout direction from the same copy. It provides all of them together, so everything
 * composed inside reads one locale. The Material colors come straight from the style.
 */
package com.alnonix.opticengine.ui

import android.content.res.Configuration
import android.os.LocaleList
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import com.alnonix.opticengine.core.OpticErrorCode
import java.util.Locale

/**
 * The root locale is what readers get outside any OpticTheme.
 */
internal val LocalOpticLocale: ProvidableCompositionLocal<Locale> = staticCompositionLocalOf { Locale.ROOT }

/**
 * The when has no else branch, so every error code must be mapped to a string before this
 * compiles.
 */
@Composable
@ReadOnlyComposable
public fun opticErrorMessage(code: OpticErrorCode): String = stringResource(
    when (code) {
        OpticErrorCode.UNREADABLE_INPUT -> R.string.optic_error_input
        OpticErrorCode.UNSUPPORTED_MEDIA -> R.string.optic_error_unsupported
        OpticErrorCode.MEDIA_TOO_LARGE -> R.string.optic_error_large
        OpticErrorCode.STORAGE -> R.string.optic_error_storage
        OpticErrorCode.PREVIEW_FAILED -> R.string.optic_error_preview
        OpticErrorCode.EXPORT_FAILED -> R.string.optic_error_export
        OpticErrorCode.BUSY -> R.string.optic_error_busy
        OpticErrorCode.CLOSED -> R.string.optic_error_closed
        OpticErrorCode.UNSUPPORTED_EXPORT_SIZE -> R.string.optic_error_export_size
        OpticErrorCode.INVALID_TRIM -> R.string.optic_error_trim
    },
)

@Composable
internal fun OpticTheme(
    style: OpticEditorStyle,
    content: @Composable () -> Unit,
) {
    val configuration = LocalConfiguration.current
    val baseContext = LocalContext.current
    val activity = LocalActivity.current
    val requestedLanguage = style.languageIdentifier
    // Copying leaves the ambient configuration untouched. Keying on it and on the language
    // rebuilds the copy after a system change or when a new language is requested.
    val localizedConfiguration = remember(configuration, requestedLanguage) {
        Configuration(configuration).apply {
            // Without a requested language the copy keeps the system locales.
            if (requestedLanguage != null) {
                val productCatalog = OpticLocalization.resolveLanguageIdentifier(requestedLanguage)
                // setLocales also sets the copy's layout direction from this locale, so an ar
                // request yields RTL at the check below.
                setLocales(LocaleList(Locale.forLanguageTag(productCatalog)))
            }
        }
    }
    val localizedContext = remember(baseContext, localizedConfiguration) {
        baseContext.createConfigurationContext(localizedConfiguration)
    }
    val layoutDirection =
        if (localizedConfiguration.layoutDirection ==
            android.util.LayoutDirection.RTL
        ) {
            LayoutDirection.Rtl
        } else {
            LayoutDirection.Ltr
        }
    // The activity passes through unchanged while the context, configuration and resources are
    // swapped. The locale provided is the first one in the copy, which is the resolved catalog
    // when a language was requested.
    CompositionLocalProvider(
        LocalActivity provides activity,
        LocalContext provides localizedContext,
        LocalConfiguration provides localizedConfiguration,
        LocalResources provides localizedContext.resources,
        LocalOpticLocale provides localizedConfiguration.locales[0],
        LocalLayoutDirection provides layoutDirection,
    ) {
        // Only a light scheme is built, and the accent fills both the primary and secondary roles.
        MaterialTheme(
            colorScheme = lightColorScheme(
                primary = style.accent,
                onPrimary = style.onAccent,
                secondary = style.accent,
                onSecondary = style.onAccent,
                secondaryContainer = style.selectedSurface,
                onSecondaryContainer = style.accent,
                background = style.background,
                onBackground = style.content,
                surface = style.surface,
                onSurface = style.content,
                surfaceVariant = style.elevatedSurface,
                onSurfaceVariant = style.secondaryContent,
                outline = style.border,
                outlineVariant = style.border,
                surfaceContainerHigh = style.tertiarySurface,
            ),
            content = content,
        )
    }
}
