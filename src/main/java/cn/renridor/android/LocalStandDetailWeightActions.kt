/*
 * The entry is written first, and the list and message on screen change only if that write
 * commits, so what is shown always matches what is stored.
 */
package cn.renridor.android

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Saves a savable local reading to the phone's weighing records of this stand (records, under historyKey; the
 * newest first, 20 kept), shown on the local "weight" page.
 */
@Composable
internal fun ColumnScope.LocalStandDetailWeightActions(
    packet: MutableState<ByteArray?>,
    channel: MutableIntState,
    bluetooth: AndroidDeviceBluetooth,
    hardware: String,
    weighConfirmed: MutableState<Boolean>,
    samples: MutableState<List<Double>>,
    weights: MutableState<List<String>>,
    api: RenriDorApiClient,
    user: AppUser,
    terminal: Int,
    historyKey: String,
    records: SharedPreferences,
    savable: Boolean,
    grams: Double?,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
) {
    StandPrimaryButton(
        {
            // The format is month-day and hour:minute, two spaces, the grams to one decimal and
            // the channel; 82 grams on channel 1 gives "… 82.0 g（站杆）". Locale.ROOT keeps a dot as
            // the decimal point.
            val entry = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd HH:mm")) + "  " +
                String.format(Locale.ROOT, "%.1f g", grams) + if (channel.intValue == 1) "（站杆）" else "（托盘）"
            // With 20 entries stored, the new one goes first and the oldest is dropped.
            val next = (listOf(entry) + weights.value).take(20)
            // commit writes synchronously and returns whether it worked; on failure nothing on
            // screen changes.
            if (records.edit().putString(historyKey, next.joinToString("\n")).commit()) {
                weights.value = next
                message.value = "已保存到本机称重记录"
            }
        },
        enabled = savable && grams != null && historyKey.isNotBlank() && !busy.value,
    ) { Text("保存到本机记录") }
}
