/*
 * Registers and removes back-handling callbacks against one of two dispatchers fixed at
 * construction. lockView is used whenever it is non-null, and backPressedDispatcher only when
 * lockView is null. Both fields are final, so registerBackListener and unregisterBackListener
 * always take the same branch for a given handler. An entry is therefore removed along the same
 * path that added it.
 */
package unnamed;

public final class BackCallbackHandler {
    public final LockView lockView;
    public final androidx.activity.f backPressedDispatcher;

    public BackCallbackHandler(LockView navigationDispatcher, androidx.activity.f backPressedDispatcher) {
        this.lockView = navigationDispatcher;
        this.backPressedDispatcher = backPressedDispatcher;
        // Construction fails unless at least one dispatcher is given; throw null ends the
        // constructor if raise returns.
        if ((navigationDispatcher == null ? backPressedDispatcher : navigationDispatcher) == null) {
            onUnlockViewClick.raise("At least one dispatcher (NavigationEventDispatcher or OnBackPressedDispatcher) must be non-null.");
            throw null;
        }
    }

    public final void registerBackListener(BackHandlerEntry entry) {
        LockView lockView = this.lockView;
        if (lockView != null) {
            LockView.addListener(lockView, (NavigationBackCallback) entry.navigationCallback);
            return;
        }
        androidx.activity.f backPressedDispatcher = this.backPressedDispatcher;
        if (backPressedDispatcher != null) {
            // The activity callback is wrapped in a BackCallbackAdapter, recorded in the
            // callback's a_3 list, then added to the b().c listeners of the dispatcher.
            androidx.activity.e callback = (ActivityBackCallback) entry.activityCallback;
            callback.getClass();
            BackEventInfo info = new BackEventInfo(null, callback);
            BackCallbackAdapter adapter = new BackCallbackAdapter(callback, info);
            callback.a_3.add(adapter);
            LockView.addListener(backPressedDispatcher.b().c, adapter);
            return;
        }
        EventAction.fail("Unreachable");
    }

    public final void unregisterBackListener(BackHandlerEntry entry) {
        // Same precedence as registerBackListener, so the callback removed is the kind that was
        // added.
        if (lockView != null) {
            ((NavigationBackCallback) entry.navigationCallback).remove();
            return;
        }
        if (backPressedDispatcher != null) {
            ((ActivityBackCallback) entry.activityCallback).remove();
            return;
        }
        EventAction.fail("Unreachable");
    }
}
