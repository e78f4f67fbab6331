/*
 * Button text: a short retry label on stand screens, a reload label elsewhere.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.RetryLabel(stand: Boolean) {
    Text(if (stand) "重试" else "重新加载")
}
