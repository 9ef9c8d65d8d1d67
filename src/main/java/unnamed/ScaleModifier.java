/*
 * Coerces an incoming float through the host's value holder, returns how far it lies from the
 * holder's current value, and writes the coerced value into the animated state.
 */
package unnamed;

public final class ScaleModifier implements FloatTransform {
    public final AnimationHost host;
    public final AnimatedValue state;

    public ScaleModifier(AnimationHost host, AnimatedValue animatable) {
        this.host = host;
        this.state = animatable;
    }

    @Override
    public final float transformValue(float f) {
        AnimationHost hostSelf = this.host;
        float value = hostSelf.valueHolder.coerce(f);

        // Example: if coerce yields 5 and the current value is 3, the method returns 2.
        float x = value - ((androidx.compose.runtime.u) hostSelf.valueHolder.current).a();

        AnimatedValue.update(this.state, value);

        return x;
    }
}
