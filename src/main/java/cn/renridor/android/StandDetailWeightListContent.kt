/*
 * Lists the weight records held in weights, one Text per entry in list order, or a muted
 * placeholder when the list is empty.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.StandDetailWeightListContent(
  weights: MutableState<List<String>>,
) {
  if (weights.value.isEmpty()) {
    Text(text = "暂无本机称重记录", color = standMuted)
  } else {
    weights.value.forEach { weight ->
      Text(text = weight)
    }
  }
}
