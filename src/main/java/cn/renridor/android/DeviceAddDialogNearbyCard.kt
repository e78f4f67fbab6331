/*
 * Builds the body of the add-device dialog's nearby section. From top to bottom it shows a scan
 * status row with a rediscover button, a hint when no stand has been found, and a shortcut to the
 * system permission page when the current error is about permissions. It then adds a confirm
 * button once a device has been claimed, and one card for each discovered stand. Bluetooth
 * scanning, message and nearby list are read on every recomposition. Writes go only to busy, error
 * and actionJob here, while the many other states are handed on to runDeviceAdd and
 * DeviceAddDialogContent.
 */
package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Renders the nearby-stand list for adding a device, one DeviceAddDialogContent row a stand. Every
 * MutableState is passed in by the caller, so writes made here show up wherever else the caller
 * reads that same state.
 */
internal class DeviceAddDialogNearbyCard(
    private val bluetooth: AndroidDeviceBluetooth,
    private val context: Context,
    private val scope: CoroutineScope,
    private val recovery: JSONObject?,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val onClose: () -> Unit,
    private val onAdded: (JSONObject) -> Unit,
    private val quickPermissions: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val error: MutableState<String?>,
    private val attempted: MutableState<Set<String>>,
    private val busy: MutableState<Boolean>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val completionHint: MutableState<String>,
    private val name: MutableState<String>,
    private val savedLocalHardware: MutableState<String>,
    private val targetHardware: MutableState<String>,
    private val discoveryFlow: MutableState<Boolean>,
    private val verifiedRecoveryLabel: MutableState<String?>,
    private val provisioningType: MutableState<String>,
    private val pendingClaim: MutableState<String?>,
    private val actionJob: MutableState<Job?>,
    private val initialNearby: NearbyStand?,
    private val onLocalAdded: ((String) -> Boolean)?,
    private val nearbySelection: MutableState<NearbyStand?>,
    private val recoveryNeedsWifi: MutableState<Boolean>,
    private val addMode: MutableState<String>,
    private val savedWifiHardware: MutableState<String>,
    private val provisionHint: MutableState<String>,
) {
    // An extension on ColumnScope, so it must be called inside a Column. Each element below is
    // emitted straight into that column, not into a wrapper of its own.
    @Composable
    internal fun ColumnScope.AddMethodCard() {
                Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        ) {
                    // The spinner and its 8dp spacer exist only while scanning, so the status text
                    // shifts left once the scan ends.
                    if (bluetooth.scanning) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    // weight(1f) gives the text all the width the row has left, which keeps the
                    // rediscover button pinned to the end. When idle, the text is the bluetooth
                    // message, or the fallback prompt if that message is empty or only whitespace.
                    Text(
                        text = if (bluetooth.scanning) {
                            "正在发现附近站架…"
                        } else {
                            bluetooth.message.ifBlank { "请开启蓝牙并靠近设备" }
                        },
                        modifier = Modifier.weight(1f),
                        color = Color(0xFF70857A),
                        fontSize = 12.sp,
                    )
                    // Disabled while busy or scanning, so a new quick-add cannot start on top of a
                    // running action or an active scan. The permission launcher and the error and
                    // attempted states are passed on so that attemptQuickAdd can report through
                    // them.
                    TextButton(
                        onClick = {
                            attemptQuickAdd(quickPermissions, error, attempted)
                        },
                        enabled = !busy.value && !bluetooth.scanning,
                    ) { Text("重新发现") }
                }

                // Shown for an empty list whether or not a scan is running, so the QR-code
                // fallback stays visible during the first scan too.
                if (bluetooth.nearby.isEmpty()) {
                    Text(
                        text = "设备通电后稍候片刻；找不到也可扫描机身二维码。",
                        color = Color(0xFF70857A),
                        fontSize = 12.sp,
                    )
                }

                // The settings shortcut depends only on a substring match against the current
                // error text. A permission error worded without that substring gets no button.
                error.value?.let { msg ->
                    if (msg.contains("权限")) {
                        // The package: URI opens the system app-details page for this app, where
                        // the user can grant the permissions that were refused.
                        TextButton(
                            onClick = {
                                context.startActivity(
                                    Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:${context.packageName}"),
                                    ),
                                )
                            },
                            enabled = !busy.value,
                        ) {
                            Text("打开权限设置")
                        }
                    }
                }

                // The confirm step appears only after a device has been claimed. Until then,
                // claimedDevice stays null and this button is not composed.
                if (claimedDevice.value != null) {
                    // Setting busy and clearing error before the launch disables this button and
                    // the others at once, before the coroutine runs. The Job is kept in actionJob
                    // so that any holder of that state can reach the running add.
                    Button(
                        onClick = {
                            busy.value = true
                            error.value = null
                            actionJob.value = scope.launch {
                                // runDeviceAdd receives busy and error along with the other shared
                                // states, so completion and failure are reported through those
                                // same objects.
                                runDeviceAdd(
                                    recovery, api, user, onClose, bluetooth, onAdded,
                                    completionHint, name, savedLocalHardware, targetHardware,
                                    discoveryFlow, claimedDevice, verifiedRecoveryLabel,
                                    provisioningType, pendingClaim, error, busy,
                                )
                            }
                        },
                        enabled = !busy.value,
                    ) {
                        Text("确认已连上家里 2.4GHz WiFi")
                    }
                }

                // key on the device address ties each card's composition state to its device. A
                // card keeps its remembered state when stands are added or reordered in the list.
                bluetooth.nearby.forEach { found ->
                    key(found.device.address) {
                        Surface(shape = RoundedCornerShape(16.dp), color = Color.White) {
                            // A DeviceAddDialogContent is built again on each recomposition from
                            // the current shared states, and the result is called at once with the
                            // trailing ().
                            DeviceAddDialogContent(
                                scope, initialNearby, bluetooth, api, user, onAdded, onLocalAdded, recovery, onClose,
                                found, busy, claimedDevice, nearbySelection, discoveryFlow, pendingClaim,
                                verifiedRecoveryLabel, recoveryNeedsWifi, error, completionHint, addMode,
                                savedLocalHardware, savedWifiHardware, name, targetHardware, provisioningType,
                                provisionHint, actionJob,
                            )()
                        }
                    }
                }
                // The disambiguation hint comes after the list and appears only with two or more
                // stands, for example when two devices are powered on side by side.
                if (bluetooth.nearby.size > 1) {
                    Text(
                        "发现多台设备，请核对机身尾号后选择。",
                        color = Color(0xFF70857A),
                        fontSize = 12.sp,
                    )
                }

    }
}
