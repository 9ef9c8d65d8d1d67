/*
 * Keeps its elements in an array whose first size slots are in use, shifting them with
 * System.arraycopy on insertion and removal and enlarging the array through grow. Slots at or past
 * size are set to null on removal and on clear so they hold no references. Indices are not checked
 * here, so callers must pass positions within 0..size.
 */
package unnamed

import java.util.RandomAccess

/** An array-backed growable list. */
class ObjectArrayList(var elements: Array<Any?>) : RandomAccess {
    var size: Int = 0
    var asListView: ObjectArrayListView? = null

    fun clear() {
        for (i in 0 until size) elements[i] = null
        size = 0
    }

    fun add(value: Any?) {
        val newSize = size + 1
        if (elements.size < newSize) grow(newSize)
        elements[size] = value
        size = newSize
    }

    fun addAt(index: Int, value: Any?) {
        val newSize = size + 1
        if (elements.size < newSize) grow(newSize)
        // This moves the tail right by one to open the slot; with size 3 and index 1, elements
        // 1..2 move to positions 2..3.
        if (index != size) System.arraycopy(elements, index, elements, index + 1, size - index)
        elements[index] = value
        size++
    }

    fun addAllFrom(index: Int, source: ObjectArrayList) {
        val count = source.size
        if (count == 0) return
        val newSize = size + count
        if (elements.size < newSize) grow(newSize)
        // This opens a gap of count slots at index, into which the source's first count elements
        // are then copied.
        if (index != size) System.arraycopy(elements, index, elements, index + count, size - index)
        System.arraycopy(source.elements, 0, elements, index, count)
        size += count
    }

    fun addAllList(source: List<*>, index: Int) {
        if (source.isEmpty()) return
        val count = source.size
        val newSize = size + count
        if (elements.size < newSize) grow(newSize)
        if (index != size) System.arraycopy(elements, index, elements, index + count, size - index)
        for (i in source.indices) elements[index + i] = source[i]
        size += count
    }

    fun addAllCollection(index: Int, source: Collection<*>): Boolean {
        if (source.isEmpty()) return false
        val count = source.size
        val newSize = size + count
        if (elements.size < newSize) grow(newSize)
        if (index != size) System.arraycopy(elements, index, elements, index + count, size - index)
        var current = index
        for (value in source) elements[current++] = value
        size += count
        return true
    }

    operator fun contains(value: Any?): Boolean {
        for (i in 0 until size) if (elements[i] == value) return true
        return false
    }

    fun indexOf(value: Any?): Int {
        for (i in 0 until size) if (value == elements[i]) return i
        return -1
    }

    fun removeAt(index: Int): Any? {
        val value = elements[index]
        // Removing index 0 from [a, b, c] shifts the rest left and nulls the freed slot, giving
        // [b, c, null] with size 2.
        if (index != size - 1) System.arraycopy(elements, index + 1, elements, index, size - index - 1)
        size--
        elements[size] = null
        return value
    }

    fun remove(value: Any?): Boolean {
        val index = indexOf(value)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    fun removeRange(fromIndex: Int, toIndex: Int) {
        // An empty or reversed range does nothing; with size 5 and the range 1..3, elements 3..4
        // move down to 1..2 and slots 3 and 4 are nulled.
        if (toIndex <= fromIndex) return
        if (toIndex < size) System.arraycopy(elements, toIndex, elements, fromIndex, size - toIndex)
        val newSize = size - (toIndex - fromIndex)
        for (i in newSize until size) elements[i] = null
        size = newSize
    }

    /** Returns a cached list view over this array list. */
    fun asList(): List<Any?> = asListView ?: ObjectArrayListView(this, 1).also { asListView = it }

    fun grow(minimumCapacity: Int) {
        val oldSize = elements.size
        // The array grows to at least double its old length; capacity 4 needing 5 becomes 8, while
        // capacity 0 becomes exactly the requested minimum.
        val nextSize = maxOf(minimumCapacity, oldSize shl 1)
        elements = elements.copyOf(nextSize)
    }
}
