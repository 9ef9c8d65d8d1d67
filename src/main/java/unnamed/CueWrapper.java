/*
 * Builds a TextCue from caption text, alignment, line and position values plus an optional window
 * color, and keeps it together with an integer rank.
 */
package unnamed;

import android.text.Layout;
import android.text.SpannableStringBuilder;

public final class CueWrapper {
    public static final SelectorLambda SELECTOR = new SelectorLambda((byte) 4);
    public final TextCue cue;
    public final int rank;

    public CueWrapper(
            SpannableStringBuilder text,
            Layout.Alignment textAlignment,
            float line,
            int lineAnchor,
            float position,
            int positionAnchor,
            boolean hasWindowColor,
            int windowColor,
            int rank) {
        // Opaque black unless a window color is given
        int color = hasWindowColor ? windowColor : -16777216;
        // Fields not taken from the arguments are filled with null, 0, Integer.MIN_VALUE,
        // -Float.MAX_VALUE or 0.0F; hasWindowColor is passed along with the chosen color.
        this.cue =
                new TextCue(
                        text,
                        textAlignment,
                        null,
                        null,
                        line,
                        0,
                        lineAnchor,
                        position,
                        positionAnchor,
                        Integer.MIN_VALUE,
                        -3.4028235E38F,
                        -3.4028235E38F,
                        -3.4028235E38F,
                        hasWindowColor,
                        color,
                        Integer.MIN_VALUE,
                        0.0F,
                        0);
        this.rank = rank;
    }
}
