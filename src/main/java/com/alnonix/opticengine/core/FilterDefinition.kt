package com.alnonix.opticengine.core

data class FilterDefinition(
    val shaderId: Int,
    val id: String,
    val category: FilterCategory,
    val defaultIntensity: Float,
)

enum class FilterCategory {
    BASIC, COLOR_BOOST, CINEMATIC, FILM_VINTAGE, BLACK_AND_WHITE, PORTRAIT, LANDSCAPE, MOOD, CREATIVE, LIGHT, DUO_TONE,
}

/** The chosen filter (0 is none) and how strongly it is blended over the image. */
data class FilterState(val shaderId: Int = 0, val intensity: Float = 1f) {
    val isIdentity: Boolean get() = shaderId == 0 || intensity == 0f
}
