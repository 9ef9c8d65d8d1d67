/*
 * Function2 that stores the arguments of a call to material3 h.c and repeats that call on invoke.
 * invoke casts its first argument to runtime.g and ignores the value of the second. It passes
 * $$changed with bit 0 set and $$default unchanged, each through runtime c0.a, and returns
 * kotlin.d0.a.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ToggleContentLambda implements Function2 {
    public final boolean $enabled;
    public final ToggleColors $colors;
    public final androidx.compose.ui.g $modifier;

    public final long $contentColor;

    public final long $disabledColor;
    public final long $borderColor;
    public final long $disabledBorderColor;

    public final float $borderWidth;

    public final float $cornerRadius;

    public final ToggleShape $shape;

    public final androidx.compose.foundation.interaction.c $interactionSource;

    public final int $$changed;

    public final int $$default;

    public ToggleContentLambda(boolean enabled, ToggleColors colors, androidx.compose.ui.g modifier, long contentColor, long disabledColor, long borderColor, long disabledBorderColor, float borderWidth, float cornerRadius, ToggleShape shape, androidx.compose.foundation.interaction.c interactionSource, int i, int i2) {
        this.$enabled = enabled;
        $colors = colors;
        $modifier = modifier;
        $contentColor = contentColor;
        $disabledColor = disabledColor;
        $borderColor = borderColor;
        $disabledBorderColor = disabledBorderColor;
        $borderWidth = borderWidth;
        $cornerRadius = cornerRadius;
        $shape = shape;
        $interactionSource = interactionSource;
        $$changed = i;
        $$default = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.g composer = (androidx.compose.runtime.g) obj;
        ((Number) obj2).intValue();
        // $$changed | 1 forces the lowest bit on; for example 6 becomes 7 and 7 stays 7.
        androidx.compose.material3.h.c(this.$enabled, this.$colors, this.$modifier, this.$contentColor, this.$disabledColor, this.$borderColor, this.$disabledBorderColor, this.$borderWidth, this.$cornerRadius, this.$shape, this.$interactionSource, composer, androidx.compose.runtime.c0.a(this.$$changed | 1), androidx.compose.runtime.c0.a(this.$$default));
        return kotlin.d0.a;
    }
}
