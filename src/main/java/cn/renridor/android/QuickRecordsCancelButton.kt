/*
 * Text button that closes the completion prompt by setting the shared selected record to null. It
 * is disabled while the shared completing flag is true.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun QuickRecordsCancelButton(
    isCompleting: MutableState<Boolean>,
    completingRecord: MutableState<RecentRecordSummary?>,
) {
    TextButton(
        enabled = !isCompleting.value,
        onClick = { completingRecord.value = null },
    ) {
        Text("取消", color = PkTheme.mutedText)
    }
}
