/*
 * Modifier element whose create returns the owner's existing node instead of making a new one.
 * update only casts the node to EntryNode, and equals is by identity.
 */
package unnamed;

public final class NodeEntryRef extends ModifierElement {
	public final NodeOwner owner;

	public NodeEntryRef(NodeOwner owner) {
		this.owner = owner;
	}

	@Override
	public final ModifierNode create() {
		return this.owner.node;
	}

	@Override
	public final void update(ModifierNode node) {
		EntryNode key = (EntryNode) node;
	}

	@Override
	public final boolean equals(Object obj) {
		return obj == this;
	}

	@Override
	public final int hashCode() {
		return this.owner.node.hashCode();
	}
}
