/*
 * Fixed opaque ARGB colours shared by the theme's colour scheme and by screens that use them
 * directly.
 */
package com.selbelio.OVFEditor.ui.theme

import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF111315)
val SecondaryInk = Color(0xFF616973)
val Paper = Color(0xFFF6F5F1)
val Surface = Color(0xFFFFFFFF)
val StudioYellow = Color(0xFFFFD43B)
val Border = Color(0xFFE0E3E6)
