/*
 * Pairs a value with a present flag; getValue returns the stored value whatever the flag says.
 */
package unnamed;

public final class ValueHolder implements ValueProvider {
	public ValueHolder(boolean present, Object value) {
		this.value = value;
		this.present = present;
	}

	@Override
	public final Object getValue() {
		return this.value;
	}

	@Override
	public final boolean isPresent() {
		return this.present;
	}

	public final boolean present;
	public final Object value;
}
