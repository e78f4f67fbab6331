/*
 * Downloads an image from a URL string and decodes it into a Compose `ImageBitmap`, giving null
 * when anything fails.
 */
package cn.renridor.android

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL
import kotlinx.coroutines.CoroutineScope

internal class CareGuideItemIconLoader(private val iconUrl: String) {
    suspend operator fun invoke(scope: CoroutineScope): ImageBitmap? {
        // Any thrown error, such as a malformed URL, a network failure or a read error, becomes
        // null instead of reaching the caller.
        return runCatching {
            // `use` closes the stream even when decoding throws. `decodeStream` yields null for
            // data it cannot decode, and the `?.` keeps that null.
            URL(iconUrl).openStream().use { stream ->
                BitmapFactory.decodeStream(stream)?.asImageBitmap()
            }
        }.getOrNull()
    }
}
