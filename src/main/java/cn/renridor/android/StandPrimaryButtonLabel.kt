/*
 * Picks the stand save button text from shared state: the saved flag wins, then a pending unsent
 * record, otherwise the plain save prompt.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * 保存按钮文案在“可保存、已保存、待传记录”三种状态间明确切换。
 */
@Composable
internal fun RowScope.StandPrimaryButtonLabel(
    saved: MutableState<Boolean>,
    measurement: MutableState<JSONObject?>
) {
    Text(
        when {
            isStandSaved(saved) -> "已加入健康档案"
            standMeasurement(measurement) != null -> "重试保存同一条体重"
            else -> "保存本次体重"
        }
    )
}
