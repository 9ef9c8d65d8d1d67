/*
 * Wraps staged files as content uris and builds the send intent that shares them, granting read
 * access to the receiving app.
 */
package com.selbelio.OVFEditor.library

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Files staged for a share. [discardUnsent] deletes the staging directory
 * when the share is abandoned.
 */
class SharedMedia(context: Context, files: List<File>, val mime: String, private val stagingDirectory: File? = null) {
    init {
        // An empty list would make [intent] throw at uris.first().
        require(files.isNotEmpty())
    }

    val uris: List<Uri> = files.map {
        FileProvider.getUriForFile(context, "${context.packageName}.media", it)
    }

    /**
     * Null when more than one file is staged.
     */
    val singleFile: File? = files.singleOrNull()

    internal suspend fun discardUnsent() {
        withContext(Dispatchers.IO + SupervisorJob()) { stagingDirectory?.deleteRecursively() }
    }

    fun intent(): Intent = Intent(
        if (uris.size == 1) Intent.ACTION_SEND else Intent.ACTION_SEND_MULTIPLE,
    ).apply {
        type = mime
        // One uri goes out as a single stream extra with ACTION_SEND, several as a list with
        // ACTION_SEND_MULTIPLE.
        if (uris.size == 1) {
            putExtra(Intent.EXTRA_STREAM, uris.single())
        } else {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        // Every uri also goes into ClipData, where FLAG_GRANT_READ_URI_PERMISSION applies to each
        // of them.
        val preview = ClipData.newRawUri("", uris.first())
        uris.drop(1).forEach { preview.addItem(ClipData.Item(it)) }
        clipData = preview
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
