/*
 * Emits one Text holding the fixed cancel wording.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** DeviceWifiPicker's label. */
@Composable
internal fun dismissLabel() {
    Text("取消")
}
