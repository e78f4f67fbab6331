/*
 * Runs a polling loop that keeps a Bluetooth stand connected and turns its packets into weight
 * samples held in Compose state. Every 1.2 seconds, unless busy is set, it scans for the stand or
 * connects to it, then reads a packet. On stands that support it, and while the page is "ble", it
 * asks the stand to hold a weighing. A WeighLease decides when to release that hold, and
 * WeighPreparation keeps any rejection message. Read failures clear the packet and samples, and
 * leaving the loop closes Bluetooth and resets all the shared state.
 */
package cn.renridor.android

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal suspend fun CoroutineScope.localStandDetailWeighLoop(
    bluetooth: AndroidDeviceBluetooth,
    hardware: String,
    requestedWeighRetry: State<Int>,
    busy: MutableState<Boolean>,
    weighConfirmed: MutableState<Boolean>,
    currentPage: State<String>,
    weighMessage: MutableState<String>,
    samples: MutableState<List<Double>>,
    packet: MutableState<ByteArray?>,
    currentChannel: State<Int>,
    message: MutableState<String>,
    confirmation: MutableState<StandConfirmation?>,
) {
    val weighLease = LocalStandActivityContract.WeighLease()
    val weighPreparation = LocalStandActivityContract.WeighPreparation()
    // If the retry counter no longer matches this value, or the page is not "ble", preparation is
    // reset and its message cleared, so the next pass may try again.
    var activeRetryNonce = requestedWeighRetry.value
    var lastPrepareAt = 0L
    try {
        while (isActive) {
            if (!busy.value) {
                if (!bluetooth.connected && !bluetooth.connecting) {
                    if (bluetooth.scanning) {
                        // Only the first nearby device whose advertisement matches the hardware is
                        // connected. If none matches, the scan keeps running and the next tick
                        // looks again.
                        bluetooth.nearby.firstOrNull { candidate -> standBluetoothAdvertisementMatches(candidate.name, hardware) }?.let { candidate ->
                            bluetooth.connect(
                                device = candidate,
                            )
                        }
                    } else {
                        bluetooth.scan()
                    }
                }
                if (bluetooth.connected && bluetooth.discoveryHardware == hardware) {
                    try {
                        var bytes = bluetooth.readLocalStand()
                        val now = SystemClock.elapsedRealtime()
                        val held = weighConfirmed.value && LocalStandActivityContract.held(bytes)
                        if (currentPage.value != "ble" || requestedWeighRetry.value != activeRetryNonce) {
                            activeRetryNonce = requestedWeighRetry.value
                            weighPreparation.reset()
                            weighMessage.value = ""
                        }
                        if (LocalStandActivityContract.supports(bytes)) {
                            // This stops the hold command from being sent again within 10 seconds
                            // while already held. For example, if it was prepared at t=0 and is
                            // held at t=4_800, it is skipped. At t=10_800 it is sent again.
                            if (currentPage.value == "ble" && weighPreparation.retryable && !(held && now - lastPrepareAt < 10_000)) {
                                // Samples are cleared only when not held, so readings from before
                                // a new hold are not mixed in.
                                if (!held) samples.value = emptyList()
                                try {
                                    // The reply replaces bytes, so the checks below see the packet
                                    // from after the command.
                                    bytes = bluetooth.localStandCommand(
                                        messageType = 10,
                                        payload = ByteArray(1) { 1 },
                                        active = { currentPage.value == "ble" },
                                        lease = weighLease::attemptingStart,
                                    )
                                    lastPrepareAt = now
                                    weighPreparation.reset()
                                } catch (rejected: LocalStandRejected) {
                                    // A rejection is stored, and its message is shown through
                                    // weighMessage below.
                                    weighPreparation.reject(rejected.status, rejected.message.orEmpty())
                                }
                                weighMessage.value = weighPreparation.message
                            }
                            // Release a held weighing once the lease says it should end.
                            if (weighLease.shouldEnd(currentPage.value)) {
                                if (LocalStandActivityContract.held(bytes)) {
                                    bytes = bluetooth.localStandCommand(
                                        messageType = 10,
                                        payload = byteArrayOf(0),
                                        active = { weighLease.shouldEnd(currentPage.value) },
                                    )
                                }
                                weighLease.confirmedEnd()
                            }
                        }
                        // This is true only on the "ble" page, with no preparation message, and
                        // with the packet reporting held.
                        weighConfirmed.value = currentPage.value == "ble" && weighPreparation.message.isEmpty() && LocalStandActivityContract.held(bytes)
                        packet.value = bytes
                        // Reads a signed little-endian 16-bit value at offset 12 + 2 × channel, so
                        // channel 1 reads bytes 14 and 15.
                        val weight = ByteBuffer.wrap(bytes)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .getShort(12 + currentChannel.value * 2)
                        // A sample is kept only when (byte1 & 0x05) == 0x01, the raw value is not
                        // Short.MIN_VALUE, and, on supporting stands, the weighing is confirmed.
                        // Raw 1234 becomes 123.4, and only the last three are kept: [1,2,3] plus 4
                        // gives [2,3,4].
                        samples.value = if ((bytes[1].toInt() and 0x05) != 0x01 || weight == Short.MIN_VALUE || LocalStandActivityContract.supports(bytes) && !weighConfirmed.value) emptyList() else (samples.value + weight / 10.0).takeLast(3)
                    } catch (failure: CancellationException) {
                        // Cancellation is rethrown so the loop stops instead of reporting it as a
                        // read failure.
                        throw failure
                    } catch (failure: Exception) {
                        packet.value = null
                        weighConfirmed.value = false
                        samples.value = emptyList()
                        message.value = failure.message.orEmpty()
                    }
                } else {
                    // When not connected to this hardware, stale readings are cleared on every
                    // tick.
                    packet.value = null
                    weighConfirmed.value = false
                    samples.value = emptyList()
                }
            }
            delay(1_200)
        }
    } finally {
        // Runs on cancellation or any escaping error, so the connection is closed and the UI state
        // reset.
        bluetooth.close()
        weighConfirmed.value = false
        packet.value = null
        samples.value = emptyList()
        confirmation.value = null
    }
}
