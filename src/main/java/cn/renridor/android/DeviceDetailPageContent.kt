/*
 * Gathers the detail screen's state holders into one object, so settings sections written as
 * extension functions on it can read plain values and write through to the shared holders. The
 * three constructor holders exist from creation. Every lateinit member must be assigned before a
 * section reads it, or the access throws. Getters read the holders' current values on each access,
 * so Compose records those reads during composition. Care saves and the reward switch forward the
 * collected holders to top-level functions.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * What the settings page's sections read and write: the stand's state, the edited config and the
 * page's flags as plain values over the detail's state holders, navigation for the links, and
 * saveCare for the care settings. CareSettings sets the care members, StandSettingsLinks the
 * navigation.
 */
internal class DeviceDetailPageContent(
    val stateState: MutableState<JSONObject>,
    val dirtyState: MutableState<Boolean>,
    val busyState: MutableState<Boolean>,
) {
    /**
     * This must be assigned before navigate runs; reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigation: SnapshotStateList<String>
    /**
     * report and specification start as empty objects, so a section that reads them before they
     * are assigned sees no keys instead of failing.
     */
    var report = JSONObject()
    var specification = JSONObject()
    lateinit var configState: MutableState<JSONObject>
    lateinit var presetEditVersionState: MutableIntState
    var page = ""
    lateinit var user: AppUser
    var id = 0
    lateinit var careSavingState: MutableState<Boolean>
    lateinit var scope: CoroutineScope
    lateinit var api: RenriDorApiClient
    var path = ""
    var subpath = ""
    lateinit var carePendingState: MutableState<JSONObject?>
    var stand = false
    lateinit var lastStandSnapshotState: MutableState<JSONObject?>
    lateinit var feedingHistoryState: MutableState<JSONObject>
    lateinit var rewardBluetooth: AndroidDeviceBluetooth
    lateinit var rewardIntentState: MutableState<Boolean?>
    lateinit var rewardErrorState: MutableState<String?>
    lateinit var rewardBusyState: MutableState<Boolean>
    lateinit var errorState: MutableState<String?>
    lateinit var pendingFeedingConfigState: MutableState<JSONObject?>
    lateinit var rewardJobState: MutableState<Job?>
    /**
     * serial and refresh are shared counters; DeviceDetail restarts its refresh loop whenever
     * refresh changes.
     */
    lateinit var serial: MutableIntState
    lateinit var refresh: MutableIntState
    lateinit var pendingAutoWeightState: MutableState<Boolean?>
    lateinit var submittingStopState: MutableState<Boolean>
    lateinit var pendingAutoUpdateState: MutableState<Boolean?>

    /**
     * Read-only view of the state; writes go through stateState, which saveCare and the reward
     * switch receive directly.
     */
    val state: JSONObject get() = stateState.value
    val busy: Boolean get() = busyState.value
    /**
     * dirty, config and presetEditVersion write straight through to the shared holders, so an
     * assignment in a section recomposes every reader of that holder.
     */
    var dirty: Boolean
        get() = dirtyState.value
        set(value) { dirtyState.value = value }
    var config: JSONObject
        get() = configState.value
        set(value) { configState.value = value }
    var presetEditVersion: Int
        get() = presetEditVersionState.intValue
        set(value) { presetEditVersionState.intValue = value }
    /**
     * careSaving keeps preset rows enabled during a care save even while busy is set.
     */
    val careSaving: Boolean get() = careSavingState.value
    val rewardBusy: Boolean get() = rewardBusyState.value

    /**
     * Delegates to deviceDetailNavigate with the shared stack; DeviceDetail renders the stack's
     * last entry as the page.
     */
    fun navigate(target: String) = deviceDetailNavigate(navigation, target)

    /** Saves target as the stand's care config. */
    fun saveCare(target: JSONObject) = deviceDetailSaveCare(
        page, user, id, scope, path, stateState, rewardBusyState, careSavingState, busyState, serial, errorState, api,
        subpath, dirtyState, presetEditVersionState, configState, carePendingState, stand, lastStandSnapshotState,
        feedingHistoryState, pendingFeedingConfigState, refresh, rewardBluetooth, pendingAutoWeightState,
        submittingStopState, pendingAutoUpdateState, rewardJobState, target,
    )

    /** The auto reward switch of the care settings' reward row. */
    fun standSettingContent(
        user: AppUser,
        id: Int,
        rewardIntentState: MutableState<Boolean?>,
        scope: CoroutineScope,
        stateState: MutableState<JSONObject>,
        api: RenriDorApiClient,
        path: String,
        rewardBluetooth: AndroidDeviceBluetooth,
        configState: MutableState<JSONObject>,
        stand: Boolean,
        subpath: String,
        lastStandSnapshotState: MutableState<JSONObject?>,
        dirtyState: MutableState<Boolean>,
        carePendingState: MutableState<JSONObject?>,
        page: String,
        feedingHistoryState: MutableState<JSONObject>,
        rewardErrorState: MutableState<String?>,
        busyState: MutableState<Boolean>,
        rewardBusyState: MutableState<Boolean>,
        errorState: MutableState<String?>,
        pendingFeedingConfigState: MutableState<JSONObject?>,
        rewardJobState: MutableState<Job?>,
    ): @Composable () -> Unit = {
        StandSwitchContent(
            user, id, rewardIntentState, scope, stateState, api, path, rewardBluetooth, configState, stand, subpath,
            lastStandSnapshotState, dirtyState, carePendingState, page, feedingHistoryState, rewardErrorState, busyState,
            rewardBusyState, errorState, pendingFeedingConfigState, rewardJobState,
        ).invoke()
    }
}
