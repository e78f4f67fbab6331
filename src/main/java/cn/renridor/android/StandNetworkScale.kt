/*
 * Builds the network weighing screen from per-terminal objects remembered by id: an HTTP client, a
 * NetworkStandScale fed by a snapshot stream and a request lambda, and a ScalePageRewards helper.
 * Lifecycle start and stop events connect and close the scale, and the rewards helper is entered
 * when composed and closed on disposal. Each recomposition wraps the scale's latest snapshot,
 * session and receive time in a NetworkStandReading checked against the current clock. From that
 * reading it derives the shown weight, the status line and which actions are enabled. The card's
 * inner content gets the same reading together with the shared bird selection and save state.
 */
package cn.renridor.android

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
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The stand weighing over the network ("联网称重"): its auto reward paused while the page shows (ScalePageRewards),
 * a weighing session through terminals/<id>/stand/weighing and its stream (NetworkStandScale) while the app is in the
 * foreground, tare, and a stable tared reading saved to the chosen parrot.
 */
@Composable
internal fun StandNetworkScale(api: RenriDorApiClient, user: AppUser, id: Int, basic: Boolean, onDone: () -> Unit) {
    // Coroutines launched with this scope are cancelled when the composable leaves the
    // composition.
    val scope = rememberCoroutineScope()
    val client = remember(id) { OkHttpClient() }
    // The stream lambda collects weighing snapshots using a token from StandScaleTokenFetcher, and
    // the trailing lambda sends a method and body to the same weighing path for this user.
    val scale = remember(id) {
        NetworkStandScale(
            scope,
            stream = { onSnapshot ->
                collectDeviceSnapshots(
                    client, api.deviceStreamUrl("terminals/$id/stand/weighing"), "weighing", StandScaleTokenFetcher(api, user)::invoke,
                    {}, onSnapshot, {},
                )
            },
        ) { method, body -> api.deviceRequest("terminals/$id/stand/weighing", user.id, method, body) }
    }
    // The key joins user and terminal ids, e.g. user 5 on terminal 12 gives "5:12"; its requests
    // go to the stand path, not the weighing one.
    val rewards = remember(id) { ScalePageRewards("${user.id}:$id") { method, body -> api.deviceRequest("terminals/$id/stand", user.id, method, body) } }
    // These states are not keyed on id, so they keep their values if id changes while the screen
    // stays composed.
    val mode = remember { mutableStateOf("perch") }
    val birds = remember { mutableStateOf(emptyList<JSONObject>()) }
    val selected = remember { mutableIntStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val saveKey = remember { mutableStateOf("") }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on client, so the effect runs again only when a new id creates a new client.
    DisposableEffect(client) { WeighingClientDisposable(client) }
    DisposableEffect(rewards) {
        rewards.enter()
        onDispose { rewards.close() }
    }
    DisposableEffect(scale) {
        // addObserver replays the events up to the current state, so a screen that is already
        // started connects at once.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) scale.connect()
            if (event == Lifecycle.Event.ON_STOP) scale.close()
        }
        lifecycle.addObserver(observer)
        // Returned as the effect's dispose result, with the lifecycle, observer and scale it needs
        // for teardown.
        ScaleLifecycleDisposable(lifecycle, observer, scale)
    }
    LaunchedEffect(id) {
        // Any exception while loading leaves an empty bird list rather than an error.
        birds.value = runCatching { objects(api.deviceRequest("terminals/$id/stand/auto-weight", user.id), "birds") }.getOrDefault(emptyList())
    }
    // This is read during composition, so the time-based checks only change when something else
    // triggers a recomposition.
    val now = System.currentTimeMillis()
    val reading = NetworkStandReading(scale.snapshot, scale.session, scale.receivedAt)
    val report = reading.report
    val ready = reading.readyFor(mode.value, now)
    // A non-blank scale error overrides every derived status; otherwise the first matching case in
    // order is shown.
    val status = scale.error.ifBlank {
        when {
            scale.tarePending -> "正在去皮，请保持空载"
            !ready -> "等待称重数据"
            reading.canSave(now) -> "读数稳定"
            // Reached only when canSave is false; an unstable report is named before an untared
            // one, e.g. stable=false with tared=false shows the stability prompt.
            !report.optBoolean("stable") -> "请保持稳定"
            !report.optBoolean("tared") -> "请先去皮置零"
            else -> "等待有效读数"
        }
    }
    StandWeighingHeader("联网称重", rewards.message)
    // Once ready, the weight shows with one decimal in Locale.ROOT, e.g. 85.26 grams gives "85.3";
    // before that a dash shows and the start action is enabled.
    StandScaleCard(
        mode.value,
        { place ->
            mode.value = place
            // The place is stored first, so later start and tare calls reuse it, and the session
            // restarts in that mode right away.
            scale.operate("start", place)
        },
        ready && !scale.busy,
        if (ready) String.format(Locale.ROOT, "%.1f", report.optDouble("grams")) else "—",
        status,
        !ready && !scale.busy,
        { scale.operate("start", mode.value) },
        reading.canTare(now) && !scale.busy,
        { scale.operate("tare", mode.value) },
        true,
        onDone,
        basic = basic,
        started = ready,
    ) {
        // The same now value is passed in, so the card's checks agree with the header's status and
        // buttons.
        with(StandScaleCardContent(scale, report, scope, api, id, user, rewards.ready, ready, reading, now, birds, selected, busy, saved, saveKey)) {
            StandScaleCard()
        }
    }
}
