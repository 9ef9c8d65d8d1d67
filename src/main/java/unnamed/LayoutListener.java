/*
 * Global-layout callback whose switching_field decides how this$0 is cast and handled. Value 0
 * re-shows a CompatSpinner's popup once and then unregisters itself, and 1 keeps a DropdownPopup
 * placed or dismisses it. Value 2, and any other value, re-show or dismiss appcompat menu popups
 * depending on whether their anchor view is still shown.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object this$0;
    public final byte switching_field;

    /**
     * b must match the concrete type of obj, because onGlobalLayout casts this$0 by that value and
     * a mismatch throws ClassCastException.
     */
    public LayoutListener(Object obj, byte b) {
        this.switching_field = b;
        this.this$0 = obj;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        switch (switching_field) {
            case 0:
                CompatSpinner spinner = (CompatSpinner) this.this$0;
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.spinnerPopup.show(spinner.getTextDirection(), spinner.getTextAlignment());
                }
                // Removing the listener after the first pass means the popup is re-shown at most
                // once per registration; a null observer skips the removal.
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver == null) {
                    return;
                }
                viewTreeObserver.removeOnGlobalLayoutListener(this);
                return;
            case 1:
                DropdownPopup dropdown = (DropdownPopup) this.this$0;
                View anchor = dropdown.anchorView;
                // The popup stays only while the anchor is attached and has a visible rectangle,
                // which is written into visibleRect; the width is recomputed before showing.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(dropdown.visibleRect)) {
                    dropdown.computeContentWidth();
                    DropdownPopup.showPopup(dropdown);
                    return;
                } else {
                    dropdown.dismiss();
                    return;
                }
            case 2:
                androidx.appcompat.view.menu.b popup = (androidx.appcompat.view.menu.b) this.this$0;
                int i = 0;
                if (!popup.a()) {
                    return;
                }
                ArrayList arrayList = popup.C;
                // Nothing is done when there are no cascading entries or when the first entry's
                // popupWindow.T is true.
                if (arrayList.size() <= 0 || ((CascadingMenuInfo) arrayList.get(0)).popupWindow.T) {
                    return;
                }
                View view = popup.J;
                if (view == null || !view.isShown()) {
                    popup.dismiss();
                    return;
                }
                int size = arrayList.size();
                // Every cascading entry is shown in list order once the anchor view is confirmed
                // shown.
                while (i < size) {
                    Object item = arrayList.get(i);
                    i++;
                    ((CascadingMenuInfo) item).popupWindow.show();
                }
                return;
            default:
                androidx.appcompat.view.menu.l popup2 = (androidx.appcompat.view.menu.l) this.this$0;
                androidx.appcompat.widget.n window = popup2.C;
                if (!popup2.a() || window.T) {
                    return;
                }
                View view2 = popup2.H;
                if (view2 == null || !view2.isShown()) {
                    popup2.dismiss();
                    return;
                } else {
                    window.show();
                    return;
                }
        }
    }
}
