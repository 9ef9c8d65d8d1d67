package unnamed

import kotlin.jvm.internal.Ref

fun RetryingFetcher.updateCounter(
    originalCount: Ref.ObjectRef<Any?>,
    order: Ref.IntRef,
): suspend () -> Unit = {
    try {
        originalCount.element = (connection.value as FileConnection).readScope(ReadBlock(3, null))
        order.element = versionCounter().currentVersion()
    } catch (ignored: androidx.datastore.core.a) {
        // Reading failed: write the last known value back and take its version.
        order.element = writeValue(originalCount.element, true)
    }
}
