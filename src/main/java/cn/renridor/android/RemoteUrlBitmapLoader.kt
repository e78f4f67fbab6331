package cn.renridor.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Serves the bitmap from the in-memory cache, otherwise downloads and caches it on the IO dispatcher.
internal suspend fun loadRemoteBitmap(resolvedUrl: String): Bitmap? = withContext(Dispatchers.IO) {
    // The cache is checked on the IO dispatcher too, so a hit skips both the connection and the
    // decode.
    val cached = remoteUrlImageCache.get(resolvedUrl)
    if (cached != null) return@withContext cached
    val connection = URL(resolvedUrl).openConnection().apply {
        connectTimeout = 10_000
        readTimeout = 15_000
    }
    val decoded = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
    // decodeStream returns null for undecodable data; only real bitmaps are cached, so failures
    // retry next call.
    if (decoded != null) {
        remoteUrlImageCache.put(resolvedUrl, decoded)
    }
    decoded
}
