/*
 * Shows the start label when feedingKey is null, and the retry-at-original-amount label for any
 * other value.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DeviceDetailFeedingButtonLabel(feedingKey: String?) {
    Text(if (feedingKey == null) "开始喂食" else "按原份量重试")
}
