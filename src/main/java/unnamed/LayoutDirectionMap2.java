/*
 * Builds a table indexed by LayoutDirection ordinal, holding 1 for Ltr and 2 for Rtl.
 */
package unnamed;

public abstract class LayoutDirectionMap2 {
    public static final int[] $SwitchMap$androidx$compose$ui$unit$LayoutDirection;

    static {
        int[] ordinals = new int[androidx.compose.ui.unit.LayoutDirection.values().length];
        // If a constant is missing, its NoSuchFieldError is swallowed, so its slot stays 0 and
        // class setup still succeeds.
        try {
            ordinals[androidx.compose.ui.unit.LayoutDirection.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[androidx.compose.ui.unit.LayoutDirection.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$compose$ui$unit$LayoutDirection = ordinals;
    }
}
