/*
 * Draws one device card in a lazy list from the JSONObject at the given index.
 * presentDeviceConnection turns the device into a status label, a warning flag and a runtime line,
 * and those drive the colours and texts. Tapping the card calls onManage, and the overflow menu's
 * items come from DeviceMenuContent, which receives onDelete. While "deletionPending" is set, the
 * menu is hidden and a message with a refresh button appears after the card. A re-provision button
 * is added there only when "networkRecovery" is also set.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.json.JSONObject

/**
 * One instance holds the list and the callbacks shared by every row, and invoke renders a single
 * row, so index must be within the bounds of items.
 */
class DeviceTypeItemContent(
    private val items: List<JSONObject>,
    private val busy: Boolean,
    private val onManage: (JSONObject) -> Unit,
    private val type: String,
    private val label: String,
    private val onDelete: (JSONObject) -> Unit,
    private val onRefresh: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val device = items[index]
        val presentation = presentDeviceConnection(device)
        val id = device.optInt("id")
        // The menu state is remembered per id, so a different device in this slot starts with the
        // menu closed. optInt yields 0 when "id" is missing, so devices without ids share that
        // key.
        val menuExpanded = remember(id) { mutableStateOf(false) }
        // Either flag counts as revoked, which disables card taps and hides the chevron.
        val revoked = device.optBoolean("revoked") || device.optBoolean("deletionPending")
        val canManage = !busy && !revoked
        // "smart_stand" and "smart_scale" get their own images, and every other type falls back to
        // the companion image.
        val photo = if (type == "smart_stand") R.drawable.stand_ui_hero else if (type == "smart_scale") R.drawable.scale_product_transparent else R.drawable.companion_product_transparent
        // The warning colour wins over the label: a warning with label "在线" is still drawn
        // amber-toned. Only "在线" and "本机设备" get the green tone, and any other label gets grey.
        val statusColor = Color(if (presentation.warning) 0xFFB45309 else if (presentation.label == "在线" || presentation.label == "本机设备") 0xFF1CAA69 else 0xFF7C8981)
        // optString gives an empty string for a missing name, and ifBlank then substitutes label.
        val deviceName = device.optString("name").ifBlank { label }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(24.dp))
                .border(0.5.dp, Color(0xFFE4EEE8), RoundedCornerShape(24.dp))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 164.dp)
                    .clickable(enabled = canManage) { onManage(device) }
            ) {
                DeviceImage(
                    photo,
                    size = 124,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 28.dp)
                        .width(116.dp)
                        .height(124.dp)
                )
                // The 148dp end padding keeps text clear of the image, which takes 116dp width
                // plus 28dp end padding, or 144dp.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 24.dp, end = 148.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(deviceName, maxLines = 2, fontSize = 21.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp, color = standText)
                    Spacer(Modifier.height(2.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(modifier = Modifier.size(9.dp).background(statusColor, CircleShape))
                        Text(presentation.label, color = statusColor, fontSize = 16.sp)
                    }
                    // For the "离线" label, the runtime line is replaced with a fixed prompt.
                    Text(
                        if (presentation.label == "离线") "连接网络后查看设备" else presentation.runtime,
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                        color = standMuted
                    )
                }
                // The chevron shares the CenterEnd anchor with the image but sits 10dp from the
                // edge.
                if (!revoked) Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, tint = standMuted, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 10.dp).size(24.dp))
            }
            // While deletion is pending there is no menu at all. Otherwise the button opens it
            // unless busy is set.
            if (!device.optBoolean("deletionPending")) Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 8.dp)) {
                IconButton(onClick = { menuExpanded.value = true }, enabled = !busy) { DeviceMoreIcon(device = device) }
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = { menuExpanded.value = false }
                ) { with(DeviceMenuContent(menuExpanded, onDelete, device, busy)) { Content() } }
            }
        }
        // These texts and buttons are emitted after the card, at the same level as the card
        // itself.
        if (device.optBoolean("deletionPending")) {
            Text(device.optString("message"), fontSize = 14.sp, color = standMuted)
            Row {
                TextButton(onClick = onRefresh, enabled = !busy) { Text("刷新") }
                // Re-provisioning reuses onManage with the same device object, so the manage
                // handler must cope with this case too.
                if (device.optBoolean("networkRecovery")) Button(onClick = { onManage(device) }, enabled = !busy) { Text("重新配网") }
            }
        }
    }
}
