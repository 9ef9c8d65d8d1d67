/*
 * Set view over a MapBuilder that acts as its entry set when kind is 0 and as its key set
 * otherwise.
 */
package unnamed

class MapEntryView(private val map: MapBuilder, private val kind: Byte) : BaseMutableSet() {
    override val size get() = map.entryCount
    override fun contains(element: Any?) = if (kind == 0.toByte()) containsEntry(element) else map.containsKey(element)
    override fun iterator() = if (kind == 0.toByte()) MapBuilderIterator(map.root, Array<BaseNodeIterator>(8) { NodeIterator(0) }) else MapBuilderIterator(map.root, Array<BaseNodeIterator>(8) { NodeIterator(1) })
    
    private fun containsEntry(element: Any?) = if (element !is Map.Entry<*, *>) false else {
        // A null lookup is ambiguous, so containsKey separates a key mapped to null from a missing
        // key.
        map[element.key]?.let { value ->
            value == element.value
        } ?: (element.value == null && map.containsKey(element.key))
    }
}
