/*
 * Walks a container's elements in its own order, casting each to Element as it is returned.
 */
package unnamed

class ReadOnlyIterator(container: ElementContainer) : Iterator<Element> {
    val entries: Iterator<*> = container.elements.iterator()

    override fun hasNext(): Boolean = entries.hasNext()

    override fun next(): Element = entries.next() as Element
}
