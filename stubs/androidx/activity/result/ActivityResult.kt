// Stand-in for androidx.activity.result (ActivityResultRegistry, ActivityResultLauncher,
// PickVisualMediaRequest) of AndroidX Activity: launches a contract's intent for a result, or asks
// for a permission, and hands the parsed answer to the registered callback.
package androidx.activity.result

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
    abstract fun unregister()
}

interface ActivityResultRegistryOwner {
    val activityResultRegistry: ActivityResultRegistry
}

class ActivityResultRegistry(private val activity: Activity) {
    private class Entry<O>(val contract: ActivityResultContract<*, O>, val callback: ActivityResultCallback<O>) {
        fun deliver(resultCode: Int, data: Intent?) = callback.onActivityResult(contract.parseResult(resultCode, data))
    }

    private val entries = HashMap<Int, Entry<*>>()
    // A key keeps its request code when it registers again, so a result still finds its launcher.
    private val codes = HashMap<String, Int>()
    private var nextCode = 0x10000

    fun <I, O> register(
        key: String,
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>,
    ): ActivityResultLauncher<I> {
        val requestCode = codes.getOrPut(key) { nextCode++ }
        entries[requestCode] = Entry(contract, callback)
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I) {
                // A synchronous result reaches the callback inside launch; AndroidX posts it to
                // the main thread and delivers it later.
                contract.getSynchronousResult(activity, input)?.let {
                    callback.onActivityResult(it.value)
                    return
                }
                if (contract is ActivityResultContracts.RequestPermission) {
                    activity.requestPermissions(arrayOf(input as String), requestCode)
                } else {
                    @Suppress("DEPRECATION")
                    activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
                }
            }

            override fun unregister() {
                entries.remove(requestCode)
            }
        }
    }

    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A result with no registered entry is handed back to the activity; AndroidX keeps it
        // pending until that key registers again.
        val entry = entries[requestCode] ?: return false
        entry.deliver(resultCode, data)
        return true
    }

    fun dispatchPermissions(requestCode: Int, grantResults: IntArray): Boolean {
        val entry = entries[requestCode] ?: return false
        val granted = grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }
        entry.deliver(if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().putExtra(ActivityResultContracts.RequestPermission.GRANTED, granted))
        return true
    }
}

class PickVisualMediaRequest(
    val mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo,
)
