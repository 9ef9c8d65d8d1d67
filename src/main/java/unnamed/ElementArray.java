package unnamed;

/**
 * Holds the entries in the very array it receives, without copying them.
 */
public final class ElementArray {

	public ElementArray(ElementEntry... entries) {

		this.elements = entries;
	}

	public final ElementEntry[] elements;
}
