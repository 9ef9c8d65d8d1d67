/*
 * Gives a live view of one slot of a HashMapBuilder. key and value read the map's arrays at a
 * fixed index, and setValue writes there. Each access first compares the map's modCount with the
 * count taken at construction, so after any change to the map every access throws
 * ConcurrentModificationException.
 */
package unnamed

import java.util.ConcurrentModificationException

class HashMapEntry(
    val map: HashMapBuilder,
    val index: Int
) : MutableMap.MutableEntry<Any?, Any?> {
    /**
     * Captured once, so even an entry whose slot is untouched becomes unusable after any counted
     * change to the map.
     */
    val expectedModCount: Int = map.modCount

    fun checkModCount() {
        if (map.modCount != expectedModCount) {
            throw ConcurrentModificationException("The backing map has been modified after this entry was obtained.")
        }
    }

    /**
     * equals and hashCode follow the Map.Entry contract, so an entry matches any Map.Entry with
     * equal key and value, whatever its class.
     */
    override fun equals(other: Any?): Boolean =
        other is Map.Entry<*, *> && other.key == key && other.value == value

    override val key: Any?
        get() {
            checkModCount()
            return map.keysArray[index]
        }

    override val value: Any?
        get() {
            checkModCount()
            return map.valuesArray!![index]
        }

    override fun hashCode(): Int =
        (key?.hashCode() ?: 0) xor (value?.hashCode() ?: 0)

    override fun setValue(newValue: Any?): Any? {
        checkModCount()
        val map = map
        map.checkIsMutable()
        var values = map.valuesArray
        // The map may not have a values array yet. It is created with keysArray's length and
        // stored in the map, so the first write returns null as the old value.
        if (values == null) {
            val length = map.keysArray.size
            if (length < 0) {
                Requirements.fail("capacity must be non-negative.")
                return null
            }
            values = arrayOfNulls<Any?>(length)
            map.valuesArray = values
        }
        val index = index
        val oldValue = values[index]
        values[index] = newValue
        return oldValue
    }

    override fun toString(): String = "$key=$value"
}
