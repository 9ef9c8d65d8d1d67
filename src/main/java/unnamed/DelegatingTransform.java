/*
 * Answers group-key and source-info lookups for a compose node by resolving the node's index and
 * reading from one of two delegate types, chosen by a kind byte fixed at construction.
 */
package unnamed;

public final class DelegatingTransform extends NodeTransform {

	public DelegatingTransform(Object obj, byte b) {
		this.kind = b;
		this.delegate = obj;
	}

	public final int getGroupKey(ComposeNode node) {
		byte kind = this.kind;
		Object obj = this.delegate;

		// Kind 0 expects a GroupReader, which resolves through its slots; every other kind expects
		// a Composer. A delegate of the wrong type fails the cast.
		switch (kind) {
			case 0:
				return ((GroupReader) obj).groupKeyAt(((GroupReader) obj).slots.resolveIndex(ComposeNodes.indexOf(node)));
			default:
				return ((Composer) obj).groupKeyAt(((Composer) obj).resolveIndex(ComposeNodes.indexOf(node)));
		}
	}

	public final SourceInfo findSourceInfo(ComposeNode node) {
		byte kind = this.kind;
		Object obj = this.delegate;

		switch (kind) {
			case 0:
				return ((GroupReader) obj).slots.sourceInfoAt(
						((GroupReader) obj).slots.resolveIndex(ComposeNodes.indexOf(node)));

			default:
				return ((Composer) obj).sourceInfoAt(((Composer) obj).resolveIndex(ComposeNodes.indexOf(node)));
		}
	}


	public final byte kind;
	public final Object delegate;
}
