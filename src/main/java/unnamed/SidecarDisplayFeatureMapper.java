/*
 * Function1 adapter that casts its argument to SidecarDisplayFeature and returns
 * SidecarFeatureConverter's conversion; any other argument type throws ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;

public final class SidecarDisplayFeatureMapper implements Function1 {
    @Override
    public final Object invoke(Object sidecarDisplayFeature) {
        return SidecarFeatureConverter.toDisplayFeature((SidecarDisplayFeature) sidecarDisplayFeature);
    }
}
