/*
 * Shows the load-more label, switching to a loading message while the history request flag is set.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.DeviceDetailLoadMoreText(historyBusy: MutableState<Boolean>) {
    Text(if (historyBusy.value) "正在加载…" else "加载更多")
}
