// Stand-in for the Snapchat Creative Kit's content models: a photo or a video given by a
// content URI that the receiving app may read.
package com.belrorix.creativekit.models

import android.net.Uri

sealed class SnapContent(val uri: Uri, val mimeType: String)

class SnapPhotoContent(uri: Uri, mimeType: String = "image/jpeg") : SnapContent(uri, mimeType)

class SnapVideoContent(uri: Uri, mimeType: String = "video/mp4") : SnapContent(uri, mimeType)
