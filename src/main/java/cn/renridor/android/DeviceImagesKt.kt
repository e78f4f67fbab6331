/*
 * Shows a device bitmap in Compose, loading it through DeviceImages with a power-of-two sample
 * size so decoded images stay near the displayed size.
 */
@file:JvmName("DeviceImagesKt")

package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

internal fun deviceImageSampleSize(width: Int, height: Int, target: Int): Int {
    // Non-positive inputs throw. For example, 1000x600 with target 200 halves twice: 1000/4=250
    // stays at least 200, while 1000/8=125 stops the loop, so the result is 4.
    require(width > 0 && height > 0 && target > 0); var sample = 1
    while (maxOf(width, height) / (sample * 2) >= target) sample *= 2
    return sample
}

@Composable internal fun DeviceImage(resource: Int? = null, iconType: String? = null, size: Int, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Fit, contentDescription: String? = null) {
    val context = LocalContext.current.applicationContext
    val target = with(LocalDensity.current) { size.dp.roundToPx() }.coerceAtLeast(1)
    // The pixel target is part of the key, so each size is cached separately.
    val key = "${resource ?: iconType}:$target"
    // The initial cache read lets cached images show on the first frame. The producer restarts
    // when the key or context changes.
    val bitmap by produceState(initialValue = DeviceImages.cache.get(key), key, context) {
        value = DeviceImages.cache.get(key)
        if (value == null) value = DeviceImages.load(context, key, resource, iconType, target)
    }
    // An empty Box keeps the modifier's layout while loading or after a failed load.
    bitmap?.let { Image(bitmap = it.asImageBitmap(), contentDescription = contentDescription, modifier = modifier, contentScale = scale) } ?: Box(modifier)
}
