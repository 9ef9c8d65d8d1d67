/*
 * Wraps a Java Class for use when Kotlin reflection is not available; equality and the hash follow
 * the wrapped Class only.
 */
package unnamed

class FallbackKClass<T: Any>(
    @JvmField val jClass: Class<T>
): KClassProvider<T> {
    override fun getJClass() = jClass

    override fun equals(other: Any?) = other is FallbackKClass<*> && jClass == other.jClass
    override fun hashCode() = jClass.hashCode()

    override fun toString() = "${jClass} (Kotlin reflection is not available)"
}
