/*
 * Keeps every part of the add flow's state as remembered MutableStates and passes the same
 * instances to the scan callback, the sheet shell and the add content, so a write in one place is
 * seen in all of them. addMode names the current step and starts at "choose". Scanner and
 * permission results come back through the two launchers created here. Each resume bumps a counter
 * that the content reads. On disposal, the observer, the link and the running job are handed to
 * DeviceAddDisposableEffect.
 */
package cn.renridor.android

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.journeyapps.barcodescanner.ScanContract
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * The add-device sheet: it owns the flow's state and its Bluetooth link to a stand (to the
 * recovered stand when [recovery] is given), the camera scanner and the nearby-device permission
 * request, and closes the link when it leaves. A stand's discovery starts as it opens, unless a
 * stand found nearby ([initialNearby]) is offered at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DeviceAddDialog(
    api: RenriDorApiClient,
    user: AppUser,
    type: String,
    recovery: JSONObject?,
    initialNearby: NearbyStand?,
    onClose: () -> Unit,
    onAdded: (JSONObject) -> Unit,
    onLocalAdded: ((String) -> Boolean)?,
) {
    // The context is used for the Bluetooth link and for starting system screens from the content.
    val context = LocalContext.current
    // This scope is tied to the dialog's composition, so coroutines launched on it are cancelled
    // when the dialog leaves.
    val scope = rememberCoroutineScope()
    // Created once per dialog. Without a recovery, the device id is 0, the hardware id is empty
    // and networkRecovery is false.
    val ble = remember {
        AndroidDeviceBluetooth(
            context, api, user.id, recovery?.optInt("id") ?: 0, type, scope,
            recovery?.optString("hardwareId").orEmpty(), networkRecovery = recovery != null,
        )
    }
    val error = remember { mutableStateOf<String?>(null) }
    val claimedDevice = remember { mutableStateOf<JSONObject?>(null) }
    val provisionHint = remember { mutableStateOf("") }
    // addMode selects which step the content draws; the scan callback checks it for
    // "verifyStandLabel".
    val addMode = remember { mutableStateOf("choose") }
    val provisioningType = remember { mutableStateOf(type) }
    val sheetExpanded = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val attempted = remember { mutableStateOf(emptySet<String>()) }
    val completionHint = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val savedLocalHardware = remember { mutableStateOf("") }
    val targetHardware = remember { mutableStateOf("") }
    val discoveryFlow = remember { mutableStateOf(false) }
    val verifiedRecoveryLabel = remember { mutableStateOf<String?>(null) }
    val pendingClaim = remember { mutableStateOf<String?>(null) }
    // Holds the running action's coroutine, so disposal can reach it.
    val actionJob = remember { mutableStateOf<Job?>(null) }
    // Starts with the nearby stand the dialog was opened with, or null.
    val nearbySelection = remember { mutableStateOf(initialNearby) }
    val recoveryNeedsWifi = remember { mutableStateOf(false) }
    val savedWifiHardware = remember { mutableStateOf("") }
    val manualExpanded = remember { mutableStateOf(false) }
    val code = remember { mutableStateOf("") }
    val scannedHandoffPending = remember { mutableStateOf(false) }
    val silentTransferCheck = remember { mutableStateOf(false) }
    val transferHotspot = remember { mutableStateOf("ParrotStand-") }
    val transferUrl = remember { mutableStateOf<String?>(null) }
    val targetBluetooth = remember { mutableStateOf<String?>(null) }
    val ssid = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val transferOpened = remember { mutableStateOf(false) }
    // Bumped on every resume, so the content can read the Wi-Fi list again after the user returns
    // from system settings.
    val wifiPermissionsRevision = remember { mutableIntStateOf(0) }
    // Zero means not measured yet; the shell receives null until a positive height is recorded.
    val contentHeight = remember { mutableStateOf(0f) }
    val addScroll = rememberScrollState()

    // A scanned code checks the connected stand's label, or is claimed like a typed one.
    val qrScanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val scanned = result.contents ?: return@rememberLauncherForActivityResult
        // In the label-check step, the field shows the scan cut to 32 characters, and the full
        // scanned text is what gets checked.
        if (addMode.value == "verifyStandLabel") {
            code.value = scanned.take(32)
            DeviceAddDialogAuthorizeNearby(
                scope, busy, nearbySelection, error, ble, api, user, onAdded, claimedDevice,
                verifiedRecoveryLabel, recoveryNeedsWifi, addMode, actionJob, scanned,
            )
        } else {
            // Any other step sends the scanned text to bind along with the whole shared state, the
            // same way a typed code is claimed.
            bind(
                ble, scope, busy, discoveryFlow, nearbySelection, verifiedRecoveryLabel, recoveryNeedsWifi,
                scannedHandoffPending, silentTransferCheck, recovery, api, user, onClose, onAdded, completionHint,
                name, savedLocalHardware, targetHardware, claimedDevice, provisioningType, pendingClaim, addMode,
                transferHotspot, transferUrl, targetBluetooth, provisionHint, error, actionJob, scanned,
            )
        }
    }
    // Discovery starts only when every requested permission is granted. An empty result, as when
    // the request is dismissed, counts as refused and sets the error.
    val quickPermissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.isNotEmpty() && granted.values.all { it }) ble.scan()
        else error.value = "需要附近设备权限才能发现站架，请在权限设置中允许。"
    }
    // Runs once per ble instance, which is remembered, so once per dialog. A given nearby stand is
    // listed at once; otherwise only the smart_stand type starts a quick add, and other types wait
    // for the user.
    LaunchedEffect(ble) {
        if (initialNearby != null) ble.nearby = listOf(initialNearby)
        else if (type == "smart_stand") attemptQuickAdd(quickPermissions, error, attempted)
    }
    // Back from the system's settings, the Wi-Fi list is read again.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Re-registers when the lifecycle or the link changes. This effect's disposal result is
    // whatever DeviceAddDisposableEffect returns, given the observer, the link and the job.
    DisposableEffect(lifecycle, ble) {
        // Only ON_RESUME matters here, as when the user comes back from the system settings
        // screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) wifiPermissionsRevision.intValue += 1
        }
        lifecycle.addObserver(observer)
        DeviceAddDisposableEffect(lifecycle, observer, ble, actionJob)
    }

    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Dismissal by swipe or outside tap is ignored while busy, so a running step cannot be cut off
    // that way.
    ModalBottomSheet(
        onDismissRequest = { if (!busy.value) onClose() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFFF7FBF8),
        contentColor = standText,
    ) {
        // The shell receives the content height only once it is positive, and null before that.
        DeviceAddDialogSheetContent(
            configuration, sheetExpanded.value, contentHeight.value.takeIf { it > 0f }, addMode, ble, recovery,
            onClose, actionJob, busy, password, error, completionHint, discoveryFlow, nearbySelection, provisionHint,
            pendingClaim, targetHardware, targetBluetooth, transferHotspot, transferUrl, transferOpened, claimedDevice,
        ) {
            // Builds the add content object and invokes it at once. The trailing (this) hands the
            // sheet's ColumnScope to what DeviceAddDialogSheetContent returns.
            DeviceAddDialogAddContent(
                addScroll, density, contentHeight, recovery, scope, api, user, onClose, ble, onAdded, qrScanner,
                onLocalAdded, quickPermissions, error, claimedDevice, provisionHint, addMode, provisioningType,
                sheetExpanded, busy, context, attempted, completionHint, name, savedLocalHardware, targetHardware,
                discoveryFlow, verifiedRecoveryLabel, pendingClaim, actionJob, initialNearby, nearbySelection,
                recoveryNeedsWifi, savedWifiHardware, manualExpanded, code, scannedHandoffPending,
                silentTransferCheck, transferHotspot, transferUrl, targetBluetooth, ssid, password, transferOpened,
                wifiPermissionsRevision,
            )()
        }(this)
    }
}
