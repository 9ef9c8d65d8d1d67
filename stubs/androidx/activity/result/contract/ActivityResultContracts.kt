// Stand-in for androidx.activity.result.contract (ActivityResultContract and the contracts the code
// uses) of AndroidX Activity: each builds the platform intent and reads its answer.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest

abstract class ActivityResultContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    class SynchronousResult<T>(val value: T)
}

class ActivityResultContracts private constructor() {
    open class OpenDocument : ActivityResultContract<Array<String>, Uri?>() {
        override fun createIntent(context: Context, input: Array<String>): Intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).putExtra(Intent.EXTRA_MIME_TYPES, input).setType("*/*")

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.data
    }

    open class OpenMultipleDocuments : ActivityResultContract<Array<String>, List<Uri>>() {
        override fun createIntent(context: Context, input: Array<String>): Intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).putExtra(Intent.EXTRA_MIME_TYPES, input)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true).setType("*/*")

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.uris() ?: emptyList()
    }

    open class PickVisualMedia : ActivityResultContract<PickVisualMediaRequest, Uri?>() {
        sealed interface VisualMediaType
        object ImageOnly : VisualMediaType
        object VideoOnly : VisualMediaType
        object ImageAndVideo : VisualMediaType

        override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent =
            pickIntent(input.mediaType)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.let { it.data ?: it.uris().firstOrNull() }
    }

    open class PickMultipleVisualMedia : ActivityResultContract<PickVisualMediaRequest, List<Uri>>() {
        override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent =
            pickIntent(input.mediaType).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> =
            intent.takeIf { resultCode == Activity.RESULT_OK }?.uris() ?: emptyList()
    }

    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun createIntent(context: Context, input: String): Intent =
            Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, arrayOf(input))

        /**
         * Reads a boolean extra that this program's registry sets and ignores resultCode; AndroidX
         * reads the grant-results int array and gives false unless the result is OK.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            intent?.getBooleanExtra(GRANTED, false) == true

        override fun getSynchronousResult(context: Context, input: String): SynchronousResult<Boolean>? =
            if (context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED) SynchronousResult(true) else null

        companion object {
            const val ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
            const val EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS"
            const val GRANTED = "androidx.activity.result.contract.extra.PERMISSION_GRANTED"
        }
    }
}

/**
 * This always uses the system photo picker; AndroidX falls back to ACTION_OPEN_DOCUMENT where that
 * picker is not available.
 */
private fun pickIntent(type: ActivityResultContracts.PickVisualMedia.VisualMediaType): Intent =
    Intent(MediaStore.ACTION_PICK_IMAGES).setType(
        when (type) {
            ActivityResultContracts.PickVisualMedia.ImageOnly -> "image/*"
            ActivityResultContracts.PickVisualMedia.VideoOnly -> "video/*"
            ActivityResultContracts.PickVisualMedia.ImageAndVideo -> null
        },
    )

private fun Intent.uris(): List<Uri> {
    // With clip data, the intent's own data is dropped; AndroidX collects both, without
    // duplicates.
    val clip = clipData ?: return listOfNotNull(data)
    return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
}
