/*
 * Stores the arguments of one Checkbox call so the Compose runtime can run it again as a
 * Function2. invoke casts its first argument to the Composer, unboxes and ignores the second, and
 * calls Checkbox with the stored fields.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableInvoker implements Function2 {
    public final boolean value;
    public final Function1 content;
    public final androidx.compose.ui.Modifier selected;
    public final boolean unselectedScale;
    public final androidx.compose.material3.CheckboxColors label;
    public final androidx.compose.foundation.interaction.MutableInteractionSource labelTestTag;
    public final int icon;
    public final int selectedIcon;

    public ComposableInvoker(boolean value, Function1 content, androidx.compose.ui.Modifier selected, boolean unselectedScale, androidx.compose.material3.CheckboxColors label, androidx.compose.foundation.interaction.MutableInteractionSource labelTestTag, int icon, int selectedIcon) {
        this.value = value;
        this.content = content;
        this.selected = selected;
        this.unselectedScale = unselectedScale;
        this.label = label;
        this.labelTestTag = labelTestTag;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        androidx.compose.runtime.Composer composerValue = (androidx.compose.runtime.Composer) composer;
        ((Integer) changed).intValue();
        // The stored icon value becomes the changed flags: its lowest bit is forced on and the
        // result goes through updateChangedFlags. selectedIcon is passed unchanged as the final
        // argument.
        int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.icon | 1);
        androidx.compose.material3.CheckboxKt.Checkbox(this.value, this.content, this.selected, this.unselectedScale, this.label, this.labelTestTag, composerValue, flags, this.selectedIcon);
        return kotlin.Unit.INSTANCE;
    }
}
