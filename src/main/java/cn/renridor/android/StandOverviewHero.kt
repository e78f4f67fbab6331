/*
 * Builds the stand home card from a raw state JSON plus values the caller owns. The card only
 * reads its parameters and reports taps through onRename and onToggle. Which switch value is
 * shown, whether it can change, and the restore status are all decided outside. From the state it
 * derives three things: the title and description through presentStandHome, the status line
 * through standConnectionStatus, and through DeviceProtocol.isBasicStand whether the reward row
 * appears at all.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * The stand's overview card: name with rename, connection and status (presentStandHome), the
 * product image and, except on a basic stand, the auto reward switch. Without a loaded revision
 * (canToggle false) the switch shows what the device list last saw reported, else a dash; a restore
 * in progress and its error are named below it.
 */
@Composable
internal fun StandOverviewHero(
    state: JSONObject,
    name: String,
    rewardEnabled: Boolean,
    toggleEnabled: Boolean,
    message: String,
    canToggle: Boolean,
    restoring: Boolean,
    restoreError: String?,
    onRename: () -> Unit,
    onToggle: (Boolean) -> Unit,
    reportedEnabled: Boolean? = null,
) {
    // Computed once per recomposition and read twice below; its warning flag picks the title
    // color.
    val presentation = presentStandHome(state)
    Column(
        Modifier.fillMaxWidth().background(Color(0xFFFFF6CE), RoundedCornerShape(24.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank name falls back to a generic stand label. Weight with fill false
                    // lets a short name stay narrow so the rename icon follows it directly, while
                    // a long name wraps to at most two lines.
                    Text(name.ifBlank { "智能站架" }, Modifier.weight(1f, false), color = standText, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                    // Rename is disabled while the state carries a true _cached flag; optBoolean
                    // gives false for a missing key, so a state without it allows renaming.
                    IconButton(onRename, enabled = !state.optBoolean("_cached")) {
                        Icon(painterResource(R.drawable.ic_device_rename), "重命名", Modifier.size(20.dp))
                    }
                }
                Text(standConnectionStatus(state), color = standGreen, fontSize = 14.sp)
                Text(presentation.title, color = if (presentation.warning) Color(0xFF984B32) else standText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(presentation.description, color = standMuted, fontSize = 12.sp)
            }
            DeviceImage(R.drawable.stand_ui_hero, size = 112, modifier = Modifier.size(112.dp))
        }
        if (!DeviceProtocol.isBasicStand(state)) {
            StandSettingRow("自动奖励", "鹦鹉站上站杆后按设置自动出粮") {
                // Branch order matters: a loaded revision always wins over the reported value. A
                // reported value is shown with the switch disabled, so onToggle cannot fire from
                // that branch.
                when {
                    canToggle -> StandSwitch(rewardEnabled, onToggle, enabled = toggleEnabled)
                    reportedEnabled != null -> StandSwitch(reportedEnabled, onToggle, enabled = false)
                    else -> Text("—", color = standMuted)
                }
            }
        }
        // These three lines are independent, so the restoring note, an error and a message can all
        // show at once.
        if (restoring) Text("正在恢复自动奖励…", color = standMuted, fontSize = 12.sp)
        restoreError?.let { Text(it, color = Color(0xFF984B32), fontSize = 12.sp) }
        if (message.isNotBlank()) Text(message, color = standMuted, fontSize = 12.sp)
    }
}
