package cn.renridor.android

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONObject

/**
 * The Devices tab: the account's terminals by type, first from DeviceListCache, then from the
 * server with each stand's status; reloaded on refresh and whenever the app resumes. A device is
 * deleted once `deleting` holds it; a tapped or newly added device opens its detail.
 */
@Composable
internal fun SmartDevicesScreen(api: RenriDorApiClient, user: AppUser) {
    val context = LocalContext.current
    val session = LocalStandBluetoothSession.current
    val listScope = api.deviceListScope(user)
    val devices = remember(user.id) { mutableStateOf(DeviceListCache.read(listScope).orEmpty()) }
    val resetReceipts = remember(user.id) { mutableStateOf(emptyList<JSONObject>()) }
    val deleting = remember { mutableStateOf<JSONObject?>(null) }
    val recovering = remember { mutableStateOf<JSONObject?>(null) }
    val refresh = remember { mutableIntStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val listRefreshFailed = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val adding = remember { mutableStateOf(false) }
    val type = remember { mutableStateOf("smart_stand") }
    val listConfirmed = remember(user.id) { mutableStateOf(false) }
    val selected = remember { mutableStateOf<JSONObject?>(null) }
    val localStand = remember { mutableStateOf<String?>(null) }
    val initialNearby = remember { mutableStateOf<NearbyStand?>(null) }
    val scrollStates = DeviceProtocol.types.keys.associateWith { rememberLazyListState() }

    LaunchedEffect(session, user.id) { session?.enterDevices() }
    LaunchedEffect(user.id, refresh.intValue) {
        val revision = DeviceListCache.revision
        try {
            val rows = retainDeviceRuntime(objects(api.deviceRequest("terminals", user.id), "_array"), devices.value)
            devices.value = rows
            listConfirmed.value = true
            listRefreshFailed.value = false
            session?.observedBindings(user, rows)
            val enriched = enrichDevices(rows, Semaphore(3), api, user)
            devices.value = enriched
            DeviceListCache.save(listScope, enriched, revision)
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            listRefreshFailed.value = true
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val resumed = remember { mutableStateOf(false) }
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refresh.intValue += 1
            resumed.value = event != Lifecycle.Event.ON_PAUSE && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        SmartDevicesScreenLifecycleDisposable(lifecycle, observer)
    }
    // Both the list's confirmed deletion and a receipt's "完成解绑" set deleting.
    LaunchedEffect(deleting.value) {
        if (deleting.value == null) return@LaunchedEffect
        busy.value = true
        error.value = null
        try {
            deleteSmartDevice(api, user, context, deleting, devices, resetReceipts)
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            error.value = failure.message?.takeIf { it.isNotBlank() } ?: "删除结果未确认，请刷新后查看"
            deleting.value = null
        } finally {
            busy.value = false
            refresh.intValue += 1
        }
    }

    Column(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp).then(if (selected.value != null || localStand.value != null) Modifier.clearAndSetSemantics {} else Modifier)) {
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("智能设备", Modifier.weight(1f), color = standText, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
            SmartDevicesScreenAddButton(adding, busy)
        }
        DeviceListContent(
            devices = devices.value,
            catalog = emptyList(),
            type = type.value,
            busy = busy.value,
            onType = { type.value = it },
            onRefresh = { refresh.intValue += 1 },
            onAdd = { adding.value = true },
            onManage = { selected.value = it },
            onDelete = { deleting.value = it },
            scrollStates = scrollStates,
            listConfirmed = listConfirmed.value,
            notices = { DeviceListPageContent(resetReceipts, devices, deleting, recovering, refresh, busy)(this, it) },
            footer = { DeviceListStatusContent(listRefreshFailed, error, refresh)(this) },
        )
    }
    // A stand nearby that the account does not hold yet is offered while the list shows.
    val nearbyPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    val location = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    StandDiscoveryHost(
        accountScope = listScope,
        bluetoothOn = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true,
        locationOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || location?.isLocationEnabled == true,
        permissionsGranted = nearbyPermissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED },
        appVisible = resumed.value && !adding.value && recovering.value == null && selected.value == null,
        contract = StandDiscoveryContract.experimentalCandidateV1(),
        knownBoundSuffixes = devices.value.map { it.optString("hardwareId") }.toSet(),
        onAdd = { nearby ->
            initialNearby.value = nearby
            type.value = "smart_stand"
            adding.value = true
        },
    )
    // The add sheet: opened by the add buttons, a receipt's network recovery or a stand found nearby.
    if (adding.value || recovering.value != null) {
        fun close() {
            adding.value = false
            recovering.value = null
            initialNearby.value = null
            refresh.intValue += 1
        }
        DeviceAddDialog(
            api, user, type.value, recovering.value, initialNearby.value,
            onClose = ::close,
            onAdded = { device ->
                close()
                type.value = device.optString("terminalType").ifBlank { type.value }
                selected.value = device
            },
            // A stand the phone keeps locally opens its local detail.
            onLocalAdded = { hardware ->
                localStand.value = hardware
                true
            },
        )
    }
    localStand.value?.let { hardware ->
        LocalStandDetail(api, user, hardware, "", null, 0, "overview", {}, { localStand.value = null }) { localStand.value = null }
    }
    selected.value?.let { device ->
        // A tapped device's detail covers the list; back returns to it, reloaded.
        DeviceDetail(api, user, device) {
            selected.value = null
            refresh.intValue += 1
        }
    }
}
