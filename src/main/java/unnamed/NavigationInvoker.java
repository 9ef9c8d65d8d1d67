/*
 * In mode 0, creates a NavigationCallback, hands it to the dispatcher's navigation event
 * dispatcher and returns it. Any other mode returns a new androidx.activity.f that wraps a
 * ModeCallback of mode 14 bound to the same dispatcher.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class NavigationInvoker implements Function0 {
    public final byte mode;
    public final androidx.activity.c dispatcher;

    public NavigationInvoker(androidx.activity.c dispatcher, byte mode) {
        this.mode = mode;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke() {
        byte mode = this.mode;
        androidx.activity.c dispatcher = this.dispatcher;
        switch (mode) {
            case 0:
                int staticValue = androidx.activity.c.z;
                NavigationCallback enabledCallback = new NavigationCallback();
                dispatcher.getNavigationEventDispatcher().b(enabledCallback);
                // The callback that was handed over is also returned, so the caller holds that
                // same instance.
                return enabledCallback;

            default: {
                int staticValue2 = androidx.activity.c.z;
                return new androidx.activity.f(new ModeCallback(dispatcher, (byte) 14));
            }
        }
    }
}
