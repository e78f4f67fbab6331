package cn.renridor.android

import android.graphics.Bitmap

/** 网络图片的内存缓存，按位图占用字节数限制在 16 MiB 内。 */
internal val remoteUrlImageCache = ByteBoundedImageCache<Bitmap>(16 * 1024 * 1024) { it.allocationByteCount }
