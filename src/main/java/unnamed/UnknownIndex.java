/*
 * ResultHolder subclass with a shared UNKNOWN instance holding -1.
 */
package unnamed;

public final class UnknownIndex extends ResultHolder {

	public UnknownIndex(int v) {
		super(v);
	}

	public static final UnknownIndex UNKNOWN = new UnknownIndex(-1);
}
