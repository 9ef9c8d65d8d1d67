/*
 * Tags dump slots: Value wraps a non-persistent dump, while Empty marks a slot that restore skips.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface NonPersistentWrapper {
    data class Value(val value: Any?) : NonPersistentWrapper
    object Empty : NonPersistentWrapper
}
