package cn.renridor.android

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.OutputStream

/**
 * Writes a picked or taken photo into the app's cache and makes it the draft's photo, dropping the one
 * it had, so the draft keeps it across process death.
 */
internal fun storeDraftPhoto(draft: ParrotFormDraft, context: Context, mimeType: String, write: (OutputStream) -> Unit) {
    clearDraftPhoto(draft, context)
    val file = File(context.cacheDir, "parrot-draft-${System.currentTimeMillis()}.${if (mimeType == "image/png") "png" else "jpg"}")
    file.outputStream().use(write)
    draft.photoUri.value = Uri.fromFile(file).toString()
    draft.photoFileName.value = file.name
    draft.photoMimeType.value = mimeType
}
