/*
 * A clickable link annotation is identified by a tag and an optional listener, and its equality,
 * hashing and text are built from those fields.
 */
package unnamed

class ClickableLinkAnnotation(
    @JvmField val tag: String,
    @JvmField val listener: LinkListener?,
) : LinkAnnotationBase() {
    override val linkInteractionListener: LinkListener? get() = listener

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClickableLinkAnnotation) return false
        val that = other as ClickableLinkAnnotation
        val otherTag = that.tag
        if (tag != otherTag) return false
        if (listener != that.listener) return false
        if (null != null) return false
        return true
    }

    /**
     * Starts from the tag's hash and then folds in the listener with factor 31, with a null
     * listener counting as 0, so annotations that are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result: Int = tag.hashCode()
        result = 31 * result + (if (listener != null) listener.hashCode() else 0)
        result = 31 * result + 0
        return result
    }

    override fun toString(): String {
        return "LinkAnnotation.Clickable(tag=$tag)"
    }
}
