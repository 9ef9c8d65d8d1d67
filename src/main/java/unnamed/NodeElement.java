/*
 * Modifier element that wraps one NodeDelegate: create() builds a DelegateHolderNode around it,
 * and update() reuses an existing holder.
 */
package unnamed;

final class NodeElement extends ModifierElement {

    public final NodeDelegate node;
    public NodeElement(NodeDelegate node) {
        super();
        this.node = node;
    }

    @Override
    public final ModifierNode create() {
        return new DelegateHolderNode(this.node);
    }

    @Override
    public final boolean equals(Object o) {
        // Equality holds only when both elements reference the same delegate instance; a different
        // but equal delegate does not match.
        if (this != o) {
            if (o instanceof NodeElement) {
                NodeDelegate other = ((NodeElement) o).node;
                if (this.node == other) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final void update(ModifierNode modifierNode) {
        DelegateHolderNode holder = (DelegateHolderNode) modifierNode;
        NodeDelegate delegate = this.node;
        // The existing holder is kept and only its delegate is swapped, so no new node is built.
        holder.delegate = delegate;
    }

    @Override
    public final int hashCode() {
        return node.hashCode();
    }
}
