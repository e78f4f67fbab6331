/*
 * Decodes device bitmaps, either from a drawable resource or by cropping a cell from a bundled
 * asset image, and downsamples each to roughly the requested pixel size. Results go into a shared
 * cache keyed by the caller's string. Decoding runs on the IO dispatcher under one mutex, so loads
 * happen one at a time. A caller waiting on the same key then finds the cached bitmap instead of
 * decoding it again.
 */
package cn.renridor.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** 解码并缓存设备图像，缓存占用限制在 8 MiB 内。 */
internal object DeviceImages {
    /**
     * Entries are measured by each bitmap's allocationByteCount.
     */
    val cache = ByteBoundedImageCache<Bitmap>(8 * 1024 * 1024) { it.allocationByteCount }
    private val decoding = Mutex()

    suspend fun load(context: Context, key: String, resource: Int?, type: String?, target: Int): Bitmap? =
        withContext(Dispatchers.IO) {
            decoding.withLock {
                // The cache is checked again inside the lock. runCatching turns any decoding
                // exception into null, and only non-null bitmaps are cached, so a failure is
                // retried on the next call.
                cache.get(key) ?: runCatching {
                    if (resource != null) {
                        // This pass reads only the dimensions, without pixels, so the sample size
                        // is known before the real decode.
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true; inScaled = false }
                        BitmapFactory.decodeResource(context.resources, resource, bounds)
                        BitmapFactory.decodeResource(context.resources, resource, BitmapFactory.Options().apply { inScaled = false; inSampleSize = deviceImageSampleSize(bounds.outWidth, bounds.outHeight, target) })
                    } else context.assets.open("device-type-icons.jpg").use { input ->
                        val decoder = requireNotNull(BitmapRegionDecoder.newInstance(input, false))
                        try {
                            // 按类型从图标拼图中裁出对应的单元格
                            val cellW = (decoder.width / 3.2).toInt(); val cellH = (decoder.height / 1.984496).toInt()
                            // A null or unknown type falls back to the default column offset.
                            val left = ((when (type) { "smart_stand" -> 2.145833; "smart_scale" -> 1.108333; else -> 0.0625 } * cellW)).toInt()
                            val top = (cellH * 0.339147).toInt()
                            // The sample size comes from the cell, not the whole image. The
                            // finally block recycles the decoder even if this call throws.
                            decoder.decodeRegion(Rect(left, top, left + cellW, top + cellH), BitmapFactory.Options().apply { inSampleSize = deviceImageSampleSize(cellW, cellH, target) })
                        } finally { decoder.recycle() }
                    }
                }.getOrNull()?.also { cache.put(key, it) }
            }
        }
}
