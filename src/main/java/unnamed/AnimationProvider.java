/*
 * Contract for deciding whether animation is enabled and for building an animation handle for a
 * view.
 */
package unnamed;

import android.view.View;

public interface AnimationProvider {
    boolean isEnabled();

    AnimationHandle createAnimation(View view, boolean useDefault, long size, float first, float second, boolean clipped, androidx.compose.ui.unit.c density, float scale);
}
