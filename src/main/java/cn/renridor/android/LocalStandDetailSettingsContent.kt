/*
 * Renders the local stand settings: an automatic-reward switch, then one preset segment row for
 * each entry of the specification's simpleSettings. Each control reads its current value from the
 * shared packet state. A change sends a one-byte command through sendLocalStandCommand, which
 * receives the packet, busy, message and related states. Controls take input only while the stand
 * is available and no command is busy.
 */
package cn.renridor.android

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class LocalStandDetailSettingsContent(
    private val specification: JSONObject,
    private val available: Boolean,
    private val exactLocalLink: Boolean,
    private val packet: MutableState<ByteArray?>,
    private val weighConfirmed: MutableState<Boolean>,
    private val pendingFeed: MutableState<Boolean>,
    private val flight: SharedPreferences,
    private val hardware: String,
    private val samples: MutableState<List<Double>>,
    private val scope: CoroutineScope,
    private val bluetooth: AndroidDeviceBluetooth,
    private val reward: Boolean,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val plan: MutableIntState,
) {
@Composable
    operator fun invoke(
        standSubpageSection: ColumnScope,
    ) {
StandSettingRow("自动奖励", "按需开启或暂停自动奖励") {
                val state = packet.localStandDetailPacket()
                // When the packet yields no state, a muted dash is shown instead of the switch.
                if (state != null) {
                    StandSwitch(reward, {
                        // Command key 1 carries one byte: 1 turns reward on, 0 turns it off.
                        sendLocalStandCommand(exactLocalLink, flight, hardware, scope, packet, busy, weighConfirmed, pendingFeed, message, samples, bluetooth, plan, 1, byteArrayOf(if (it) 1 else 0))
                    }, enabled = available && !busy.localStandDetailBusy())
                } else Text("—", color = standMuted)
            }
            // A setting whose id is "mode" uses command key 8; every other setting uses key 9.
            objects(specification, "simpleSettings").forEach { setting ->
                val key = if (setting.optString("id") == "mode") 8 else 9
                val values = objects(setting, "options")
                // A null preset leaves the selected values empty and disables the segments.
                val preset = LocalStandActivityContract.preset(packet.localStandDetailPacket(), key)
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFE8EEEB))
                // Presets are 1-based positions in the option list
                StandPresetSegments(
                    setting,
                    preset?.let { values.getOrNull(it - 1)?.optJSONObject("values") } ?: JSONObject(),
                    available && !busy.localStandDetailBusy() && preset != null,
                ) { option ->
                    val position = values.indexOfFirst { it.optString("id") == option.optString("id") } + 1
                    // An unknown option id gives position 0 and is skipped, and reselecting the
                    // current preset sends nothing. For example, picking the third option while
                    // the preset is 1 sends the key with byte 3.
                    if (position > 0 && position != preset) {
                        sendLocalStandCommand(exactLocalLink, flight, hardware, scope, packet, busy, weighConfirmed, pendingFeed, message, samples, bluetooth, plan, key, byteArrayOf(position.toByte()))
                    }
                }
            }
            // An available stand whose packet gives no key-8 preset gets a hint to update firmware
            // before adjusting sensitivity and reward interval over Bluetooth.
            if (available && LocalStandActivityContract.preset(packet.localStandDetailPacket(), 8) == null) {
                Text("更新固件后可在蓝牙下调整灵敏度和奖励间隔。", color = standMuted)
            }
    }
}
