/*
 * Modifier element whose node starts with no state; each update passes any held state to
 * clearState, then drops it.
 */
package unnamed

class ClearStateElement : ModifierElement() {
    override fun create() = ClearStateNode().apply {
        state = null
    }
    
    override fun update(node: ModifierNode) {
        (node as ClearStateNode).apply {
            val current = state
            if (current != null) {
                clearState(current)
            }
            state = null
            state = null
        }
    }
    
    /**
     * Every instance equals every other, so a constant hash keeps hashing consistent with equals.
     */
    override fun hashCode() = 0
    
    override fun equals(other: Any?) = this === other || other is ClearStateElement && null == null
}
