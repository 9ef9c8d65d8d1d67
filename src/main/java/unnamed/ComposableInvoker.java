package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableInvoker implements Function2 {
    public final boolean value;
    public final Function1 content;
    public final androidx.compose.ui.g selected;
    public final boolean unselectedScale;
    public final androidx.compose.material3.g label;
    public final androidx.compose.foundation.interaction.c labelTestTag;
    public final int icon;
    public final int selectedIcon;

    public ComposableInvoker(boolean value, Function1 content, androidx.compose.ui.g selected, boolean unselectedScale, androidx.compose.material3.g label, androidx.compose.foundation.interaction.c labelTestTag, int icon, int selectedIcon) {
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
        androidx.compose.runtime.g composerValue = (androidx.compose.runtime.g) composer;
        ((Integer) changed).intValue();
        // ORing with 1 sets the lowest bit of icon before it is passed on as the flags argument.
        int flags = androidx.compose.runtime.c0.a(this.icon | 1);
        // Forwards the constructor values in order, with composer and flags inserted between
        // labelTestTag and selectedIcon.
        androidx.compose.material3.h.a(this.value, this.content, this.selected, this.unselectedScale, this.label, this.labelTestTag, composerValue, flags, this.selectedIcon);
        return kotlin.Unit.INSTANCE;
    }
}
