/*
 * Supplies the Android string resource IDs that name filters and filter categories in the UI.
 * filterLabels is a flat IntArray, so a filter's label is found purely by position: the entry at
 * index i belongs to whatever filter sits at index i, and inserting, removing or reordering an
 * entry shifts every label after it. FilterCategory.label is a separate mapping from each category
 * constant to its heading resource. Both hold compile-time resource IDs rather than text, so
 * callers resolve them through Resources or Context.getString to get the localized string for the
 * current locale.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.core.FilterCategory

/** Label string resource IDs, one per filter. */
internal val filterLabels: IntArray = intArrayOf(
    R.string.optic_filter_none, R.string.optic_filter_vivid, R.string.optic_filter_warm,
    R.string.optic_filter_cool, R.string.optic_filter_noir, R.string.optic_filter_mono,
    R.string.optic_filter_fade, R.string.optic_filter_sepia, R.string.optic_filter_dramatic,
    R.string.optic_filter_film, R.string.optic_filter_teal_orange,
    R.string.optic_filter_fresh, R.string.optic_filter_clean, R.string.optic_filter_bright,
    R.string.optic_filter_soft, R.string.optic_filter_natural, R.string.optic_filter_crisp,
    R.string.optic_filter_enhance, R.string.optic_filter_airy, R.string.optic_filter_daylight,
    R.string.optic_filter_clarity, R.string.optic_filter_balanced,
    R.string.optic_filter_golden_hour, R.string.optic_filter_sunset, R.string.optic_filter_emerald,
    R.string.optic_filter_ruby, R.string.optic_filter_sapphire, R.string.optic_filter_coral,
    R.string.optic_filter_violet, R.string.optic_filter_cyan, R.string.optic_filter_amber,
    R.string.optic_filter_peach, R.string.optic_filter_honey, R.string.optic_filter_blush,
    R.string.optic_filter_aqua, R.string.optic_filter_magenta,
    R.string.optic_filter_moody, R.string.optic_filter_thriller, R.string.optic_filter_shadow,
    R.string.optic_filter_tungsten, R.string.optic_filter_neon, R.string.optic_filter_blockbuster,
    R.string.optic_filter_gotham, R.string.optic_filter_matrix, R.string.optic_filter_blade,
    R.string.optic_filter_dusk, R.string.optic_filter_midnight, R.string.optic_filter_smoke,
    R.string.optic_filter_tension,
    R.string.optic_filter_retro, R.string.optic_filter_polaroid, R.string.optic_filter_kodachrome,
    R.string.optic_filter_portra, R.string.optic_filter_fuji, R.string.optic_filter_lomo,
    R.string.optic_filter_expired, R.string.optic_filter_velvia, R.string.optic_filter_superia,
    R.string.optic_filter_instant, R.string.optic_filter_agfa, R.string.optic_filter_grain,
    R.string.optic_filter_silver, R.string.optic_filter_carbon, R.string.optic_filter_ink,
    R.string.optic_filter_graphite, R.string.optic_filter_charcoal, R.string.optic_filter_slate,
    R.string.optic_filter_platinum, R.string.optic_filter_tin, R.string.optic_filter_selenium,
    R.string.optic_filter_high_contrast, R.string.optic_filter_film_grain,
    R.string.optic_filter_glow, R.string.optic_filter_silk, R.string.optic_filter_peach_skin,
    R.string.optic_filter_porcelain, R.string.optic_filter_rose, R.string.optic_filter_honey_light,
    R.string.optic_filter_luminous, R.string.optic_filter_dewy, R.string.optic_filter_studio,
    R.string.optic_filter_beauty, R.string.optic_filter_candlelight, R.string.optic_filter_golden,
    R.string.optic_filter_vista, R.string.optic_filter_forest, R.string.optic_filter_ocean,
    R.string.optic_filter_desert, R.string.optic_filter_alpine, R.string.optic_filter_tropical,
    R.string.optic_filter_arctic, R.string.optic_filter_canyon, R.string.optic_filter_meadow,
    R.string.optic_filter_horizon, R.string.optic_filter_sunrise,
    R.string.optic_filter_autumn, R.string.optic_filter_melancholy, R.string.optic_filter_dreamy,
    R.string.optic_filter_euphoria, R.string.optic_filter_solitude, R.string.optic_filter_serenity,
    R.string.optic_filter_nostalgia, R.string.optic_filter_wanderlust, R.string.optic_filter_ethereal,
    R.string.optic_filter_brooding, R.string.optic_filter_haze, R.string.optic_filter_velvet,
    R.string.optic_filter_whisper, R.string.optic_filter_storm, R.string.optic_filter_longing,
    R.string.optic_filter_reverie,
    R.string.optic_filter_pop, R.string.optic_filter_frost, R.string.optic_filter_chrome,
    R.string.optic_filter_matte, R.string.optic_filter_cross_process, R.string.optic_filter_infrared,
    R.string.optic_filter_cyanotype, R.string.optic_filter_bleach_bypass, R.string.optic_filter_overexposed,
    R.string.optic_filter_lo_fi, R.string.optic_filter_invert, R.string.optic_filter_halftone,
    R.string.optic_filter_sunbeam,
    R.string.optic_filter_flare, R.string.optic_filter_backlit, R.string.optic_filter_soft_light,
    R.string.optic_filter_hard_light, R.string.optic_filter_overcast, R.string.optic_filter_firelight,
    R.string.optic_filter_starlight, R.string.optic_filter_twilight, R.string.optic_filter_halo,
    R.string.optic_filter_shade, R.string.optic_filter_warmth,
    R.string.optic_filter_duo_midnight_blue, R.string.optic_filter_duo_ember,
    R.string.optic_filter_duo_plum, R.string.optic_filter_duo_sage, R.string.optic_filter_duo_rust,
    R.string.optic_filter_duo_ocean, R.string.optic_filter_duo_wine, R.string.optic_filter_duo_bronze,
    R.string.optic_filter_duo_cobalt, R.string.optic_filter_duo_terracotta,
    R.string.optic_filter_duo_moss, R.string.optic_filter_duo_mauve,
)

