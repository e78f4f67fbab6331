package cn.renridor.android

import android.content.Context
import android.net.Uri
import java.io.File

/** Deletes the draft's cached photo file, if it has one, and leaves the draft without a photo. */
internal fun clearDraftPhoto(draft: ParrotFormDraft, context: Context) {
    draft.photoUri.value?.let { Uri.parse(it).path }?.let(::File)?.takeIf { it.parentFile == context.cacheDir }?.delete()
    draft.photoUri.value = null
}
