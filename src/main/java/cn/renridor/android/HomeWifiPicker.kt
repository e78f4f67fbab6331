/*
 * Lets the user choose a home Wi-Fi name from a scan of nearby networks or type it by hand, and
 * pre-fills it from the phone's current network. homeWifiChoices and currentHomeWifiName apply the
 * name and band checks. HomeWifiPicker keeps one HomeWifiScanner across recompositions and calls
 * scan or stop as enabled, version, lifecycle start/stop and the dialog change. The caller owns
 * ssid, receives every new value through onSelected and passes it back in.
 */
package cn.renridor.android

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Usable 2.4 GHz, non-enterprise networks; strongest entry per SSID, current network first.
fun homeWifiChoices(networks: List<HomeWifiNetwork>, current: String): List<HomeWifiNetwork> = networks
    .filter { it.ssid.isNotBlank() && it.ssid != "<unknown ssid>" && !it.ssid.startsWith("ParrotStand-") }
    .filter { it.frequency in 2400..2500 && !it.capabilities.contains("EAP", true) }
    .groupBy { it.ssid }
    .map { (_, values) -> values.maxBy { it.signal } }
    .sortedWith(compareByDescending<HomeWifiNetwork> { it.ssid == current }.thenByDescending { it.signal }.thenBy { it.ssid })

/**
 * Returns the SSID unchanged if it passes the same name checks as homeWifiChoices, otherwise null.
 * A blank name, the placeholder SSID or the excluded prefix therefore never gets auto-selected.
 */
fun currentHomeWifiName(ssid: String): String? = ssid
    .takeIf { it.isNotBlank() && it != "<unknown ssid>" && !it.startsWith("ParrotStand-") }

/**
 * version only acts as a key for the scan effect: changing it while enabled starts another scan.
 */
@Composable
fun HomeWifiPicker(
    ssid: String,
    onSelected: (String) -> Unit,
    enabled: Boolean,
    version: Int = 0
) {
    val context = LocalContext.current
    val scanner = remember { HomeWifiScanner(context) }
    var open by remember { mutableStateOf(false) }
    var manual by remember { mutableStateOf(false) }
    var userEdited by remember { mutableStateOf(false) }
    // rememberUpdatedState lets the long-lived lifecycle observer and the auto-fill effect read
    // the latest ssid, enabled and callback without being restarted.
    val currentSsid by rememberUpdatedState(ssid)
    val currentOnSelected by rememberUpdatedState(onSelected)
    // Only the fine-location result decides: if it is granted a scan starts, otherwise denied()
    // runs even when coarse location was granted.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result[Manifest.permission.ACCESS_FINE_LOCATION] == true) scanner.scan() else scanner.denied()
    }
    val currentEnabled by rememberUpdatedState(enabled)
    // When the context is not a LifecycleOwner, lifecycle is null and no start/stop observer is
    // registered. Scanning then stops only on disposal, on disabling, or on closing the dialog.
    val owner = context as? LifecycleOwner
    val lifecycle = owner?.lifecycle

    // The observer is re-registered if the scanner or lifecycle changes. Disposal also stops the
    // scanner so that no scan outlives the picker.
    DisposableEffect(scanner, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                scanner.stop()
                open = false
            }
            if (event == Lifecycle.Event.ON_START && currentEnabled) scanner.scan()
        }
        lifecycle?.addObserver(observer)
        onDispose {
            lifecycle?.removeObserver(observer)
            scanner.stop()
        }
    }
    // Runs on first composition and whenever enabled or version changes: enabling starts a scan,
    // and disabling stops it and closes the dialog.
    LaunchedEffect(enabled, version) {
        if (enabled) scanner.scan() else {
            scanner.stop()
            open = false
        }
    }
    // Fills in the current network once the scanner reports it, but only while the field is blank
    // and the user has neither switched to manual mode nor picked or typed a name. userEdited
    // never resets, so clearing the field later does not refill it.
    LaunchedEffect(scanner.current, enabled) {
        if (enabled && !manual && !userEdited && currentSsid.isBlank()) {
            currentHomeWifiName(scanner.current)?.let(currentOnSelected)
        }
    }

    // Opens the dialog first so it can show progress or messages. It scans at once if permission
    // is held; otherwise it requests both location permissions and the launcher callback scans.
    fun choose() {
        open = true
        if (scanner.permitted()) scanner.scan() else permission.launch(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (!manual) Text("Wi-Fi 名称")
        OutlinedButton(
            onClick = { choose() },
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)
        ) {
            Text(if (ssid.isBlank()) "选择家中 Wi-Fi" else ssid, Modifier.weight(1f))
            Text("⌄")
        }
        if (scanner.scanning) Text("正在搜索附近 Wi-Fi…")
        if (manual) OutlinedTextField(
            value = ssid,
            onValueChange = { userEdited = true; onSelected(it) },
            label = { Text("Wi-Fi 名称") },
            singleLine = true,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth()
        )
        TextButton(onClick = { manual = !manual }, enabled = enabled) {
            Text(if (manual) "收起手动输入" else "找不到网络？手动输入")
        }
    }
    // The dialog shows only while both open and enabled are true, so disabling hides it even
    // before the effect resets open.
    if (open && enabled) AlertDialog(
        onDismissRequest = { open = false; scanner.stop() },
        title = { Text("选择附近 Wi-Fi") },
        text = {
            Column(
                Modifier
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("仅显示支持的 2.4 GHz 网络")
                if (scanner.scanning) LinearProgressIndicator(Modifier.fillMaxWidth())
                if (scanner.message.isNotBlank()) Text(scanner.message)
                scanner.networks.forEach { network ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clickable { userEdited = true; onSelected(network.ssid); manual = false; open = false; scanner.stop() }
                            .padding(vertical = 12.dp)
                    ) {
                        Text(network.ssid)
                        Text(
                            buildString {
                                // Tags the row whose SSID equals the scanner's current network.
                                if (network.ssid == scanner.current) append("手机当前网络 · ")
                                // Three bands on signal: -60 and above gets the first label, below
                                // -60 down to -75 the second, anything lower the third. For
                                // example, -70 gets the middle label.
                                append(if (network.signal >= -60) "信号强" else if (network.signal >= -75) "信号中" else "信号弱")
                            }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { choose() },
                enabled = !scanner.scanning
            ) { Text("重新搜索") }
        },
        dismissButton = {
            TextButton(onClick = { manual = true; open = false; scanner.stop() }) {
                Text("手动输入")
            }
        }
    )
}
