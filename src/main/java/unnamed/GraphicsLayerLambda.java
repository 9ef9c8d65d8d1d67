/*
 * Holds two unrelated Function1 bodies in one class, chosen by the kind byte that each constructor
 * sets. Kind 1 turns its argument, an ActionHandler, into a new androidx.compose.material3.y built
 * from the stored set, functions and enabled flag. Kind 0 takes a graphics layer as its argument
 * and passes it three float values plus a Millis value read from the getter. Each constructor
 * fixes kind along with the field types, so the casts in invoke always match what was stored.
 */
package unnamed;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GraphicsLayerLambda implements Function1 {
    /**
     * 0 for the layer constructor and 1 for the set constructor; invoke treats any non-zero value
     * like 1.
     */
    public final byte kind;
    public final Object source;
    public final Function0 getter;
    public final Object secondary;
    public final Object extra;
    /**
     * For kind 0, true means fixed values chosen by isVisible and false means the values held in
     * the state objects.
     */
    public final boolean enabled;

    public GraphicsLayerLambda(Set set, Function0 function0, Function0 function02, Function1 function1, boolean enabled) {
        this.kind = 1;
        this.source = set;
        this.getter = function0;
        this.secondary = function02;
        this.extra = function1;
        this.enabled = enabled;
    }

    public GraphicsLayerLambda(boolean enabled, AnimationStateHolder animationStateHolder, Function0 function0, androidx.compose.runtime.i0 scaleState, androidx.compose.runtime.i0 alphaState) {
        this.kind = 0;
        this.enabled = enabled;
        this.source = animationStateHolder;
        this.getter = function0;
        this.secondary = scaleState;
        this.extra = alphaState;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            default: {
                Set set = (Set)this.source;
                Function0 function0 = (Function0)this.secondary;
                Function1 function1 = (Function1)this.extra;
                ActionHandler actionHandler = (ActionHandler)object;
                return new androidx.compose.material3.y(set, this.getter, function0, actionHandler, function1, this.enabled);
            }
            case 0:
        }
        AnimationStateHolder animationStateHolder = (AnimationStateHolder)this.source;
        Function0 function02 = this.getter;
        androidx.compose.runtime.i0 scaleState = (androidx.compose.runtime.i0)this.secondary;
        androidx.compose.runtime.i0 alphaState = (androidx.compose.runtime.i0)this.extra;
        androidx.compose.ui.graphics.p layer = (androidx.compose.ui.graphics.p)object;
        // With enabled true, the first two values are 1.0 when visible and 0.8 when not; with
        // enabled false, both come from scaleState.
        float value = !this.enabled ? ((Number)scaleState.getValue()).floatValue() : ((Boolean)animationStateHolder.isVisible.getValue()).booleanValue() ? 1.0f : 0.8f;
        layer.l(value);
        value = !this.enabled ? ((Number)scaleState.getValue()).floatValue() : ((Boolean)animationStateHolder.isVisible.getValue()).booleanValue() ? 1.0f : 0.8f;
        layer.t(value);
        // The third value comes from alphaState when not enabled, or is 1.0 when visible and 0.0
        // when not.
        value = !this.enabled ? ((Number)alphaState.getValue()).floatValue() : ((Boolean)animationStateHolder.isVisible.getValue()).booleanValue() ? 1.0f : 0.0f;
        layer.v(value);
        // The getter runs on every call, so the layer always receives the current Millis value.
        layer.n0(((Millis)function02.invoke()).value);
        return kotlin.d0.a;
    }
}
