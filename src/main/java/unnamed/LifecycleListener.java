/*
 * Listener whose three callbacks all default to doing nothing, so implementers override only the
 * ones they need.
 */
package unnamed;

public interface LifecycleListener {

   default void onStart() {}

   default void onStop() {}

   default void onChange(ChangeEvent event) {}
}
