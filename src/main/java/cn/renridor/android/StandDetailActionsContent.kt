/*
 * Renders one feeding-plan entry as a large title, a status line and a right-aligned pair of edit
 * and delete buttons. The plan's fields are read from the shared ByteBuffer at offsets relative to
 * row, and the edit button writes them straight into the caller's MutableState holders, so the
 * change shows wherever that state is observed. Delete does not send at once: it fills the
 * confirmation state, and the command goes out through sendLocalStandCommand with the same link,
 * storage and state objects the caller supplied.
 */
package cn.renridor.android

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import java.nio.ByteBuffer

@Composable
internal fun ColumnScope.StandDetailActionsContent(
  label: String,
  enabled: Boolean,
  slot: Int,
  buffer: ByteBuffer,
  row: Int,
  available: Boolean,
  exactLocalLink: Boolean,
  packet: MutableState<ByteArray?>,
  weighConfirmed: MutableState<Boolean>,
  pendingFeed: MutableState<Boolean>,
  flight: SharedPreferences,
  hardware: String,
  samples: MutableState<List<Double>>,
  scope: CoroutineScope,
  bluetooth: AndroidDeviceBluetooth,
  plan: MutableIntState,
  planTime: MutableState<String>,
  planDays: MutableIntState,
  planCycles: MutableIntState,
  planEnabled: MutableState<Boolean>,
  planAutomatic: MutableState<Boolean>,
  busy: MutableState<Boolean>,
  message: MutableState<String>,
  confirmation: MutableState<StandConfirmation?>,
) {
  Text(
    text = label,
    fontSize = 28.sp,
    fontWeight = FontWeight.SemiBold,
  )
  // Chooses one of two status labels from enabled and shows it in the muted color.
  val statusText = if (enabled) "已启用" else "已暂停"
  Text(text = statusText, color = standMuted)
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.End,
    verticalAlignment = Alignment.Top,
  ) {
    // Loads this plan into the edit state: the slot index, the label as the time, days from row+2,
    // cycles from row+3 and the flags from row+4. Byte is signed, so a stored 0x05 gives 5 but
    // anything above 127 comes out negative.
    TextButton(
      onClick = {
        plan.intValue = slot
        planTime.value = label
        planDays.intValue = buffer.get(row + 2).toInt()
        planCycles.intValue = buffer.get(row + 3).toInt()
        planEnabled.value = enabled
        // Bit 2 of the flags byte marks an automatic plan
        planAutomatic.value = (buffer.get(row + 4).toInt() and 4) != 0
      },
      enabled = available && !busy.value,
      content = { Text(text = "编辑") },
    )

    // The send is wrapped in perform inside a destructive StandConfirmation; the button only sets
    // that state. Both buttons stay disabled while busy is true or available is false.
    TextButton(
      onClick = {
        confirmation.value = StandConfirmation(
          title = "删除此计划？",
          button = "删除",
          message = "删除后，这条定时喂食计划将停止执行。",
          destructive = true,
          useSheet = false,
          perform = {
            // Command 7 deletes the plan stored in the given slot
            sendLocalStandCommand(
              exactLocalLink = exactLocalLink,
              flight = flight,
              hardware = hardware,
              scope = scope,
              packet = packet,
              busy = busy,
              weighConfirmed = weighConfirmed,
              pendingFeed = pendingFeed,
              message = message,
              samples = samples,
              bluetooth = bluetooth,
              plan = plan,
              command = 7,
              payload = byteArrayOf(slot.toByte()),
            )
          },
        )
      },
      enabled = available && !busy.value,
      content = { Text(text = "删除") },
    )

  }

}
