/*
 * Holds every piece of state for the offline stand page, most of it remembered per hardware id, so
 * opening another stand starts from fresh values. While shown, it claims the stand exclusively
 * from the Bluetooth session and, once permissions are granted, runs the weigh loop that fills
 * packet, samples and the messages. From the link and the latest packet it derives availability,
 * the flags byte and a connection summary, picks the title, and hands all the state to
 * LocalStandDetailDevicePage. Three overlays are drawn on top from state alone: a pending
 * confirmation, the plan editor while plan is at least 0, and the Wi-Fi sheet.
 */
package cn.renridor.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

/**
 * A stand kept over Bluetooth alone: one the phone added locally, or a bound stand ([linked], terminal id) while the
 * cloud cannot be reached. It links to the stand by its hardware id and reads its 64-byte status (the weigh loop),
 * and offers the pages the stand serves offline: overview with the auto reward, weighing saved to the phone's
 * records, feeding by hand and its plans, presets, information with Wi-Fi setup and removal. [selectedPage] is the
 * page it opens on; [navigateTo] follows its page changes in the stack that holds it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LocalStandDetail(
    api: RenriDorApiClient,
    user: AppUser,
    hardware: String,
    name: String,
    linked: JSONObject?,
    terminal: Int,
    selectedPage: String,
    navigateTo: (String) -> Unit,
    remove: (() -> Unit)?,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = LocalStandBluetoothSession.current
    // Built with terminal 0 and type "smart_stand" for this hardware id; the disposable effect
    // keyed on the same hardware closes the old instance when the id changes.
    val bluetooth = remember(hardware) { AndroidDeviceBluetooth(context, api, user.id, 0, "smart_stand", scope, hardware) }
    // flight marks stands with a feed pending, keyed by hardware id; records holds the weighing
    // history text under historyKey.
    val flight = remember { context.getSharedPreferences("stand-local-flight", Context.MODE_PRIVATE) }
    val records = remember { context.getSharedPreferences("stand-local-records", Context.MODE_PRIVATE) }
    // A null key becomes blank, and a blank key disables saving in LocalStandDetailWeightActions.
    val historyKey = remember(hardware) { LocalStandActivityContract.historyKey(AppEnvironment.API_BASE_URL, user.id, terminal, hardware).orEmpty() }
    val packet = remember(hardware) { mutableStateOf<ByteArray?>(null) }
    val weighConfirmed = remember(hardware) { mutableStateOf(false) }
    // Starts true when flight already holds an entry under this hardware id.
    val pendingFeed = remember(hardware) { mutableStateOf(flight.contains(hardware)) }
    val samples = remember(hardware) { mutableStateOf(emptyList<Double>()) }
    val busy = remember(hardware) { mutableStateOf(false) }
    val message = remember(hardware) { mutableStateOf("") }
    // -1 keeps the plan editor closed; a value of 0 or more is the slot being edited and becomes
    // the first byte of command 4.
    val plan = remember(hardware) { mutableIntStateOf(-1) }
    // From Android 12 (S) the Bluetooth scan and connect runtime permissions are requested; on
    // older versions Bluetooth scanning needs fine location instead.
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // Not keyed, so it is checked once; afterwards only the launcher result below changes it.
    val permissionGranted = remember {
        mutableStateOf(permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED })
    }
    val weighMessage = remember(hardware) { mutableStateOf("") }
    val confirmation = remember(hardware) { mutableStateOf<StandConfirmation?>(null) }
    // The stored text is split into lines and blank ones are dropped; the weight actions write it
    // newest first.
    val weights = remember(historyKey) { mutableStateOf(records.getString(historyKey, null)?.lines()?.filter { it.isNotBlank() }.orEmpty()) }
    val portions = remember(hardware) { mutableIntStateOf(1) }
    val planTime = remember(hardware) { mutableStateOf("08:00") }
    val planDays = remember(hardware) { mutableIntStateOf(127) }
    val planCycles = remember(hardware) { mutableIntStateOf(1) }
    val planEnabled = remember(hardware) { mutableStateOf(true) }
    val planAutomatic = remember(hardware) { mutableStateOf(false) }
    val networkSettings = remember(hardware) { mutableStateOf(false) }
    val channel = remember(hardware) { mutableIntStateOf(1) }
    val weighRetry = remember(hardware) { mutableIntStateOf(0) }
    val feedingTab = remember(hardware) { mutableStateOf("manual") }
    // Keyed on selectedPage too, so a new page from the caller replaces any page chosen here.
    val localPage = remember(hardware, selectedPage) { mutableStateOf(selectedPage) }
    val page = localPage.value
    // Gives the long-running weigh loop the current page without restarting it whenever the page
    // changes.
    val currentPage = rememberUpdatedState(page)
    val request = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        permissionGranted.value = granted.values.all { it }
    }
    // The session's own link to the stand is given up while this page holds the stand.
    DisposableEffect(hardware) {
        session?.setExclusive("local-stand", true)
        onDispose {
            session?.setExclusive("local-stand", false)
            // Runs after the exclusive claim is released, also when hardware changes and the old
            // instance is disposed.
            bluetooth.close()
        }
    }
    // Without permission the effect only launches the request; when the result sets the flag true,
    // the key changes and the effect restarts into the weigh loop, which is cancelled when
    // hardware or permission changes.
    LaunchedEffect(hardware, permissionGranted.value) {
        if (!permissionGranted.value) request.launch(permissions)
        else localStandDetailWeighLoop(bluetooth, hardware, weighRetry, busy, weighConfirmed, currentPage, weighMessage, samples, packet, channel, message, confirmation)
    }
    val bytes = packet.value
    // Only a link to the same hardware counts; a connection to another stand leaves every offline
    // control disabled.
    val exactLocalLink = bluetooth.connected && bluetooth.discoveryHardware == hardware
    // A link alone is not enough: a status packet must have been read as well.
    val available = exactLocalLink && bytes != null
    // Byte 1 is read unsigned (0 to 255); with no packet all flags are 0.
    val flags = (bytes?.get(1)?.toInt() ?: 0) and 0xFF
    // Checked in order, so a link without a packet shows "reading status" even while a scan is
    // still running.
    val connection = when {
        available -> LocalStandConnectionPresentation("蓝牙已连接", "离线操作可用")
        exactLocalLink -> LocalStandConnectionPresentation("蓝牙已连接", "正在读取站架状态")
        bluetooth.connecting || bluetooth.scanning -> LocalStandConnectionPresentation("正在连接蓝牙…", "请靠近站架")
        else -> LocalStandConnectionPresentation("蓝牙未连接", "请靠近通电的站架并开启蓝牙")
    }
    // An unknown page gets an empty title.
    val title = when (page) {
        "overview" -> name.ifBlank { "智能站架" }
        "ble" -> "称重"
        "feeding" -> "喂食"
        "settings" -> "照护设置"
        "weight" -> "自动体重"
        "information" -> "设备信息"
        "updates" -> "固件更新"
        else -> ""
    }
    val back = LocalStandDetailBackAction(selectedPage, page, onBack, navigateTo, localPage, message)
    DevicePage(title, busy.value, true, back, null) {
        // Passes whether flag bit 0x20 is set, a retry lambda that bumps weighRetry when permitted
        // or asks for permissions again, and the packet wrapped as a little-endian buffer.
        LocalStandDetailDevicePage(
            page, linked, available, flags and 0x20 != 0, name, exactLocalLink, packet, weighConfirmed, pendingFeed, flight, hardware,
            samples, scope, bluetooth, connection,
            { if (permissionGranted.value) weighRetry.intValue += 1 else request.launch(permissions) },
            context, user, navigateTo, localPage, samples.value.lastOrNull(), flags, channel, weighRetry, selectedPage, back,
            bytes?.let { ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN) }, feedingTab, remove, busy, message, plan,
            permissionGranted, weighMessage, confirmation, weights, api, terminal, historyKey, records, portions, planTime,
            planDays, planCycles, planEnabled, planAutomatic, networkSettings,
        )
    }
    // close runs before perform, so a new confirmation set by the action itself is not cleared.
    confirmation.value?.let { open ->
        val close = { confirmation.value = null }
        StandDialog(close, { Text(open.title) }, {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(open.message, color = standMuted, fontSize = 14.sp)
                open.summary.forEach { (label, value) -> StandDataRow(label, value) }
            }
        }, {
            StandConfirmButton({
                close()
                open.perform()
            }, destructive = open.destructive) { Text(open.button) }
        }, { TextButton(close) { Text("取消") } })
    }
    // The plan editor: the slot's time, portions and switches, saved with command 4
    // [slot, minutes LE, days, portions, flags (0x01 enabled, 0x04 automatic)].
    if (plan.intValue >= 0) {
        // Only a whole "HH:MM" from 00:00 to 23:59 parses, after trimming; "08:30" gives 8 × 60 +
        // 30 = 510, and "8:30" or "24:00" give null, which disables Save.
        val minutes = Regex("([01][0-9]|2[0-3]):([0-5][0-9])").matchEntire(planTime.value.trim())
            ?.let { it.groupValues[1].toInt() * 60 + it.groupValues[2].toInt() }
        StandDialog({ plan.intValue = -1 }, { Text("定时计划") }, {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(planTime.value, { planTime.value = it }, label = { Text("喂食时间") }, singleLine = true)
                // Reads bytes 33 and 39 of the packet, with 1 for each when there is no packet.
                StandFeedingPortion(planCycles.intValue, !busy.value, bytes?.get(33)?.toInt() ?: 1, bytes?.get(39)?.toInt() ?: 1) {
                    planCycles.intValue = it
                }
                StandSettingRow("启用", "") { StandSwitch(planEnabled.value, { planEnabled.value = it }) }
            }
        }, {
            StandConfirmButton({
                // planAutomatic has no switch in this dialog, so its current value is sent;
                // enabled and not automatic gives 0x01.
                val flagsByte = (if (planEnabled.value) 0x01 else 0) or (if (planAutomatic.value) 0x04 else 0)
                // For slot 0 at 510 minutes (0x1FE) the payload starts 0, 0xFE, 0x01; the !!
                // relies on Save being enabled only when minutes parsed.
                sendLocalStandCommand(
                    exactLocalLink, flight, hardware, scope, packet, busy, weighConfirmed, pendingFeed, message, samples, bluetooth, plan, 4,
                    byteArrayOf(plan.intValue.toByte(), minutes!!.toByte(), (minutes shr 8).toByte(), planDays.intValue.toByte(), planCycles.intValue.toByte(), flagsByte.toByte()),
                )
            }, enabled = minutes != null && available && !busy.value) { Text("保存") }
        }, { TextButton({ plan.intValue = -1 }) { Text("取消") } })
    }
    // Dismissing the sheet only resets the flag; it does not wait for a submit in progress.
    if (networkSettings.value) {
        ModalBottomSheet({ networkSettings.value = false }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row { Text("连接家中 Wi-Fi", color = standText, fontSize = 20.sp, fontWeight = FontWeight.SemiBold) }
                // The page's busy flag is shared with the form, so the page's other controls are
                // disabled while Wi-Fi is being sent.
                LocalStandWifiForm(hardware, busy.value, { busy.value = it }, LocalStandConfigurer(bluetooth))
            }
        }
    }
}
