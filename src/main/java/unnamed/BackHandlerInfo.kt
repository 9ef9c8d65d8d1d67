/*
 * Works as a value key built from a composite key and an owner. Two instances are equal only when
 * both fields are equal, and the hash is 31 times the owner's hash plus the key's hash, so equal
 * instances hash alike.
 */
package unnamed

class BackHandlerInfo(val compositeKey: Long, val owner: Any) : HandlerInfo() {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is BackHandlerInfo) {
                if (owner == other.owner && compositeKey == other.compositeKey) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val ownerHash = owner.hashCode() * 31
        return compositeKey.hashCode() + ownerHash
    }

    override fun toString(): String = "BackHandlerInfo(owner=$owner, compositeKey=$compositeKey)"
}
