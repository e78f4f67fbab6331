package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

/**
 * Starts weighing on the stand over Bluetooth (command 0x02, with 0x80 for the tray; a basic stand weighs on its
 * perch only) and waits until its readings confirm it. A failure while the page shows ends the weighing, shows its
 * message and calls onUnavailable.
 */
internal suspend fun startLocalWeighing(
    ble: AndroidDeviceBluetooth,
    onUnavailable: () -> Unit,
    pageActive: MutableState<Boolean>,
    starting: MutableState<Boolean>,
    basic: MutableState<Boolean>,
    message: MutableState<String>,
    mode: String,
) {
    val place = if (basic.value) "perch" else mode
    starting.value = true
    try {
        val previous = ble.reading?.sequence
        ble.command(if (place == "tray") 0x82 else 0x02)
        awaitLocalStandWeighing(previous, place, { ble.reading })
        setStandMessage(message, "")
    } catch (cause: Exception) {
        if (cause is CancellationException) throw cause
        if (isPageActive(pageActive)) {
            ble.finishWeighing()
            setStandMessage(message, cause.message.orEmpty())
            onUnavailable()
        }
    } finally {
        starting.value = false
    }
}
