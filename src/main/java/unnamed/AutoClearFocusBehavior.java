/*
 * Immutable wrapper around one int, with equality, hash code and text form all based on that value
 * alone.
 */
package unnamed;

public final class AutoClearFocusBehavior {

	public AutoClearFocusBehavior(int value) {
		this.value = value;
	}

	public final boolean equals(Object other) {
		// Any object of another type, null included, compares unequal; two instances with the same
		// value are equal.
		if (other instanceof AutoClearFocusBehavior) {
			return value == ((AutoClearFocusBehavior) other).value;
		}
		return false;
	}

	public final int hashCode() {
		return Integer.hashCode(value);
	}

	public final String toString() {
		return "AutoClearFocusBehavior(value=" + value + ")";
	}

	public final int value;
}
