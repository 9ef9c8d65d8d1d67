package unnamed;

import android.view.InputDevice;
import android.view.InputEvent;

import java.util.List;

/**
 * Returns true when every pointer change has type 2, or when the underlying event comes
 * from a mouse or touchpad source.
 */
public abstract class PointerEventUtil {

    public static final PointerStyle DEFAULT_STYLE = PointerStyles.DEFAULT;

    public static final boolean isFromMouseOrStylus(androidx.compose.ui.input.pointer.b event) {
        List<androidx.compose.ui.input.pointer.f> changes = event.a();
        int size = changes.size();
        for (int i = 0; i < size; i++) {
            // The first change whose type is not 2 decides the result; later changes are not
            // examined.
            if (changes.get(i).i != 2) {
                InputEvent inputEvent = event.b();
                // A missing input event counts as neither mouse nor touchpad, so the result is
                // false.
                boolean isMouseOrTouchpadSource = inputEvent != null && inputEvent.isFromSource(
                        InputDevice.SOURCE_MOUSE) ||
                        (inputEvent != null && inputEvent.isFromSource(
                                InputDevice.SOURCE_TOUCHPAD));
                return isMouseOrTouchpadSource;
            }
        }
        // An empty change list also returns true.
        return true;
    }

}
