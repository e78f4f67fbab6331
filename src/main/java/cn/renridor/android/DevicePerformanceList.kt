/*
 * Connects DeviceListContent to preview state holders. A tab change writes type, and a refresh
 * increments a counter shown in the empty content. Opening a device stores its id in detail, and
 * the error flag decides whether the error text appears. Favorites are empty and paging is off.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

@Composable
private fun ColumnScope.DevicePerformanceList(
    devices: List<JSONObject>,
    type: MutableState<String>,
    positions: Map<String, LazyListState>,
    refreshed: MutableIntState,
    detail: MutableState<Int?>,
    error: MutableState<Boolean>,
) {
    DeviceListContent(
        devices = devices,
        favorites = emptyList(),
        type = type.value,
        hasMore = false,
        onTabChange = { type.value = it },
        onRefresh = { refreshed.intValue++ },
        onFavoriteReturn = {},
        onOpenDetail = { detail.value = it.getInt("id") },
        onToggleFavorite = {},
        scrollPositions = positions,
        emptyContent = { Text("模拟数据 · 刷新 ${refreshed.intValue} 次") },
        errorContent = { if (error.value) Text("设备列表暂未更新") },
    )
}
