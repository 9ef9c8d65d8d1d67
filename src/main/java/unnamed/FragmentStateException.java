/*
 * Base unchecked exception that carries the fragment host it concerns. The constructor throws on a
 * null host before storing it.
 */
package unnamed;

public abstract class FragmentStateException extends RuntimeException {
    public final androidx.fragment.app.b fragmentHost;

    public FragmentStateException(androidx.fragment.app.b fragmentHost, String s) {
        super(s);
        fragmentHost.getClass();
        this.fragmentHost = fragmentHost;
    }
}
