/*
 * Renders the scrollable body of the add-device dialog as a Compose state machine keyed on the
 * string in addMode. The values "choose", "localSaved", "verifyStandLabel", "wifi", "transfer" and
 * "hotspot" each draw their own controls; any other value draws only the shared header and the
 * busy footer. All progress lives in MutableState holders that the caller owns. The same holders
 * are handed to the nested cards and to the action objects built here, so a click in one branch
 * can change addMode, and the next recomposition then draws a different branch. Bluetooth status
 * is read from ble on every recomposition, busy disables most controls while an action runs, and
 * the measured content height is written back through discoveryContentHeight.
 */
package cn.renridor.android

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Keeps no state of its own: every property is either a dependency or a reference to a
 * caller-owned MutableState. That lets the object be rebuilt on every recomposition without losing
 * progress. Many properties are only passed through to the helper composables and action builders
 * below, so changing a holder's meaning means checking every receiver it is handed to.
 */
internal class DeviceAddDialogAddContent(
    private val addScroll: ScrollState,
    private val discoveryDensity: Density,
    private val discoveryContentHeight: MutableState<Float>,
    private val recovery: JSONObject?,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val onClose: () -> Unit,
    private val ble: AndroidDeviceBluetooth,
    private val onAdded: (JSONObject) -> Unit,
    private val qrScanner: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    private val onLocalAdded: ((String) -> Boolean)?,
    private val quickPermissions: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val error: MutableState<String?>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val provisionHint: MutableState<String>,
    private val addMode: MutableState<String>,
    private val provisioningType: MutableState<String>,
    private val sheetExpanded: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val attempted: MutableState<Set<String>>,
    private val completionHint: MutableState<String>,
    private val name: MutableState<String>,
    private val savedLocalHardware: MutableState<String>,
    private val targetHardware: MutableState<String>,
    private val discoveryFlow: MutableState<Boolean>,
    private val verifiedRecoveryLabel: MutableState<String?>,
    private val pendingClaim: MutableState<String?>,
    private val actionJob: MutableState<Job?>,
    private val initialNearby: NearbyStand?,
    private val nearbySelection: MutableState<NearbyStand?>,
    private val recoveryNeedsWifi: MutableState<Boolean>,
    private val savedWifiHardware: MutableState<String>,
    private val manualExpanded: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val scannedHandoffPending: MutableState<Boolean>,
    private val silentTransferCheck: MutableState<Boolean>,
    private val transferHotspot: MutableState<String>,
    private val transferUrl: MutableState<String?>,
    private val targetBluetooth: MutableState<String?>,
    private val ssid: MutableState<String>,
    private val password: MutableState<String>,
    private val transferOpened: MutableState<Boolean>,
    private val wifiPermissionsRevision: MutableIntState
) {
    // Draws an optional recovery notice, an error banner and a provisioning hint first. It then
    // draws exactly one branch chosen by addMode, and last a busy footer shown only when busy is
    // set and silentTransferCheck is not.
    @Composable
    operator fun invoke() {
        // The constructor properties are read into locals once per composition, and the branches
        // below pass these locals on.
        val density = this.discoveryDensity
        val recovery = this.recovery
        val client = this.api
        val user = this.user
        val ble = this.ble
        // onSizeChanged comes after verticalScroll, so it measures the whole scrollable content,
        // including the IME and 18 dp padding applied inside it, and not the visible viewport. For
        // example, 1200 px at a density of 3 is stored as 400 dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(this.addScroll)
                .onSizeChanged { size: IntSize ->
                    discoveryContentHeight.value = with(density) { size.height.toDp().value }
                }
                .imePadding()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This notice appears only in recovery mode and shows the last eight characters of
            // hardwareId; for example, "A1B2C3D4E5F6" is shown as "C3D4E5F6". optString gives an
            // empty string when the key is absent, so the sentence still renders, just without an
            // id.
            if (recovery != null) {
                Text(
                    "请保持设备通电，" +
                        (
                            "并连接编号尾号 " +
                                recovery.optString("hardwareId").takeLast(8) +
                                " 的站架。"
                            ),
                    color = Color(0xFF70857A)
                )
            }
            // The banner is drawn in every mode whenever error is non-null, so each branch that
            // switches mode must clear error itself if the old message should disappear.
            error.value?.let { message: String ->
                Surface(shape = RoundedCornerShape(14.dp), color = Color(0xFFFFF1EC)) {
                    // claimedDevice is passed along with the message, so the banner text can
                    // depend on the claim state as well.
                    DeviceAddDialogErrorText(
                        message = message,
                        claimedDevice = claimedDevice
                    )
                }
            }
            // Hidden while provisionHint is blank, so setting it to only spaces hides the line
            // just as clearing it does.
            if (provisionHint.value.isNotBlank()) {
                Text(
                    provisionHint.value,
                    color = Color(0xFF047857)
                )
            }
            // In choose mode the user picks a method. The nearby card appears only for smart
            // stands, the QR card always appears, and the code card appears only after it is
            // expanded.
            if (addMode.value == "choose") {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "添加" + DeviceProtocol.types[provisioningType.value],
                        modifier = Modifier.weight(1f),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // This toggle stays enabled while busy, unlike the close button next to it.
                    TextButton(
                        onClick = {
                            sheetExpanded.value = !sheetExpanded.value
                        }
                    ) { DeviceAddDialogSheetToggleLabel(sheetExpanded = sheetExpanded) }
                    // Close is disabled while busy, so the dialog cannot be dismissed in the
                    // middle of a running action.
                    TextButton(
                        onClick = onClose,
                        enabled = !busy.value
                    ) { Text("关闭") }
                }
                Text(
                    "连接你的" + DeviceProtocol.types[provisioningType.value],
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                // The subtitle depends only on whether provisioningType is "smart_stand"; every
                // other type gets the scan-or-type-code wording.
                Text(
                    color = Color(0xFF70857A),
                    fontSize = 13.sp,
                    text = if (provisioningType.value == "smart_stand") {
                        "设备通电后会显示在这里，选择后按提示添加。"
                    }
                    else {
                        "扫描机身绑定码，或手动输入绑定码。"
                    }
                )
                // Nearby discovery is offered only for the "smart_stand" type. Other types can
                // only be added by QR code or typed code.
                if (provisioningType.value == "smart_stand") {
                    AddMethodCard(
                        title = "附近的设备",
                        subtitle = "请确认是你的站架；首次使用需要连接家中 Wi-Fi。"
                    ) {
                        // A DeviceAddDialogNearbyCard is built on every recomposition and its
                        // AddMethodCard member is called with it as the receiver. It keeps nothing
                        // between frames beyond the shared holders passed in here.
                        with(DeviceAddDialogNearbyCard(
                            bluetooth = ble,
                            context = context,
                            scope = scope,
                            recovery = recovery,
                            api = client,
                            user = user,
                            onClose = onClose,
                            onAdded = onAdded,
                            quickPermissions = quickPermissions,
                            error = error,
                            attempted = attempted,
                            busy = busy,
                            claimedDevice = claimedDevice,
                            completionHint = completionHint,
                            name = name,
                            savedLocalHardware = savedLocalHardware,
                            targetHardware = targetHardware,
                            discoveryFlow = discoveryFlow,
                            verifiedRecoveryLabel = verifiedRecoveryLabel,
                            provisioningType = provisioningType,
                            pendingClaim = pendingClaim,
                            actionJob = actionJob,
                            initialNearby = initialNearby,
                            onLocalAdded = onLocalAdded,
                            nearbySelection = nearbySelection,
                            recoveryNeedsWifi = recoveryNeedsWifi,
                            addMode = addMode,
                            savedWifiHardware = savedWifiHardware,
                            provisionHint = provisionHint
                        )) { AddMethodCard() }
                    }
                }
                // The QR card is shown for every provisioning type. It receives only the scanner
                // launcher and the mode and selection holders that the scan flow updates.
                AddMethodCard(
                    title = "扫一扫，轻松绑定",
                    subtitle = "找到设备机身或标签上的绑定二维码，对准扫描即可。"
                ) {
                    // The scan result is not handled here. Only the launcher and the holders are
                    // passed through, so whatever the scanner callback writes reaches this
                    // composable through the next recomposition.
                    DeviceAddDialogAddContentFour(
                        ble = ble,
                        qrScanner = qrScanner,
                        busy = busy,
                        addMode = addMode,
                        discoveryFlow = discoveryFlow,
                        nearbySelection = nearbySelection
                    )
                }
                // manualExpanded belongs to the caller and is not reset in this composable, so the
                // code card keeps its last open or closed state when choose mode is shown again.
                TextButton(onClick = { manualExpanded.value = !manualExpanded.value }, enabled = !busy.value) { Text("其他添加方式") }
                // The typed-code card is drawn only after the user expands it.
                if (manualExpanded.value) {
                    AddMethodCard(
                        title = "使用绑定码添加",
                        subtitle = "标签上找不到二维码？输入标签绑定码即可。"
                    ) {
                        // Besides the code holder, this card receives the transfer, hotspot and
                        // Bluetooth target holders, so a typed code can lead into any of those
                        // flows.
                        DeviceAddDialogAddContentSix(
                            ble = ble,
                            scope = scope,
                            recovery = recovery,
                            api = client,
                            user = user,
                            onClose = onClose,
                            onAdded = onAdded,
                            code = code,
                            busy = busy,
                            name = name,
                            discoveryFlow = discoveryFlow,
                            nearbySelection = nearbySelection,
                            verifiedRecoveryLabel = verifiedRecoveryLabel,
                            recoveryNeedsWifi = recoveryNeedsWifi,
                            scannedHandoffPending = scannedHandoffPending,
                            silentTransferCheck = silentTransferCheck,
                            completionHint = completionHint,
                            savedLocalHardware = savedLocalHardware,
                            targetHardware = targetHardware,
                            claimedDevice = claimedDevice,
                            provisioningType = provisioningType,
                            pendingClaim = pendingClaim,
                            addMode = addMode,
                            transferHotspot = transferHotspot,
                            transferUrl = transferUrl,
                            targetBluetooth = targetBluetooth,
                            provisionHint = provisionHint,
                            error = error,
                            actionJob = actionJob
                        )
                    }
                }
                // This footnote belongs to the choose branch only and is not drawn in the other
                // modes.
                Text(
                    color = Color(0xFF82958C),
                    fontSize = 12.sp,
                    text = "系统会根据绑定码自动识别设备类型"
                )
            }
            else if (addMode.value == "localSaved") {
                // localSaved picks exactly one of three states, checked in order: Wi-Fi already
                // saved for this stand (retry), stand connected and on Wi-Fi (continue adding), or
                // otherwise the Wi-Fi form.
                Text("连接家中 Wi-Fi", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                // This branch needs savedWifiHardware to equal savedLocalHardware and the dialog
                // to be idle. The message then depends on claimedDevice: null means the stand is
                // not yet added to the account, and non-null means it is added but not yet
                // confirmed online.
                if (savedWifiHardware.value == savedLocalHardware.value && !busy.value) {
                    Text(
                        text = if (claimedDevice.value == null) {
                            "Wi-Fi 已保存，尚未确认添加到当前账号。"
                        } else {
                            "已添加到账号，尚未确认站架上线。"
                        },
                        color = standMuted
                    )
                    // RetrySelectedLocalAction is built with the current holders and used directly
                    // as the click handler, so a new instance is created on each recomposition.
                    StandSecondaryButton(
                        onClick = RetrySelectedLocalAction(
                            scope = scope,
                            busy = busy,
                            savedWifiHardware = savedWifiHardware,
                            savedLocalHardware = savedLocalHardware,
                            error = error,
                            ble = ble,
                            completionHint = completionHint,
                            claimedDevice = claimedDevice,
                            api = client,
                            user = user,
                            recovery = recovery,
                            onClose = onClose,
                            onAdded = onAdded,
                            name = name,
                            targetHardware = targetHardware,
                            discoveryFlow = discoveryFlow,
                            verifiedRecoveryLabel = verifiedRecoveryLabel,
                            provisioningType = provisioningType,
                            pendingClaim = pendingClaim,
                            actionJob = actionJob
                        )
                    ) { Text("重试添加") }
                }
                else if (ble.connected && ble.discoveryHardware == savedLocalHardware.value && ble.wifiConnected && !busy.value) {
                    // This state is reached when the saved-Wi-Fi check above fails but the live
                    // link points at the same hardware id as savedLocalHardware and reports Wi-Fi
                    // connected.
                    Text("站架已连接 Wi-Fi，可以继续添加到账号。", color = standMuted)
                    // The arguments are positional. Several neighbours share the type
                    // MutableState<String> or MutableState<Boolean>, so a reordering here or at
                    // the Wi-Fi button below would still compile while mixing up the state.
                    StandSecondaryButton(onClick = ConnectAndAddAction(
                        ble,
                        scope,
                        busy,
                        pendingClaim,
                        discoveryFlow,
                        savedLocalHardware,
                        targetHardware,
                        savedWifiHardware,
                        claimedDevice,
                        ssid,
                        error,
                        completionHint,
                        recoveryNeedsWifi,
                        password,
                        nearbySelection,
                        verifiedRecoveryLabel,
                        client,
                        user,
                        recovery,
                        onClose,
                        onAdded,
                        name,
                        provisioningType,
                        actionJob
                    )) { Text("继续添加设备") }
                }
                else {
                    // The form writes through onBusyChange, so a submission it starts sets the
                    // same busy flag that disables the buttons in this composable.
                    LocalStandWifiForm(
                        address = savedLocalHardware.value,
                        busy = busy.value,
                        onBusyChange = { value: Boolean ->
                            busy.value = value
                        },
                        onSubmit = DeviceAddDialogLocalWifiSubmit(
                            ble = ble,
                            savedLocalHardware = savedLocalHardware,
                            savedWifiHardware = savedWifiHardware,
                            completionHint = completionHint,
                            claimedDevice = claimedDevice,
                            client = client,
                            user = user,
                            recovery = recovery,
                            onClose = onClose,
                            onAdded = onAdded,
                            name = name,
                            targetHardware = targetHardware,
                            discoveryFlow = discoveryFlow,
                            verifiedRecoveryLabel = verifiedRecoveryLabel,
                            provisioningType = provisioningType,
                            pendingClaim = pendingClaim,
                            error = error
                        )
                    )
                }
                // "Choose again" is offered only when idle, nothing is claimed yet, and Wi-Fi is
                // either saved for this stand or reported as connected by the stand.
                if (
                    !busy.value &&
                    claimedDevice.value == null &&
                    (
                        savedWifiHardware.value == savedLocalHardware.value ||
                            ble.wifiConnected
                        )
                ) {
                    // The steps run in a fixed order. leaveFlow resets the flow holders first,
                    // then the saved ids are cleared so the retry state above no longer matches,
                    // and only then is the scanner started again with the mode and selection
                    // holders it updates.
                    TextButton(onClick = {
                        leaveFlow(
                            ble = ble,
                            recovery = recovery,
                            onClose = onClose,
                            actionJob = actionJob,
                            busy = busy,
                            password = password,
                            error = error,
                            completionHint = completionHint,
                            discoveryFlow = discoveryFlow,
                            nearbySelection = nearbySelection,
                            provisionHint = provisionHint,
                            pendingClaim = pendingClaim,
                            targetHardware = targetHardware,
                            targetBluetooth = targetBluetooth,
                            transferHotspot = transferHotspot,
                            transferUrl = transferUrl,
                            transferOpened = transferOpened,
                            claimedDevice = claimedDevice,
                            addMode = addMode
                        )
                        savedLocalHardware.value = ""
                        savedWifiHardware.value = ""
                        ble.scanCode(
                            qrScanner = qrScanner,
                            addMode = addMode,
                            discoveryFlow = discoveryFlow,
                            nearbySelection = nearbySelection
                        )
                    }) { Text("重新选择设备") }
                }
                // The reset is offered only when the link is up, provisionStage equals 4 and
                // supportsBluetoothRecovery returns true. error is cleared before the switch so
                // the banner does not carry over into verifyStandLabel.
                if (ble.connected && ble.provisionStage == 4 && ble.supportsBluetoothRecovery()) {
                    TextButton(
                        onClick = {
                            error.value = null
                            addMode.value = "verifyStandLabel"
                        },
                        enabled = !busy.value
                    ) { Text("重置已保存 Wi-Fi") }
                }
                // Disabled once a device has been claimed, so this handler only runs while
                // claimedDevice is still null.
                TextButton(
                    onClick = { finishLocalSaved(onLocalAdded, onClose, claimedDevice, savedLocalHardware) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && claimedDevice.value == null
                ) { DeviceAddDialogFinishLabel(savedWifiHardware = savedWifiHardware) }
            }
            else if (addMode.value == "verifyStandLabel") {
                // verifyStandLabel asks the user to confirm the connected stand by scanning or
                // typing its label code before authorizing it.
                Text("确认站架身份", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                // Shows the last six characters of discoveryHardware in upper case; for example,
                // "abc123def456" is shown as "DEF456".
                Text("设备尾号 " + ble.discoveryHardware.takeLast(6).uppercase())
                Button(onClick = { ble.scanCode(qrScanner, addMode, discoveryFlow, nearbySelection) }, enabled = !busy.value) { Text("扫描站架绑定码") }
                // Input is cut to 32 characters, so pasting a 40-character string keeps only the
                // first 32.
                OutlinedTextField(value = code.value, onValueChange = { text: String ->
                    code.value = text.take(32)
                }, enabled = !busy.value, label = { Text("站架绑定码") })
                // The code is read when the button is clicked, and the button stays disabled while
                // the field is blank or an action is running.
                OutlinedButton(
                    onClick = { DeviceAddDialogAuthorizeNearby(
                        scope = scope,
                        busy = busy,
                        nearbySelection = nearbySelection,
                        error = error,
                        ble = ble,
                        client = client,
                        user = user,
                        onAdded = onAdded,
                        claimedDevice = claimedDevice,
                        verifiedRecoveryLabel = verifiedRecoveryLabel,
                        recoveryNeedsWifi = recoveryNeedsWifi,
                        addMode = addMode,
                        actionJob = actionJob,
                        code = code.value
                    ) },
                    enabled = !busy.value && code.value.isNotBlank()
                ) { Text("确认身份并继续") }
            }
            else if (addMode.value == "wifi") {
                // The wifi mode collects the SSID and password and sends them to the connected
                // stand, unless Wi-Fi is already saved for the target or reported as connected.
                Text("连接家中 Wi-Fi", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "请选择支持 2.4 GHz 的家庭网络，设备连接成功后会自动添加。",
                    color = Color(0xFF70857A),
                    fontSize = 14.sp
                )
                // This status row appears only while provisioning is not yet allowed, the stand
                // has no Wi-Fi and nothing is running. The spinner shows during a scan or a
                // connect.
                if (!ble.provisionAllowed && !ble.wifiConnected && !busy.value) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (ble.scanning || ble.connecting) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        }
                        Text(
                            if (ble.scanning || ble.connecting) {
                                "正在连接刚才扫描的设备…"
                            }
                            else {
                                "请靠近站架并开启蓝牙。"
                            }
                        )
                    }
                    // Retry is hidden during a scan or connect. In the discovery flow it
                    // reconnects to the selected stand, and does nothing when no stand is
                    // selected; otherwise it starts the quick-add permission path.
                    if (!ble.scanning && !ble.connecting) {
                        TextButton(onClick = {
                            if (discoveryFlow.value) {
                                nearbySelection.value?.let { nearby: NearbyStand ->
                                    ble.connect(nearby)
                                }
                            } else {
                                attemptQuickAdd(quickPermissions, error, attempted)
                            }
                        }) {
                            Text("重试连接")
                        }
                    }
                }
                // The suffix prefers discoveryHardware and falls back to targetHardware when the
                // former is blank. For example, a blank discoveryHardware with targetHardware
                // "xyz987654321" shows "654321"; when both are blank the placeholder text is
                // shown.
                if (!ble.wifiConnected) {
                    Text(
                        color = Color(0xFF123D32),
                        fontSize = 13.sp,
                        text = "设备尾号 " +
                            ((ble.discoveryHardware.takeIf { it.isNotBlank() } ?: targetHardware.value).takeLast(6).uppercase().takeIf { sequence: CharSequence -> sequence.isNotBlank() } ?: "待确认") +
                            " · 将网络信息发送到这台设备，请先核对机身尾号。"
                    )
                }
                // wifiReady requires a non-blank target that matches the hardware recorded as
                // having Wi-Fi saved, so two blank values never count as ready.
                val wifiReady = targetHardware.value.isNotBlank() && savedWifiHardware.value == targetHardware.value
                if (wifiReady) {
                    Text("Wi-Fi 已保存，正在确认是否添加到账号。", color = standMuted)
                }
                if (!wifiReady && !ble.wifiConnected) {
                    // The inputs are hidden once wifiReady is true or the stand reports Wi-Fi.
                    // wifiPermissionsRevision is passed as version, so every increment gives the
                    // picker a new argument value.
                    HomeWifiPicker(
                        ssid = ssid.value,
                        onSelected = { value: String ->
                            // A different network invalidates the typed password
                            if (ssid.value != value) {
                                password.value = ""
                            }
                            ssid.value = value
                        },
                        enabled = !busy.value,
                        version = wifiPermissionsRevision.intValue
                    )
                }
                // The password field follows the same visibility rule as the picker. It is not
                // checked in requiredReady, so an empty password does not disable the button.
                if (!wifiReady && !ble.wifiConnected) {
                    OutlinedTextField(
                        value = password.value,
                        onValueChange = { value: String ->
                            password.value = value
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy.value,
                        label = { Text("Wi-Fi 密码") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation()
                    )
                }
                // This value decides whether the button is enabled. It is true when wifiReady
                // holds. Otherwise it needs an SSID, or Wi-Fi already connected, plus one of
                // recoveryNeedsWifi, provisionAllowed or wifiConnected. For example, with ssid
                // "Home" and all three flags false the result is false.
                val requiredReady = wifiReady || (
                    (ssid.value.isNotBlank() || ble.wifiConnected) &&
                        (recoveryNeedsWifi.value || ble.provisionAllowed || ble.wifiConnected)
                    )
                // Besides requiredReady, the button is also enabled whenever a device is already
                // claimed, so the claim step can still be finished after the Wi-Fi inputs have
                // been hidden.
                Button(onClick = ConnectAndAddAction(
                    ble,
                    scope,
                    busy,
                    pendingClaim,
                    discoveryFlow,
                    savedLocalHardware,
                    targetHardware,
                    savedWifiHardware,
                    claimedDevice,
                    ssid,
                    error,
                    completionHint,
                    recoveryNeedsWifi,
                    password,
                    nearbySelection,
                    verifiedRecoveryLabel,
                    client,
                    user,
                    recovery,
                    onClose,
                    onAdded,
                    name,
                    provisioningType,
                    actionJob
                ), modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp), enabled = !busy.value && (
                    claimedDevice.value != null ||
                        requiredReady
                    )) {
                    // ConnectButtonLabel returns a function that is called at once with the
                    // button's RowScope. Its text depends on wifiReady, busy, completionHint and
                    // claimedDevice.
                    ConnectButtonLabel(
                        savedForTarget = wifiReady,
                        busy = busy,
                        completionHint = completionHint,
                        claimedDevice = claimedDevice
                    )(this)
                }
                // && binds tighter than ||, so the hotspot fallback appears on any error, or when
                // the link is fully idle with neither provisioning allowed nor Wi-Fi connected.
                // The click closes Bluetooth and leaves the discovery flow before switching mode.
                if (error.value != null || !ble.scanning && !ble.connecting && !ble.provisionAllowed && !ble.wifiConnected) {
                    TextButton(
                        onClick = {
                            ble.close()
                            discoveryFlow.value = false
                            addMode.value = "hotspot"
                        },
                        enabled = !busy.value
                    ) { Text("使用热点配网") }
                }
            }
            else if (addMode.value == "transfer") {
                // When transferHotspot equals the bare prefix string, the subtitle names hotspots
                // starting with that prefix; otherwise it names the exact hotspot stored in
                // transferHotspot.
                AddMethodCard(
                    title = "确认添加站架",
                    subtitle = (
                        "在站架旁连接 " +
                            (if (transferHotspot.value == "ParrotStand-") "ParrotStand- 开头的热点" else transferHotspot.value) +
                            "，打开站架页面并确认添加，然后按提示连接家中 Wi-Fi。"
                        )
                ) {
                    // AddMethodCardContent returns a function that is called at once with the
                    // receiver of the card's content lambda, so it draws inside the card.
                    AddMethodCardContent(
                        context = context,
                        ble = ble,
                        scope = scope,
                        recovery = recovery,
                        api = client,
                        user = user,
                        onClose = onClose,
                        onAdded = onAdded,
                        busy = busy,
                        transferUrl = transferUrl,
                        transferOpened = transferOpened,
                        error = error,
                        pendingClaim = pendingClaim,
                        discoveryFlow = discoveryFlow,
                        nearbySelection = nearbySelection,
                        verifiedRecoveryLabel = verifiedRecoveryLabel,
                        recoveryNeedsWifi = recoveryNeedsWifi,
                        scannedHandoffPending = scannedHandoffPending,
                        silentTransferCheck = silentTransferCheck,
                        completionHint = completionHint,
                        name = name,
                        savedLocalHardware = savedLocalHardware,
                        targetHardware = targetHardware,
                        claimedDevice = claimedDevice,
                        provisioningType = provisioningType,
                        addMode = addMode,
                        transferHotspot = transferHotspot,
                        targetBluetooth = targetBluetooth,
                        provisionHint = provisionHint,
                        actionJob = actionJob
                    )(this)
                }
            }
            else if (addMode.value == "hotspot") {
                // The hotspot mode connects through the stand's own access point. Its wording and
                // its submit rule both differ between recovery and normal adding.
                Text("通过热点连接 Wi-Fi", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                Text(color = Color(0xFF70857A), fontSize = 14.sp, text = if (recovery == null) "连接家中 Wi-Fi 后，返回这里继续添加设备。" else "请连接家中 Wi-Fi，并保持设备通电。")
                // The hotspot card receives the scanner launcher and the code holder, so a scan or
                // typed code there feeds the same code and pendingClaim values the submit button
                // reads below.
                AddMethodCard(title = "连接站架热点", subtitle = "1. 连接 ParrotStand- 开头的 Wi-Fi，提示无法上网时选择保持连接。") { DeviceAddDialogHotspotCard(recovery, context, ble, qrScanner, busy, pendingClaim, addMode, discoveryFlow, nearbySelection, code) }
                // While busy the button is always disabled. In recovery mode it is enabled without
                // a code; otherwise pendingClaim is preferred and code is used only when
                // pendingClaim is null. For example, pendingClaim "" with code "ABC" uses "",
                // which is blank, so the button stays disabled.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    enabled = if (busy.value) false else recovery != null || !(
                        pendingClaim.value ?: code.value
                        )
                        .isBlank(),
                    onClick = { bind(
                        ble = ble,
                        scope = scope,
                        busy = busy,
                        discoveryFlow = discoveryFlow,
                        nearbySelection = nearbySelection,
                        verifiedRecoveryLabel = verifiedRecoveryLabel,
                        recoveryNeedsWifi = recoveryNeedsWifi,
                        scannedHandoffPending = scannedHandoffPending,
                        silentTransferCheck = silentTransferCheck,
                        recovery = recovery,
                        api = client,
                        user = user,
                        onClose = onClose,
                        onAdded = onAdded,
                        completionHint = completionHint,
                        name = name,
                        savedLocalHardware = savedLocalHardware,
                        targetHardware = targetHardware,
                        claimedDevice = claimedDevice,
                        provisioningType = provisioningType,
                        pendingClaim = pendingClaim,
                        addMode = addMode,
                        transferHotspot = transferHotspot,
                        transferUrl = transferUrl,
                        targetBluetooth = targetBluetooth,
                        provisionHint = provisionHint,
                        error = error,
                        actionJob = actionJob,
                        code = if (recovery != null) "" else (
                            pendingClaim.value ?: code.value
                            )
                    ) },
                    shape = RoundedCornerShape(10.dp)
                ) { DeviceAddDialogHotspotSubmitLabel(recovery = recovery, busy = busy) }
                // This reminder stays under the submit button for as long as the hotspot branch is
                // shown, whether or not anything is running.
                Text("连接过程中请保持站架通电。", color = Color(0xFF70857A), fontSize = 12.sp)
            }
            // The progress footer is drawn in every mode while busy, but not while
            // silentTransferCheck is set. It shows completionHint when that is non-blank and the
            // generic adding text otherwise.
            if (busy.value && !silentTransferCheck.value) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Text(
                    (
                        completionHint.value.takeIf { sequence: CharSequence ->
                            sequence.isNotBlank()
                        } ?: "正在添加设备…"
                        ),
                    color = Color(0xFF047857)
                )
                // This second line is part of the same busy-only footer and is hidden together
                // with the progress bar.
                Text(
                    "请保持设备通电，稍候片刻。",
                    color = Color(0xFF70857A),
                    fontSize = 12.sp
                )
            }
            // The spacer sits inside the scrolled column, so it adds 12 dp below the last item at
            // the end of the scroll range.
            Spacer(Modifier.height(12.dp))
        }
    }

    // Closes the dialog only when no device is claimed, a local-add callback exists, and that
    // callback returns true for the saved hardware id. If the callback returns false the dialog
    // stays open, and the callback is not called at all once a device is claimed. The parameters
    // shadow the properties of the same names, so the values passed in at the call site are the
    // ones used.
    private fun finishLocalSaved(
        onLocalAdded: ((String) -> Boolean)?,
        onClose: () -> Unit,
        claimedDevice: MutableState<JSONObject?>,
        savedLocalHardware: MutableState<String>
    ): Unit {
        if (claimedDevice.value == null && onLocalAdded != null && onLocalAdded(savedLocalHardware.value)) {
            onClose()
        }

        return Unit

    }


}
