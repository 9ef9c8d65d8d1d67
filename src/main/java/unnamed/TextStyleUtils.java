/*
 * Reports whether a SpanStyle sets any of the checked text attributes, treating a zero baseline
 * shift as unset.
 */
package unnamed;

public abstract class TextStyleUtils {

    public static final NoOpCharacterStyle DEFAULT_INSTANCE = new NoOpCharacterStyle();

    public static final boolean hasAnyStyle(SpanStyle spanStyle) {
        // The result is false only when every checked field is unset: androidx.compose.ui.unit.m.b
        // gives 0 for size and spacing, and the object fields are null.
        if (androidx.compose.ui.unit.m.b(spanStyle.fontSize) == 0L
                && spanStyle.fontFamily == null
                && spanStyle.fontWeight == null
                && spanStyle.fontStyle == null
                && spanStyle.fontSynthesis == null
                && spanStyle.fontFeatureSettings == null) {
            androidx.compose.ui.text.style.a baselineShift = spanStyle.baselineShift;
            if (baselineShift != null) {
                // NaN fails the abs check, so a NaN, infinite or zero multiplier falls through to
                // the remaining checks as if the shift were absent.
                float multiplier = baselineShift.a;
                // A finite, non-zero shift counts as a style.
                if (Math.abs(multiplier) <= Float.MAX_VALUE && multiplier != 0.0f) {
                    return true;
                }
            }
            if (androidx.compose.ui.unit.m.b(spanStyle.letterSpacing) == 0L
                    && spanStyle.textGeometricTransform == null
                    && spanStyle.localeList == null) {
                return false;
            }
        }
        return true;
    }

}
