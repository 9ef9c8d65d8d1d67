/*
 * Insets delegate that adds display-cutout handling over field c. a() builds insets from
 * c.consumeDisplayCutout() with a null second argument. h() wraps c.getDisplayCutout() in a
 * CutoutWrapper, or returns null when c reports no cutout.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends InsetsDelegate {
    public DisplayCutoutInsets(androidx.core.view.x rootInsets, WindowInsets source) {
        super(rootInsets, source);
    }

    public DisplayCutoutInsets(androidx.core.view.x rootInsets, DisplayCutoutInsets source) {
        super(rootInsets, source);
    }

    @Override
    public androidx.core.view.x a() {
        return androidx.core.view.x.j(this.c.consumeDisplayCutout(), null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisplayCutoutInsets)) {
            return false;
        }

        DisplayCutoutInsets other = (DisplayCutoutInsets) o;
        // Equal objects need equal c, equal g and a true t.M on h.
        return Objects.equals(this.c, other.c) && Objects.equals(this.g, other.g)
                && androidx.core.view.t.M(this.h, other.h);
    }

    @Override
    public CutoutWrapper h() {
        DisplayCutout displayCutout = this.c.getDisplayCutout();
        return displayCutout == null ? null : new CutoutWrapper(displayCutout);
    }

    @Override
    public int hashCode() {
        // Hashing c alone stays consistent with equals, since equal objects always have equal c.
        return this.c.hashCode();
    }
}
