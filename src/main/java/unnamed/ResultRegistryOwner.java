/*
 * Lifecycle owner that also hands out an OnBackPressedDispatcher through
 * getActivityResultRegistry.
 */
package unnamed;

public interface ResultRegistryOwner extends androidx.lifecycle.LifecycleOwner {

    androidx.activity.OnBackPressedDispatcher getActivityResultRegistry();
}
