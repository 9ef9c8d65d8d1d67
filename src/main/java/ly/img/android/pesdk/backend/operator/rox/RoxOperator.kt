/*
 * Builds and drives the preview and export chains of RoxOperation instances, keeping one instance
 * per operation class so both chains share it. setOperations and setExportOperations reset a chain
 * head and append each instance in order; render then starts from that head, which hands off to
 * the chain's tail. Newly created operations are bound to the state handler, registered as
 * settings listeners and report dirty flags here, and those flags are forwarded to the operator's
 * callback. Release tears down GL state on the GL thread and unregisters the listeners; onRebound
 * registers them again.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GLThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class RoxOperator @JvmOverloads constructor(val stateHandler: StateHandler, val isHeadlessRenderer: Boolean = false) : GlObject(), RoxOperation.Callback {

    private var first: RoxOperation? = null

    private var firstAtExport: RoxOperation? = null

    /**
     * Keyed by class, so listing the same class in both chains, or in repeated setOperations
     * calls, reuses one instance and its cache.
     */
    private val instances = mutableMapOf<Class<out RoxOperation>, RoxOperation>()

    /**
     * GL contexts are released on the GL thread: directly when already on it, otherwise queued to
     * the render thread if one exists, and skipped if none does. Each call is wrapped so that one
     * failing operation does not stop the rest.
     */
    override fun onRelease() {
        if (Thread.currentThread() is GLThread) {
            for (operation in instances.values) {
                try {
                    operation.releaseGlContext()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            ThreadUtils.getGlRenderIfExists()?.queueEvent {
                for (operation in instances.values) {
                    try {
                        operation.releaseGlContext()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }

        // Runs immediately on the calling thread, so listeners are unregistered even if the queued
        // GL release runs later.
        for (operation in instances.values) {
            try {
                operation.onOperatorReleased()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            stateHandler.unregisterSettingsEventListener(operation)
        }
    }

    override fun onRebound() {
        super.onRebound()
        for (operation in instances) {
            stateHandler.registerSettingsEventListener(operation.value)
        }
    }

    /**
     * An empty chain throws instead of rendering nothing.
     */
    fun render(isPreview: Boolean) {

        val rendered = if (isPreview) {
            first?.render(true)
        } else {
            firstAtExport?.render(false)
        }
        if (rendered == null) {
            throw RuntimeException("Operator can't render, because it has no Operations")
        }
    }

    private fun setOperations(operations: Array<out Class<out RoxOperation>>, isForExport: Boolean) {

        // Only the head is reset; the operations are then appended in array order.
        if (isForExport) {
            firstAtExport = null
        } else {
            first = null
        }

        for (operationType in operations) {
            val operation = getOrCreateOperationInstance(operationType)
            add(operation, isForExport)
        }
    }

    /**
     * Creates the instance through the class's no-argument constructor by reflection the first
     * time a type is seen, then wires it to this operator.
     */
    private fun getOrCreateOperationInstance(operationType: Class<out RoxOperation>): RoxOperation =
            instances.getOrPut(operationType) {
                operationType.newInstance().apply {
                    bindStateHandler(this@RoxOperator.stateHandler)
                    setCallback(this@RoxOperator)
                    isHeadlessRendered = isHeadlessRenderer

                    this@RoxOperator.stateHandler.registerSettingsEventListener(this)
                }
            }

    fun setOperations(vararg operations: Class<out RoxOperation>) {
        setOperations(operations, false)
    }

    fun setExportOperations(vararg operations: Class<out RoxOperation>) {
        setOperations(operations, true)
    }

    fun setExportOperationArray(operations: Array<out Class<out RoxOperation>>) {
        setOperations(operations, true)
    }

    /**
     * Appends at the tail found by walking the chain; the setter also sets the back-link used for
     * source requests.
     */
    private fun add(operation: RoxOperation, isExportOperation: Boolean) {
        if (isExportOperation) {
            if (firstAtExport != null) {
                val last = firstAtExport!!.lastAtExport()
                last.nextExportOperation = operation
            } else {
                firstAtExport = operation
            }
        } else {
            if (first != null) {
                val last = first!!.last()
                last.nextOperation = operation
            } else {
                first = operation
            }
        }
    }

    interface Callback {
        fun onResultDirty()
    }

    private var callback: RoxOperator.Callback? = null
    fun setCallback(callback: RoxOperator.Callback?) {
        this.callback = callback
    }

    /**
     * Any single operation becoming dirty marks the operator's whole result dirty.
     */
    override fun onDirtyFlag(operation: RoxOperation) {
        callback?.onResultDirty()
    }
}
