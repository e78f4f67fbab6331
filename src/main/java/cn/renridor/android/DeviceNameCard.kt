/*
 * Shows a device's header from its JSON: the name with a rename button, the type label, a tagline,
 * the product image and the last connection time. Tapping rename only seeds renameDraft with the
 * current name and sets renameOpen; the editing itself happens wherever those holders are read.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun ColumnScope.DeviceNameCard(
    device: JSONObject,
    deviceName: MutableState<String>,
    renameDraft: MutableState<String>,
    renameOpen: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f, false) caps the name at the space left without stretching it, so the rename
        // icon sits right after a short name.
        Text(deviceName.value, Modifier.weight(1f, false), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
        val onRenameClick = remember(deviceName) {
            {
                renameDraft.value = deviceName.value
                renameOpen.value = true
            }
        }
        IconButton(onRenameClick, enabled = !busy.value) {
            Icon(painterResource(R.drawable.ic_device_rename), "重命名")
        }
    }
    // optString gives an empty string for a missing terminalType, and a type absent from
    // DeviceProtocol.types leaves the label blank.
    Text(DeviceProtocol.types[device.optString("terminalType")] ?: "", color = standMuted, fontSize = 12.sp)
    Text(
        if (device.optString("terminalType") == "smart_scale") "记录每一次成长" else "陪伴每一天",
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
    )
    DeviceProductImage(device.optString("terminalType"))
    StandDataRow("最近连接", device.optString("lastSeenAt", "暂无连接记录"))
}
