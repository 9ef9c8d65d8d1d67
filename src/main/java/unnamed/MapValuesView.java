/*
 * Live values view over a TrieMapBuilder: membership delegates to containsValue, size reads
 * entryCount, and iteration starts at the builder's current root.
 */
package unnamed;

import java.util.Iterator;

public final class MapValuesView extends kotlin.collections.a {
    public final TrieMapBuilder map;

    public MapValuesView(TrieMapBuilder map) {
        this.map = map;
    }

    @Override
    public final boolean contains(Object value) {
        TrieMapBuilder map = this.map;
        boolean containsValue = map.containsValue(value);
        return containsValue;
    }

    @Override
    public final int getSize() {
        return this.map.entryCount;
    }

    @Override
    public final Iterator iterator() {
        TrieNode root = this.map.root;
        // Fresh per call, so separate iterators never share traversal slots.
        NodeIterator[] iterators = new NodeIterator[8];
        for (int i = 0; i < 8; i++) {
            iterators[i] = new NodeEntryIterator((byte) 2);
        }
        return new ValuesIterator(root, iterators);
    }
}
