/*
 * Picks the label text for the experience-feedback button from the task JSON's status field.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ExperienceFeedbackLabel(private val task: JSONObject) {
  @Composable
  fun invoke(button: RowScope) {
    Text(
      text = if (task.optString("status") == "rejected") "重新提交审核" else "提交体验反馈",
    )
  }
}
