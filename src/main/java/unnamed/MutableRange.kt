/*
 * Immutable value pairing an item with a start, an end and a tag.
 */
package unnamed

data class MutableRange(val item: Any?, val start: Int, val end: Int, val tag: String)
