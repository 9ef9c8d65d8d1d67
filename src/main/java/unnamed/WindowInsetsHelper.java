/*
 * Wraps a view's root WindowInsets with x.j, or returns null when the view reports none. Before
 * returning, it passes the wrapper to its field a through y, then the view's root view through d
 * and p, then calls q, in that order.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static androidx.core.view.x getRootWindowInsetsCompat(View view) {
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return null;
        }
        
        androidx.core.view.x insetsCompat = androidx.core.view.x.j(rootWindowInsets, null);
        androidx.core.view.w insetsHelper = insetsCompat.a;
        insetsHelper.y(insetsCompat);
        
        View rootView = view.getRootView();
        insetsHelper.d(rootView);
        insetsHelper.p(rootView);
        insetsHelper.q();
        
        return insetsCompat;
    }
}
