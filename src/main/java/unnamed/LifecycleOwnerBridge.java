/*
 * Ties a callback to a lifecycle: start enables it, stop disables it, and destroy releases it and
 * then calls the lifecycle's d with this observer.
 */
package unnamed;

public final class LifecycleOwnerBridge implements androidx.lifecycle.LifecycleEventObserver {
   public final LifecycleBoundCallback owner;
   public final androidx.lifecycle.Lifecycle lifecycle;

   public LifecycleOwnerBridge(final LifecycleBoundCallback owner, final androidx.activity.f callback, final androidx.lifecycle.Lifecycle lifecycle) {
      super();
      this.owner = owner;
      this.lifecycle = lifecycle;
   }

   @Override
   public final void onStateChanged(final androidx.lifecycle.LifecycleOwner source, final androidx.lifecycle.Lifecycle.Event event) {
      // Calling getClass on each argument throws NullPointerException at once if either one is
      // null.
      source.getClass();
      event.getClass();
      // Ordinals: 1 = start, 4 = stop, 5 = destroy
      switch (event.ordinal()) {
         case 1:
            this.owner.setEnabled(true);
            break;
         case 4:
            this.owner.setEnabled(false);
            break;
         case 5:
            this.owner.release();
            this.lifecycle.d(this);
            break;
         default:
      }

   }
}
