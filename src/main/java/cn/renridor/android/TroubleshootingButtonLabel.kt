/*
 * Provides the text of a row button that shows or hides troubleshooting steps, choosing the text
 * from the shared troubleshooting flag.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TroubleshootingButtonLabel(private val troubleshooting: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (troubleshooting.value) "收起" else "查看检查步骤")
    }
}
