package ly.img.android.pesdk.backend.operator.headless

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This helper class can start the render service and pass a [StateHandler] to it.
 * If no renderService was compiled into the app, isAvailable() will return false.
 */
object RenderServiceDispatcher {
    const val EXTRA_STATE_HANDLER_ID = "STATE_HANDLER_ID"
    const val EXTRA_BROADCAST_PERMISSION = "BROADCAST_PERMISSION"
    const val EXTRA_BROADCAST_ACTION = "BROADCAST_ACTION"

    /** Tries to load the RenderService class. It only exists if compiled on the classpath.  */
    private val renderServiceClass: Class<*>? = try {
        Class.forName("ly.img.android.pesdk.backend.operator.headless.RenderService")
    } catch (e: ClassNotFoundException) {
        null
    }

    /** The headless rendering environment was compiled in with the SDK.  */
    @JvmStatic
    val isAvailable: Boolean = renderServiceClass != null

    /**
     * Start the [RenderService] for a specific stateHandler.
     *
     * @param context which will be used to dispatch the service
     * @param stateHandler the state handler.
     * @param broadcastAction (optional) which will be send with on finish.
     * @param broadcastPermission (optional) for a broadcast receiver.
     * You can create the permission string from a receiver with [getBroadcastPermissionForReceiver].
     */
    @JvmStatic
    fun startExport(
        context: Context,
        stateHandler: StateHandler,
        broadcastAction: String?,
        broadcastPermission: String?,
    ) {
        // Does nothing when the service class is missing; call errorIfUnavailable first to fail
        // loudly.
        if (isAvailable) {
            val intent = Intent(context, renderServiceClass)
            // Only the id travels in the intent, so the service has to look the handler up by this
            // id.
            intent.putExtra(EXTRA_STATE_HANDLER_ID, stateHandler.id)
            intent.putExtra(EXTRA_BROADCAST_ACTION, broadcastAction)
            intent.putExtra(EXTRA_BROADCAST_PERMISSION, broadcastPermission)
            // ContextCompat falls back to startService before Android O; from O on, the started
            // service must call startForeground promptly or the system stops it.
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Helper that will throw a error if not compiles with enabled RenderService
     */
    @JvmStatic
    fun errorIfUnavailable() {
        if (!isAvailable) {
            // This is an Error, not an Exception, so catch (e: Exception) will not catch it.
            throw NoClassDefFoundError(
                "Please enable headless rendering in your configuration."
            )
        }
    }

    /**
     * Returns the broadcast Permission for the targeted receiver.
     *
     * @param context which is used to access the packageManager
     * @param name of the [BroadcastReceiver]
     * @return the permission string for defining its permission in
     * [Context.startForegroundService] and [Context.sendOrderedBroadcast].
     */
    @JvmStatic
    fun getBroadcastPermissionForReceiver(context: Context, name: String): String? {
        val pm = context.packageManager
        val intent = Intent()
        // The name is matched as an intent-filter action, not as a receiver class name.
        intent.action = name
        val resolveInfos = pm.queryBroadcastReceivers(intent, 0)

        // Only the first matching receiver counts; null if none matches or it declares no
        // permission.
        return if (resolveInfos.size > 0) {
            val resolveInfo = resolveInfos[0]
            resolveInfo.activityInfo.permission
        } else {
            null
        }
    }
}
