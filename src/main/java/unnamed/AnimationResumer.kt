/*
 * Resumes one of an owner's animations, chosen by the byte given at construction, by reading the
 * animatable from the owner and suspending in animateTo until it reaches the owner's stored
 * target.
 */
package unnamed

class AnimationResumer(
    private val owner: TransitionState,
    private val variant: Byte,
) {
    /**
     * Bytes 0, 1 and 2 select alpha, scale and color; any other byte falls through to the delay
     * branch.
     */
    suspend operator fun invoke(): Unit {
        when (variant) {
            Variant.Alpha -> {
                val animatable = owner.alpha.value
                val value = owner.alphaTarget
                animatable.animateTo(value)
            }

            Variant.Scale -> {
                val animatable = owner.scale.value
                val value = owner.scaleTarget
                animatable.animateTo(value)
            }

            Variant.Color -> {
                val animatable = owner.color.value
                val value = owner.colorTarget
                animatable.animateTo(value)
            }

            else -> {
                // The delay target is kept as a raw number and wrapped in Millis before animating.
                val animatable = owner.delay.value
                val value = Millis(owner.delayMillis)
                animatable.animateTo(value)
            }
        }
    }

    private object Variant {
        const val Alpha: Byte = 0
        const val Scale: Byte = 1
        const val Color: Byte = 2
    }
}
