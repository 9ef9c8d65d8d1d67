/*
 * Draws a two-part progress track. The filled part runs from 0 to the current fraction in
 * fullRange, and the rest runs from just past a gap up to 1 in verticalText. The scope is then
 * handed to onDraw. iTOffset is read once per draw to get the current fraction.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DrawProgressLambda implements Function1 {
    public final int secondsOfSegment;
    public final float spacing;
    public final Function0 iTOffset;
    public final long verticalText;
    public final long fullRange;
    public final Function1 onDraw;

    public DrawProgressLambda(int secondsOfSegment, float spacing, Function0 iTOffset, long verticalText, long fullRange, Function1 onDraw) {
        this.secondsOfSegment = secondsOfSegment;
        this.spacing = spacing;
        this.iTOffset = iTOffset;
        this.verticalText = verticalText;
        this.fullRange = fullRange;
        this.onDraw = onDraw;
    }

    @Override
    public final Object invoke(Object o) {
        androidx.compose.ui.graphics.drawscope.c scope = (androidx.compose.ui.graphics.drawscope.c) o;
        ProgressStyle style = androidx.compose.material3.w.a;
        // The scope size packs width in the high 32 bits and height in the low 32, each as float
        // bits.
        float height = Float.intBitsToFloat((int) (scope.b() & 0xffffffffL));
        androidx.compose.ui.graphics.y.a.getClass();
        int secondsOfSegment = this.secondsOfSegment;
        float spacing = this.spacing;
        // The gap is spacing, widened by the height when secondsOfSegment is non-zero and the
        // track is no taller than it is wide, then divided by the width to become a fraction.
        float fraction = (secondsOfSegment != 0
                && !(Float.intBitsToFloat((int) (scope.b() & 0xffffffffL)) > Float.intBitsToFloat((int) (scope.b() >> 32)))
                ? androidx.compose.ui.unit.e.f(scope.Q0(height) + spacing) : spacing)
                / scope.Q0(Float.intBitsToFloat((int) (scope.b() >> 32)));
        float floatValue = ((Number) iTOffset.invoke()).floatValue();
        // The gap shrinks to the progress itself near 0: progress 0.4 with gap 0.05 starts the
        // rest at 0.45, 0.02 starts it at 0.04, and 0.98 gives 1.03, so no rest is drawn.
        float start = Math.min(floatValue, fraction) + floatValue;
        if (start <= 1.0F) {
            androidx.compose.material3.w.f(scope, start, 1.0F, verticalText, height, secondsOfSegment);
        }
        androidx.compose.material3.w.f(scope, 0.0F, floatValue, fullRange, height, secondsOfSegment);
        onDraw.invoke(scope);
        return kotlin.d0.a;
    }
}
