/*
 * Picks one of two weighing paths. If the session can hand over a client ready for weighing, the
 * local flow here runs. Otherwise, or once onUnavailable flips network, the page stops
 * preconnection and defers entirely to StandNetworkScale. The local flow starts weighing once per
 * client and loads the parrot list from the auto-weight endpoint. On every recomposition it
 * derives the status and button states from ble.reading. Mode, retry, tare and save taps go
 * through a local launch wrapper that turns failures into the page message.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A stand's weighing page, opened from its detail. Over the session's ready Bluetooth link it starts weighing on the
 * stand (which pauses its auto reward meanwhile), tares, and saves a stable reading to the chosen parrot; leaving
 * ends the weighing. Without such a link, or once it fails, the stand weighs over the network (StandNetworkScale).
 */
@Composable
internal fun StandWeighing(api: RenriDorApiClient, user: AppUser, id: Int, hardware: String, name: String, basic: Boolean, onDone: () -> Unit) {
    val session = LocalStandBluetoothSession.current
    // Remembered per stand id, so readyForWeighing is asked only once; a null result means no
    // usable link and selects the network path.
    val ble = remember(id) { session?.readyForWeighing(user, id, hardware) }
    // Starts true when no client exists. onUnavailable later sets it true and nothing here sets it
    // back, so after a fallback the page stays on the network scale for this id.
    val network = remember(id) { mutableStateOf(ble == null) }
    // The early return keeps every Bluetooth-only state holder below from being created on the
    // network path.
    if (ble == null || network.value) {
        // Keyed on id, so preconnection is stopped once per stand rather than on each
        // recomposition.
        LaunchedEffect(id) { session?.stopPreconnectionForNetwork() }
        StandNetworkScale(api, user, id, basic, onDone)
        return
    }
    val scope = rememberCoroutineScope()
    val mode = remember { mutableStateOf("perch") }
    val pageActive = remember { mutableStateOf(true) }
    val starting = remember { mutableStateOf(false) }
    val basicStand = remember { mutableStateOf(basic) }
    val message = remember { mutableStateOf("") }
    val saved = remember { mutableStateOf(false) }
    val measurement = remember { mutableStateOf<JSONObject?>(null) }
    val selected = remember { mutableIntStateOf(0) }
    val birds = remember { mutableStateOf(emptyList<JSONObject>()) }
    val saving = remember { mutableStateOf(false) }
    val onUnavailable = { network.value = true }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(ble) {
        // Leaving the app ends the weighing on the stand, as leaving the page does.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) ble.finishWeighing() }
        lifecycle.addObserver(observer)
        // Must return the effect's DisposableEffectResult; the observer and the page flag are
        // passed so the cleanup can undo this setup.
        StandWeighingDisposable(lifecycle, observer, ble, pageActive)
    }
    LaunchedEffect(ble) {
        // Weighing starts first, so a slow parrot-list request does not delay the stand.
        startWeighing(mode, ble, onUnavailable, pageActive, starting, basicStand, message)
        // A failed request leaves the list empty and puts its text in message. Cancellation is
        // rethrown so leaving mid-request shows no error.
        birds.value = runCatching { objects(api.deviceRequest("terminals/$id/stand/auto-weight", user.id), "birds") }
            .onFailure { failure ->
                if (failure is CancellationException) throw failure
                setStandMessage(message, failure.message.orEmpty())
            }
            .getOrDefault(emptyList())
    }
    val reading = ble.reading
    // A reading counts only once it confirms the current mode, so a leftover reading from another
    // mode keeps weighing false.
    val weighing = reading != null && reading.localWeighingConfirmed(standBluetoothWeighingMode(mode))
    // Order matters. starting overrides every reading state, then missing or unconfirmed data is
    // handled, and canSave is checked before stable. A savable reading always reads as stable; an
    // unstable one asks the bird to hold still; a stable but unsavable one keeps waiting.
    val status = when {
        starting.value -> "正在开始称重…"
        reading == null || !weighing -> "等待称重数据"
        reading.canSave -> "读数稳定"
        !reading.stable -> "请保持稳定"
        else -> "等待有效读数"
    }
    // Unlike the servo trim page's run, this wrapper does not block overlapping actions; the
    // starting and saving flags disable the buttons instead.
    fun launch(action: suspend () -> Unit) = scope.launch {
        try {
            action()
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            setStandMessage(message, failure.message.orEmpty())
        }
    }
    StandWeighingHeader(
        if (ble.connected) "蓝牙已连接" else "蓝牙已断开",
        if (ble.metadata.optBoolean("enabled")) "自动奖励已暂停，退出后自动恢复" else "",
    )
    // The weight shows with one decimal in Locale.ROOT only while weighing and while bit 0x20 of
    // the reading's flags is set, otherwise a dash; for example 85.26 shows as 85.3.
    StandScaleCard(
        standBluetoothWeighingMode(mode),
        { place ->
            mode.value = place
            launch { startWeighingAndClearSaved(mode, ble, onUnavailable, pageActive, starting, basicStand, message, saved) }
        },
        !starting.value && !saving.value,
        if (weighing && reading!!.flags and 0x20 != 0) String.format(Locale.ROOT, "%.1f", reading.weight) else "—",
        status,
        !starting.value && !weighing,
        { launch { startWeighingAndClearSaved(mode, ble, onUnavailable, pageActive, starting, basicStand, message, saved) } },
        weighing && !saving.value && reading!!.stable,
        { launch { tareStandReading(ble, onUnavailable, mode, saved, measurement, pageActive, message) } },
        !saving.value,
        {
            // The close action ends weighing on the stand before handing control back through
            // onDone.
            ble.finishWeighing()
            onDone()
        },
        message.value,
        basicStand.value,
        weighing,
    ) {
        StandBirdPicker(birds.value, selectedTerminalId(selected), !saving.value) {
            // Choosing another parrot clears the saved flag and the measurement, so a reading
            // saved for one bird never shows as saved for the next.
            selected.intValue = it
            setStandSaved(saved, false)
            setStandMeasurement(measurement, null)
        }
        // Save needs no save in progress, nothing saved yet, a selected parrot with an id above
        // zero, and a confirmed reading with canSave.
        StandPrimaryButton(
            {
                // Set before the launch so the button disables at once; the finally below clears
                // it whether recording succeeds, fails or is cancelled.
                saving.value = true
                launch {
                    try {
                        recordStandMeasurement(ble, weighing, api, id, user, measurement, selected, saved, message)
                    } finally {
                        saving.value = false
                    }
                }
            },
            enabled = !saving.value && !isStandSaved(saved) && selectedTerminalId(selected) > 0 && weighing && reading!!.canSave,
        ) { StandPrimaryButtonLabel(saved, measurement) }
    }
}
