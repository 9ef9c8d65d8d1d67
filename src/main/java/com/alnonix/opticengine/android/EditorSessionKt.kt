package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.OpticConfiguration

/** Copie les collections de la configuration afin qu'elle ne suive plus les modifications de la source. */
internal fun OpticConfiguration.frozen(): OpticConfiguration =
    copy(
        enabledTools = enabledTools.toSet(),
        cropAspects = cropAspects.toList(),
        premiumTools = premiumTools.toSet(),
        premiumFilterCategories = premiumFilterCategories.toSet(),
        premiumAdjustTools = premiumAdjustTools.toSet(),
        premiumFocusModes = premiumFocusModes.toSet(),
    )
