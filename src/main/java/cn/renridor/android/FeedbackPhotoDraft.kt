package cn.renridor.android

import android.net.Uri

/**
 * Holds a content Uri with name and MIME type, not the file bytes.
 */
internal data class FeedbackPhotoDraft(
    val uri: Uri,
    val fileName: String,
    val mimeType: String
)
