/*
 * Static pass-throughs to TextView's auto-size and font-variation setters and its step-granularity
 * getter, each forwarding its arguments unchanged.
 */
package unnamed;

import android.widget.TextView;

public abstract class TextViewHelper {
    public static int getAutoSizeStepGranularity(TextView textView) {
        return textView.getAutoSizeStepGranularity();
    }

    /**
     * Arguments go in the platform order: minimum size, maximum size, step granularity, then unit.
     */
    public static void setAutoSizeUniform(TextView textView, int i, int i2, int i3, int i4) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(i, i2, i3, i4);
    }

    public static void setAutoSizePresetSizes(TextView textView, int[] sizes, int i) {
        textView.setAutoSizeTextTypeUniformWithPresetSizes(sizes, i);
    }

    /**
     * Returns the platform result, which is false when the settings are not applied.
     */
    public static boolean setFontVariation(TextView textView, String str) {
        return textView.setFontVariationSettings(str);
    }
}
