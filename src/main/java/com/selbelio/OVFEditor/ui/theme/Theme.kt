/*
 * Builds the app's Material 3 theme from the shared colours and the Manrope font and exposes it as
 * OVFEditorTheme. Lowercase aliases return the same colour values for code that refers to them by
 * those names.
 */
package com.selbelio.OVFEditor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.selbelio.OVFEditor.R

// The same colours under the names that some files use.
val ink get() = Ink
val secondaryInk get() = SecondaryInk
val border get() = Border
val studioYellow get() = StudioYellow

/**
 * All four weights point at the same font resource; Compose picks the entry whose weight matches
 * the requested style.
 */
val Manrope = FontFamily(
    Font(R.font.manrope, FontWeight.Normal),
    Font(R.font.manrope, FontWeight.Medium),
    Font(R.font.manrope, FontWeight.SemiBold),
    Font(R.font.manrope, FontWeight.Bold),
)

/**
 * A light scheme only; roles not named here keep the defaults of lightColorScheme.
 */
private val colors = lightColorScheme(
    primary = Ink,
    onPrimary = Surface,
    secondary = StudioYellow,
    onSecondary = Ink,
    background = Paper,
    onBackground = Ink,
    surface = Surface,
    onSurface = Ink,
    onSurfaceVariant = SecondaryInk,
    surfaceContainerHigh = Surface,
    outline = Border,
    outlineVariant = Border,
)

/**
 * copy keeps each style's size, weight and spacing and changes only the font family.
 */
private fun TextStyle.manrope() = copy(fontFamily = Manrope)

/**
 * Starts from the default Typography so every listed style keeps its default metrics and only the
 * font changes.
 */
private val typography = Typography().let {
    Typography(
        displayLarge = it.displayLarge.manrope(),
        displayMedium = it.displayMedium.manrope(),
        displaySmall = it.displaySmall.manrope(),
        headlineLarge = it.headlineLarge.manrope(),
        headlineMedium = it.headlineMedium.manrope(),
        headlineSmall = it.headlineSmall.manrope(),
        titleLarge = it.titleLarge.manrope(),
        titleMedium = it.titleMedium.manrope(),
        titleSmall = it.titleSmall.manrope(),
        bodyLarge = it.bodyLarge.manrope(),
        bodyMedium = it.bodyMedium.manrope(),
        bodySmall = it.bodySmall.manrope(),
        labelLarge = it.labelLarge.manrope(),
        labelMedium = it.labelMedium.manrope(),
        labelSmall = it.labelSmall.manrope(),
    )
}

/**
 * Wraps content in MaterialTheme with the scheme and typography above, which screens then read
 * through MaterialTheme.
 */
@Composable
fun OVFEditorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, typography = typography, content = content)
}
