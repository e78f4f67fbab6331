/*
 * Shows one secondary button that asks the stand for a manual feed by passing command 6 with an
 * empty payload to sendLocalStandCommand. Every state holder and handle is forwarded unchanged, so
 * the send shares busy, message, packet and the weighing flags with the rest of the detail screen.
 */
package cn.renridor.android

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.StandDetailManualFeedContent(
  exactLocalLink: Boolean,
  packet: MutableState<ByteArray?>,
  weighConfirmed: MutableState<Boolean>,
  pendingFeed: MutableState<Boolean>,
  flight: SharedPreferences,
  hardware: String,
  samples: MutableState<List<Double>>,
  scope: CoroutineScope,
  bluetooth: AndroidDeviceBluetooth,
  busy: MutableState<Boolean>,
  message: MutableState<String>,
  plan: MutableIntState,
) {
  // This button checks only busy, not whether a local link is available, and it sends at once with
  // no confirmation step.
  StandSecondaryButton(
    onClick = {
      // Command 6 triggers a manual feed and carries no payload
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
        command = 6,
        payload = ByteArray(0),
      )
    },
    enabled = !busy.value,
    content = { Text(text = "手动喂食") },
  )
}
