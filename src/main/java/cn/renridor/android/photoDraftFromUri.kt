package cn.renridor.android

import android.content.Context
import android.net.Uri

/** A picked image as a FeedbackPhotoDraft: its type from the resolver (JPEG when unknown), its name from the Uri. */
internal fun photoDraftFromUri(context: Context, uri: Uri): FeedbackPhotoDraft {
    val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
    val fileName = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { '.' in it } ?: "photo.${if (mimeType == "image/png") "png" else "jpg"}"
    return FeedbackPhotoDraft(uri, fileName, mimeType)
}