/** Label string resource ID of the category. */
internal val FilterCategory.label: Int
    get() = when (this) {
        // Because this when is the getter's expression and has no else branch, the compiler
        // requires a branch for every FilterCategory constant, so adding a category fails to build
        // until its label is mapped here instead of silently falling through to a default.
        FilterCategory.BASIC -> R.string.optic_category_basic
        FilterCategory.COLOR_BOOST -> R.string.optic_category_color_boost
        FilterCategory.CINEMATIC -> R.string.optic_category_cinematic
        // Each branch returns its own resource. If two categories were given the same ID, they
        // would show identical headings while still being different categories.
        FilterCategory.FILM_VINTAGE -> R.string.optic_category_film_vintage
        FilterCategory.BLACK_AND_WHITE -> R.string.optic_category_black_and_white
        // The order of these branches has no effect on the result, because each one matches a
        // single distinct constant. They can be rearranged freely.
        FilterCategory.PORTRAIT -> R.string.optic_category_portrait
        FilterCategory.LANDSCAPE -> R.string.optic_category_landscape
        // The getter reads only the receiver constant, so it knows nothing about which filters
        // belong to a category. That grouping has to be kept consistent wherever filters are
        // assigned to categories.
        FilterCategory.MOOD -> R.string.optic_category_mood
        FilterCategory.CREATIVE -> R.string.optic_category_creative
        FilterCategory.LIGHT -> R.string.optic_category_light
        // Every R.string reference is checked at compile time, so a misspelled or deleted resource
        // name breaks the build. A translation missing from a locale falls back to the default
        // strings instead.
        FilterCategory.DUO_TONE -> R.string.optic_category_duo_tone
    }
