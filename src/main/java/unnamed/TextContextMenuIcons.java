/*
 * Composable helper, in Compose compiler form, that lays out a box of ContextMenuDimens.ICON_SIZE
 * drawn by a lambda over the given Drawable. It then registers itself for restart with the
 * original flags i.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function1;

public final class TextContextMenuIcons {
    public static final TextContextMenuIcons INSTANCE = new TextContextMenuIcons();

    public final void IconBox(final Drawable icon, androidx.compose.runtime.g parentComposer, final int i) {
        int changed;
        androidx.compose.runtime.g composer = parentComposer.i(257732500);
        // When bits 0 and 1 of i are both 0, they are filled with 4 or 2 depending on
        // composer.G(icon); otherwise i is used as given.
        if ((i & 6) == 0) {
            changed = i | (composer.G(icon) ? 4 : 2);
        } else {
            changed = i;
        }
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.i(257732500, changed, -1, "androidx.compose.foundation.text.contextmenu.internal.TextContextMenuHelperApi28.IconBox (DefaultTextContextMenuDropdownProvider.android.kt:263)");
            }
            androidx.compose.ui.g modifier = androidx.compose.foundation.layout.r0.j(androidx.compose.ui.g.a, ContextMenuDimens.ICON_SIZE);
            boolean iconChanged = composer.G(icon);
            Object drawLambda = composer.E();
            // The draw lambda is remembered in the composer. A new IconDrawLambda is stored only
            // when composer.G(icon) is true or the stored value is the object from
            // androidx.compose.runtime.g.a.a(); otherwise the stored lambda is reused.
            if (iconChanged || drawLambda == androidx.compose.runtime.g.a.a()) {
                drawLambda = new IconDrawLambda(icon, (byte) 22);
                composer.w(drawLambda);
            }
            androidx.compose.foundation.layout.m.a(androidx.compose.ui.draw.d.a(modifier, (Function1) drawLambda), composer, 0);
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.h();
            }
        } else {
            composer.O();
        }
        androidx.compose.runtime.d0 scope = composer.l();
        if (scope != null) {
            scope.a(new RestartGroupLambda((byte) 9, i, this, icon));
        }
    }
}
