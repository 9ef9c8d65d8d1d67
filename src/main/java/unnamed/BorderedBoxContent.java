/*
 * Function2 that captures the arguments of BorderedBox.render and repeats that call with them each
 * time it is invoked with a composer.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class BorderedBoxContent implements Function2 {

	public BorderedBoxContent(BorderedBox a, androidx.compose.ui.g.a b, float f, float f2,
			androidx.compose.foundation.shape.a c, long j, int i) {

		this.content = a;
		this.alignment = b;
		this.width = f;
		this.height = f2;
		this.shape = c;
		this.color = j;
		this.flags = i;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {

		// The second argument is unboxed but otherwise unused; the stored flags drive the call
		// instead.
		androidx.compose.runtime.g composer = (androidx.compose.runtime.g) composerArg;
		((Integer) changedArg).intValue();

		// Sets bit 0 of the stored flags before passing them through c0.a, so render always
		// receives that bit set.
		this.content.render(alignment, this.width, this.height, this.shape, this.color,
				composer, androidx.compose.runtime.c0.a(this.flags | 1));
		return kotlin.Unit.INSTANCE;
	}

    public final BorderedBox content;
	public final androidx.compose.ui.g.a alignment;
	public final float width;
	public final float height;
	public final androidx.compose.foundation.shape.a shape;
	public final long color;
	public final int flags;
}
