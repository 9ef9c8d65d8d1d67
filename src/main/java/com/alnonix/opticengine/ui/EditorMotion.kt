package com.alnonix.opticengine.ui

import androidx.compose.animation.core.Easing

import kotlin.math.exp
import kotlin.math.sqrt

/** Underdamped settle curve with a slight overshoot. */
internal val InspectorSpring: Easing = Easing { x ->
    // Damping ratio 0.82, angular frequency 9 over the unit interval.
    val zeta = 0.82
    val omega = 9.0
    val s = sqrt(1.0 - zeta * zeta)
    val t = x * omega
    if (x == 0f || x == 1f) {
        x
    } else {
        val e = exp(-zeta * t)
        (1.0 - e * (kotlin.math.cos(t * s) + zeta / s * kotlin.math.sin(t * s))).toFloat()
    }
}

/** Critically damped eased settle, normalized to reach 1 at the end. */
internal val CropRefill: Easing = Easing { x ->
    val p = 6.0
    val raw = 1.0 - (1.0 + p * x) * exp(-p * x)
    val normalized = raw / (1.0 - exp(-p) * (1.0 + p))
    normalized.toFloat()
}
