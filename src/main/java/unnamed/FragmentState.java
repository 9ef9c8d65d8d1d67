/*
 * Records a level and an owner, plus index, limit, offset and count counters; each instance starts
 * with active set to false.
 */
package unnamed;

public final class FragmentState {
    public int level;
    public final androidx.fragment.app.b owner;
    public boolean active;
    public int index;
    public int limit;
    public int offset;
    public int count;

    public FragmentState(int level, androidx.fragment.app.b owner) {
        this.active = false;
        androidx.lifecycle.Lifecycle.State mediatorState = androidx.lifecycle.Lifecycle.State.RESUMED;
        this.level = level;
        this.owner = owner;
    }
}
