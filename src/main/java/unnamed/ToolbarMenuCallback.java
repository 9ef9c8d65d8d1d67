/*
 * Relays menu events for an AppCompatDelegateHost. Opening is reported to the host window's
 * callback, and closing goes to the host's closeMenu.
 */
package unnamed;

import android.view.Window;

public final class ToolbarMenuCallback implements androidx.appcompat.view.menu.j.a {
    public ToolbarMenuCallback(AppCompatDelegateHost owner) {
        this.owner = owner;
    }

    public final AppCompatDelegateHost owner;

    @Override // androidx.appcompat.view.menu.j.a
    public final boolean a(androidx.appcompat.view.menu.f menu) {
        // Returns true whether or not the window has a callback; with no callback, the opening is
        // not reported.
        Window.Callback callback = this.owner.window.getCallback();
        if (callback == null) {
            return true;
        }
        callback.onMenuOpened(108, menu);
        return true;
    }

    @Override // androidx.appcompat.view.menu.j.a
    public final void onCloseMenu(androidx.appcompat.view.menu.f menu, boolean z) {
        this.owner.closeMenu(menu);
    }
}
