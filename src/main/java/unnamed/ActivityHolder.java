/*
 * Listener that only keeps a final reference to the activity it is given at construction.
 */
package unnamed;

public final class ActivityHolder implements ActivityListener {
    public final androidx.appcompat.app.c activity;

    public ActivityHolder(androidx.appcompat.app.c activity) {
        this.activity = activity;
    }
}
