/*
 * Callback that, when invoked with a placement scope, places the captured placeable through the
 * foundation layout helper, using the measure scope's layout direction and the alignment held by
 * the policy.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class PlaceChildrenAction implements Function1 {

	public PlaceChildrenAction(androidx.compose.ui.layout.z placeable, androidx.compose.ui.layout.o measurable,
			androidx.compose.ui.layout.t scope, int width, int height, AlignedMeasurePolicy policy) {

		this.placeable = placeable;
		this.measurePolicy = measurable;
		this.measureScope = scope;
		this.horizontalPadding = width;
		this.verticalPadding = height;
		this.alignment = policy;
	}

	@Override
	public final Object invoke(Object obj) {

		androidx.compose.ui.layout.z.a placementScope = (androidx.compose.ui.layout.z.a) obj;

		// The layout direction is read from the measure scope when this runs, not when the object
		// is built; the two ints given to the constructor as width and height are forwarded in
		// that order.
		androidx.compose.foundation.layout.m.d(placementScope, this.placeable, this.measurePolicy, this.measureScope.getLayoutDirection(),
				this.horizontalPadding, this.verticalPadding, this.alignment.alignment);
		return kotlin.Unit.INSTANCE;
	}

    public final androidx.compose.ui.layout.z placeable;
	public final androidx.compose.ui.layout.o measurePolicy;
	public final androidx.compose.ui.layout.t measureScope;
	public final int horizontalPadding;
	public final int verticalPadding;
	public final AlignedMeasurePolicy alignment;
}
