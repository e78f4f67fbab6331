package cn.renridor.android

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends local command [command] with [payload] over the exact link to the stand, one at a time (busy); its answer
 * becomes the packet. A feeding (3, 6 or 11) is recorded in flight under the stand's hardware before it goes out and
 * cleared once answered, or when it surely did not run (LocalStandActivityContract.keepUnconfirmedFeed); otherwise
 * it stays pending until checked on site. A saved plan (4) closes the plan editor; a tare (2) drops the old samples.
 */
internal fun sendLocalStandCommand(
    exactLocalLink: Boolean,
    flight: SharedPreferences,
    hardware: String,
    scope: CoroutineScope,
    packet: MutableState<ByteArray?>,
    busy: MutableState<Boolean>,
    weighConfirmed: MutableState<Boolean>,
    pendingFeed: MutableState<Boolean>,
    message: MutableState<String>,
    samples: MutableState<List<Double>>,
    bluetooth: AndroidDeviceBluetooth,
    plan: MutableIntState,
    command: Int,
    payload: ByteArray,
) {
    if (!exactLocalLink || busy.value) return
    val feeding = command in setOf(3, 6, 11)
    busy.value = true
    message.value = ""
    if (feeding) pendingFeed.value = flight.edit().putLong(hardware, System.currentTimeMillis()).commit()
    scope.launch {
        try {
            val answer = bluetooth.localStandCommand(command, payload, { bluetooth.connected && bluetooth.discoveryHardware == hardware })
            packet.value = answer
            if (!LocalStandActivityContract.held(answer)) weighConfirmed.value = false
            if (command == 2) samples.value = emptyList()
            if (command == 4) plan.intValue = -1
            if (feeding) {
                pendingFeed.value = !flight.edit().remove(hardware).commit()
                message.value = "站架已开始喂食"
            }
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            if (feeding && !LocalStandActivityContract.keepUnconfirmedFeed(failure)) {
                pendingFeed.value = !flight.edit().remove(hardware).commit()
            }
            message.value = failure.message.orEmpty()
        } finally {
            busy.value = false
        }
    }
}
