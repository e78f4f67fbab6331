/*
 * Opens a content URI through the context's resolver and decodes its bytes into a Compose
 * ImageBitmap.
 */
package cn.renridor.android

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

internal suspend fun loadLocalUriImage(context: Context, uri: Uri): ImageBitmap? {
    // A thrown error, a null stream or data that will not decode all give null.
    return runCatching {
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input)?.asImageBitmap()
        }
    }.getOrNull()
}
