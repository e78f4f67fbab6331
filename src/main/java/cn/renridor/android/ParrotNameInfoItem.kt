/*
 * Shows the record's parrot name read-only, using "-" when it is null.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ParrotNameInfoItem(
  private val detail: RecordDetailPayload,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordInfoField("鹦鹉", detail.parrotName ?: "-")
  }
}
