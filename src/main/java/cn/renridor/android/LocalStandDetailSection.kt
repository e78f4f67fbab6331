/*
 * Renders the portion picker and feed command for a locally linked stand, and a recovery step when
 * an earlier feed result is unconfirmed. Per-cycle bounds are 1–2 pieces when dualReady, otherwise
 * minPieces..maxPieces. The start button only opens a StandConfirmation. Its perform lambda builds
 * the command body and passes it to sendLocalStandCommand. The button's enabled state and the
 * perform path both depend on safeFeedOperation over the current packet and pendingFeed.
 */
package cn.renridor.android

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.LocalStandDetailSection(
    dualReady: Boolean,
    minPieces: Int,
    maxPieces: Int,
    portions: MutableIntState,
    buffer: ByteBuffer?,
    packet: MutableState<ByteArray?>,
    pendingFeed: MutableState<Boolean>,
    exactLocalLink: Boolean,
    weighConfirmed: MutableState<Boolean>,
    flight: SharedPreferences,
    hardware: String,
    samples: MutableState<List<Double>>,
    scope: CoroutineScope,
    bluetooth: AndroidDeviceBluetooth,
    available: Boolean,
    reward: Boolean,
    feedingActive: Boolean,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    plan: MutableIntState,
    confirmation: MutableState<StandConfirmation?>) {
    Text("本次喂食份量", color = standText, fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
    // Bounds passed here match the low/high multipliers used in the click handler below, so the
    // picker and the confirmation summary stay consistent.
    StandFeedingPortion(
        cycles = portions.intValue,
        enabled = !busy.value,
        minimumPieces = if (dualReady) 1 else minPieces,
        maximumPieces = if (dualReady) 2 else maxPieces,
        onChange = { portions.intValue = it }
    )
    Text("实际颗数可能因食物形状而有差异。", color = standMuted, fontSize = 12.sp)
    // The handler does nothing without a buffer. getInt(8) is an absolute read and leaves the
    // buffer position unchanged. Example: dualReady with 3 cycles gives low 3 and high 6; the
    // difference is 3, so the summary uses the estimate label. minPieces 2, maxPieces 8 and 3
    // cycles give 6..24; the difference is 18 > 5, so it uses the range label.
    StandPrimaryButton(onClick = {
        val source = buffer ?: return@StandPrimaryButton
        val intervalMs = source.getInt(8)
        val frequency = portions.intValue
        val low = (if (dualReady) 1 else minPieces) * frequency;
        val high = (if (dualReady) 2 else maxPieces) * frequency;
        val estimate = feedingPortionLabel(low, high).substringAfter(" ")
        confirmation.value = StandConfirmation(
            title = "确认本次喂食",
            button = "开始喂食",
            message = "请确认食仓有粮，出料口通畅。",
            summary = listOf((if (high - low > 5) "参考范围" else "预计出粮") to estimate, "出料方式" to feedingOutletPlan(frequency, dualReady)),
            perform = {
                val protocol = LocalStandActivityContract.safeFeedOperation(packet.value, pendingFeed.value) ?: return@StandConfirmation
                // Command body: buffer word, portion count, dual-outlet flag, then the current Unix time in seconds
                val body = localStandWord(intervalMs) + byteArrayOf(frequency.toByte(), (if (dualReady) 1 else 0).toByte()) + localStandWord((System.currentTimeMillis() / 1000).toInt())
                sendLocalStandCommand(exactLocalLink, flight, hardware, scope, packet, busy, weighConfirmed, pendingFeed, message, samples, bluetooth, plan, protocol, body)
            })
    }, enabled = available && !busy.value && LocalStandActivityContract.safeFeedOperation(packet.value, pendingFeed.value) != null) { Text("开始喂食") }
    if (reward && !LocalStandActivityContract.supports(packet.value)) Text("此固件需先手动暂停自动奖励，更新后可在喂食时自动暂停。", color = standMuted)
    // Keeps the confirm lambda, created at click time, reading the current availability and
    // feeding state when it finally runs.
    val latestAvailable = rememberUpdatedState(available)
    val latestFeedingActive = rememberUpdatedState(feedingActive)
    if (pendingFeed.value) {
        Text("上次喂食结果尚未确认，请现场检查后再操作。", color = standMuted)
        TextButton(onClick = {
            confirmation.value = StandConfirmation(
                title = "确认已现场检查",
                button = "已检查",
                message = "确认站架已停止动作，并检查实际出粮；不会重复上次喂食。",
                perform = {
                    if (latestAvailable.value && !latestFeedingActive.value && flight.edit().remove(hardware).commit()) {
                        pendingFeed.value = false
                        message.value = ""
                    }
                })
        }, enabled = available && !busy.value && !feedingActive) { Text("确认现场结果", color = standText) }
    }
}
