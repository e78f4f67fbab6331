/*
 * Runs the trim as a two-stage page: before started turns true, only the connect button shows;
 * after that come the slot and step pickers, the nudge, save and restore buttons, and finish. All
 * device work goes through the local run helper, which lets one task run at a time via working and
 * turns failures into message. Every control is disabled while a task runs. The standServoTrim
 * helpers receive the shared state holders and update them in place. Once started, positions and
 * saved are read by slot index 0 to 2.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The outlet position trim over Bluetooth: connect (pausing the auto reward unless the stand pauses
 * itself), pick a position, nudge it in steps and watch the outlet move, then save, restore the
 * original positions or finish. The page holds the stand's link alone while it is open.
 */
@Composable
internal fun StandServoTrim(api: RenriDorApiClient, user: AppUser, id: Int, hardware: String, basic: Boolean, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = LocalStandBluetoothSession.current
    // Keyed by user and stand id, so a change to either builds a new client in trim mode. That key
    // change also restarts the DisposableEffect below, which closes the old client.
    val ble = remember(user.id, id) {
        AndroidDeviceBluetooth(context, api, user.id, id, "smart_stand", scope, hardware).also { it.trimMode = true }
    }
    // Handed to the connect, save and restore helpers; it has three entries, one for each slot in
    // the slot picker.
    val keys = listOf("trimFill", "trimDispense", "trimRest")
    val path = "terminals/$id/stand"
    val message = remember { mutableStateOf("") }
    // Cleared on dispose, before the client is closed, and passed to the connect, nudge, save,
    // restore and finish helpers.
    val active = remember { mutableStateOf(true) }
    val revision = remember { mutableIntStateOf(0) }
    val original = remember { mutableStateOf(emptyList<Int>()) }
    val positions = remember { mutableStateOf(emptyList<Int>()) }
    val saved = remember { mutableStateOf(emptyList<Int>()) }
    val base = remember { mutableStateOf(emptyList<Int>()) }
    val started = remember { mutableStateOf(false) }
    val selected = remember { mutableIntStateOf(0) }
    // Step is in tenths of a degree: 5, 10 and 20 are labelled 0.5°, 1° and 2°. Positions use the
    // same unit, so a stored 905 shows as 90.5°.
    val step = remember { mutableIntStateOf(5) }
    val starting = remember { mutableStateOf(false) }
    val working = remember { mutableStateOf(false) }
    // Holds the session exclusively under the servo-trim tag for as long as this client lives.
    // Dispose releases the session only after closing the client.
    DisposableEffect(ble) {
        session?.setExclusive("servo-trim", true)
        onDispose {
            active.value = false
            ble.close()
            session?.setExclusive("servo-trim", false)
        }
    }
    // A second tap while a task runs is dropped, not queued. Because working is set before the
    // launch, the buttons bound to !working.value turn off on the next frame.
    fun run(task: suspend () -> Unit) {
        if (working.value) return
        working.value = true
        scope.launch {
            try {
                task()
            } catch (error: Exception) {
                // Cancellation, such as the scope ending when the page leaves composition, is
                // rethrown so it never appears as an error message.
                if (error is CancellationException) throw error
                // A null or blank error message falls back to a generic retry text.
                message.value = error.message?.takeIf { it.isNotBlank() } ?: "操作未完成，请重试"
            } finally {
                working.value = false
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        StandVisualBanner("出料位置微调", "出料孔没对齐？靠近站架，用蓝牙轻松调整", R.drawable.stand_ui_feeding, Color(0xFFFFF0DA))
        if (!started.value) {
            Text("请靠近站架并开启蓝牙。调整期间站架暂停自动奖励。", color = standMuted, fontSize = 13.sp)
            StandPrimaryButton(onClick = {
                starting.value = true
                run {
                    try {
                        standServoTrimConnect(
                            hardware, ble, api, path, user, id, keys, basic, message, active, revision, original,
                            positions, saved, base, started,
                        )
                    } finally {
                        // Clears the connecting label whether the connection succeeds, fails or is
                        // cancelled; the failure itself still reaches run's handler.
                        starting.value = false
                    }
                }
            }, enabled = !working.value) { StandServoTrimButtonLabel(starting) }
        } else {
            // selected is updated before the helper runs, so the move targets the newly chosen
            // slot.
            StandSegments(listOf(0 to "接料位", 1 to "出料位", 2 to "复位"), selected.intValue, enabled = !working.value) {
                selected.intValue = it
                run { standServoTrimTrimSelected(ble, selected, positions) }
            }
            val slot = selected.intValue
            // Once started, positions and saved must hold an entry for each of the three slots.
            // Dividing by 10.0 turns tenths into degrees.
            StandDataRow("当前位置", "%.1f°".format(positions.value[slot] / 10.0))
            StandDataRow("已保存位置", "%.1f°".format(saved.value[slot] / 10.0))
            StandSegments(listOf(5 to "0.5°", 10 to "1°", 20 to "2°"), step.intValue, enabled = !working.value, compact = true) { step.intValue = it }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StandSecondaryButton({ run { standServoTrimNudge(-1, ble, positions, selected, step, base, active, message) } }, Modifier.weight(1f), !working.value) { Text("− 后退") }
                StandSecondaryButton({ run { standServoTrimNudge(1, ble, positions, selected, step, base, active, message) } }, Modifier.weight(1f), !working.value) { Text("前进 +") }
            }
            // Enabled only when the live positions differ from the saved ones, compared element by
            // element.
            StandPrimaryButton(onClick = {
                run {
                    // The helper depends on whether saved still equals original, which holds
                    // before any save in this session or after a restore; otherwise the save-again
                    // helper runs.
                    if (saved.value == original.value) {
                        standServoTrimSave(ble, keys, user, id, basic, api, path, base, active, revision, positions, saved, message)
                    } else {
                        standServoTrimSaveAgain(ble, keys, user, id, basic, api, path, base, active, revision, positions, saved, message)
                    }
                }
            }, enabled = !working.value && positions.value != saved.value) { Text("保存位置") }
            // Offered only while saved differs from original.
            StandSecondaryButton(onClick = {
                run { standServoTrimPersistStep(ble, keys, user, id, basic, api, path, base, active, revision, positions, saved, message, original) }
            }, enabled = !working.value && saved.value != original.value) { Text("恢复原位置") }
            // Finish goes through run like the other actions. If onDone removes this page, the
            // dispose above closes the client and releases the session.
            TextButton({ run { standServoTrimFinish(ble, onDone, active) } }, enabled = !working.value) { Text("完成") }
        }
        if (message.value.isNotBlank()) Text(message.value, color = standMuted, fontSize = 13.sp)
    }
}
