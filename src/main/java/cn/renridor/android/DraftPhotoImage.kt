/*
 * Decodes a local image URI off the main thread and shows it cropped, using an empty box with the
 * same modifier until then.
 */
package cn.renridor.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 显示本机选中的图片（尚未上传）；读取前或失败时只占位。 */
@Composable
internal fun DraftPhotoImage(uri: Uri, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on uri, so a new uri starts from null and never shows the previous image.
    var bitmap by remember(uri) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(uri) {
        bitmap = withContext(Dispatchers.IO) {
            // A null stream, undecodable data or a thrown error all give null, which leaves the
            // placeholder in place.
            runCatching { context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }.getOrNull()
        }
    }
    bitmap?.let { Image(it.asImageBitmap(), contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop) } ?: Box(modifier)
}
