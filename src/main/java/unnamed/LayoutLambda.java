/*
 * Single-argument function with two modes chosen by a byte. Mode 0 wraps a Function0 into an
 * AnimatedElement whose second lambda is a mode-1 copy of this one. Mode 1 takes a size, converts
 * its width and height through density, and stores the packed pair in the state.
 */
package unnamed;

import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LayoutLambda implements Function1 {
    public final byte mode;
    public final androidx.compose.ui.unit.c density;
    public final androidx.compose.runtime.x state;

    public LayoutLambda(androidx.compose.ui.unit.c density, androidx.compose.runtime.x state, byte b) {
        this.mode = b;
        this.density = density;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                Function0 function = (Function0) obj;
                androidx.compose.ui.g.a companion = androidx.compose.ui.g.a_3;
                FunctionWrapperLambda wrapper = new FunctionWrapperLambda(function, (byte) 5);
                LayoutLambda layoutLambda = new LayoutLambda(this.density, this.state, (byte) 1);
                JsonKey jsonKey = JsonKeys.ROOT;
                // API level 28 gets its own provider, and every other level uses the default one.
                AnimationProvider provider = Build.VERSION.SDK_INT == 28 ? AnimationProviders.API_28 : DefaultAnimationProvider.INSTANCE;
                androidx.compose.ui.unit.e.w.getClass();
                float nanDp1 = androidx.compose.ui.unit.e.f(Float.NaN);
                float nanDp2 = androidx.compose.ui.unit.e.f(Float.NaN);
                AnimatedElement element = new AnimatedElement(wrapper, layoutLambda, nanDp1, nanDp2, provider);
                companion.getClass();
                return element;
            }
            default:
                // Any mode other than 0 treats the argument as a SizeValue.
                long size = ((SizeValue) obj).packedValue;
                // Pack both rounded pixel values into one long: first in the high, second in the low 32 bits
                this.state.setValue(androidx.compose.ui.unit.j.a(androidx.compose.ui.unit.j.b((long) this.density.m0(SizeValue.width(size)) << 32
                        | this.density.m0(SizeValue.height(size)) & 0xffffffffL)));
                return Unit.INSTANCE;
        }
    }
}
