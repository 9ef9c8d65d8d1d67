/*
 * Describes a list-like structure whose every element uses the same delegate descriptor and whose
 * element names are decimal indices. Element lookups check the index against h() through
 * SharedUtils, and equality, hashing and toString all combine the delegate with h().
 */
package unnamed

abstract class WrappedDescriptor(
    @JvmField
    val delegate: kotlinx.serialization.descriptors.a
) : kotlinx.serialization.descriptors.a {

    /**
     * Parses a name as an index: "2" gives 2, while "abc" or "-1" give -3.
     */
    override fun c(name: String): Int = when (val index = name.toIntOrNull()) {
        null -> -3
        !in 0..Int.MAX_VALUE -> -3
        else -> index
    }

    override fun d(): Int = 1

    override fun e(i: Int): String {
        SharedUtils.requireValidIndex(i, h())
        return i.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val wrappedDescriptor = other as? WrappedDescriptor ?: return false
        return delegate == wrappedDescriptor.delegate && h() == wrappedDescriptor.h()
    }

    override fun f(i: Int): List<Annotation> {
        SharedUtils.requireValidIndex(i, h())
        return emptyList()
    }

    /**
     * Every valid index returns the same delegate.
     */
    override fun g(i: Int): kotlinx.serialization.descriptors.a {
        SharedUtils.requireValidIndex(i, h())
        return delegate
    }

    override fun getKind(): DescriptorKind = CollectionKinds.LIST

    override fun hashCode(): Int {
        val result = delegate.hashCode() * 31
        return h().hashCode() + result
    }

    override fun toString(): String = "${h()}($delegate)"
}
