/*
 * Renders the buttons for a card that helps the user get the phone back online and then finish
 * adding a stand. One button opens the system Wi-Fi settings, one opens the stand's page in a
 * browser, and one hands the pending claim to bind. Every piece of state is a caller-owned
 * MutableState, so the card reads current values and writes results back into state the caller
 * shares with bind. While busy is true, all three buttons are disabled, so an action in progress
 * can't be started again from here.
 */
package cn.renridor.android

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Holds shared state holders rather than values, so each click reads whatever is current at that
 * moment.
 */
internal class AddMethodCardContent(
    private val context: Context,
    private val ble: AndroidDeviceBluetooth,
    private val scope: CoroutineScope,
    private val recovery: JSONObject?,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val onClose: () -> Unit,
    private val onAdded: (JSONObject) -> Unit,
    private val busy: MutableState<Boolean>,
    private val transferUrl: MutableState<String?>,
    private val transferOpened: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val pendingClaim: MutableState<String?>,
    private val discoveryFlow: MutableState<Boolean>,
    private val nearbySelection: MutableState<NearbyStand?>,
    private val verifiedRecoveryLabel: MutableState<String?>,
    private val recoveryNeedsWifi: MutableState<Boolean>,
    private val scannedHandoffPending: MutableState<Boolean>,
    private val silentTransferCheck: MutableState<Boolean>,
    private val completionHint: MutableState<String>,
    private val name: MutableState<String>,
    private val savedLocalHardware: MutableState<String>,
    private val targetHardware: MutableState<String>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val provisioningType: MutableState<String>,
    private val addMode: MutableState<String>,
    private val transferHotspot: MutableState<String>,
    private val targetBluetooth: MutableState<String?>,
    private val provisionHint: MutableState<String>,
    private val actionJob: MutableState<Job?>,
) {
    @Composable
    operator fun invoke(col: ColumnScope) {
        // Keyed only on context, so the same lambda survives recomposition until the Context
        // changes.
        val openWifi: () -> Unit =
            remember(context) {
                { context.startActivity(Intent("android.settings.WIFI_SETTINGS")) }
            }
        OutlinedButton(
            onClick = openWifi,
            enabled = !busy.value,
        ) {
            Text("打开 Wi-Fi 设置")
        }
        // The lambda reads transferUrl when clicked, not when remembered, so a later URL change
        // still takes effect.
        val openTransfer: () -> Unit =
            remember(context) {
                {
                    // Falls back to the stand's own setup page address
                    val url = transferUrl.value ?: "http://192.168.4.1/"
                    // Opening a URL needs an app that handles ACTION_VIEW, and startActivity
                    // throws when none is installed.
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        // Set only after startActivity returns without throwing, so a failed
                        // launch never marks the page as opened.
                        transferOpened.value = true
                    } catch (e: ActivityNotFoundException) {
                        // Reports the problem through the shared error state and leaves
                        // transferOpened as it was.
                        error.value = "请安装浏览器后重试。"
                    }
                }
            }
        Button(
            onClick = openTransfer,
            enabled = !busy.value,
        ) {
            // A null transferUrl means no specific page is known yet, so the label offers the
            // setup page; a set URL is labelled as the confirmation page.
            Text(if (transferUrl.value == null) "打开站架配网页面" else "打开站架确认页面")
        }
        // Tells the user to come back after the phone is online again, before pressing the
        // continue button below.
        Text("手机恢复上网后，返回这里继续添加。")
        // Keyed on the plain values and callbacks; the state holders are read at click time
        // instead.
        val connect: () -> Unit =
            remember(ble, scope, recovery, api, user, onClose, onAdded) {
                {
                    // Without a pending claim there is nothing to continue, so the click silently
                    // does nothing.
                    val payload = pendingClaim.value
                    if (payload != null) {
                        // Passes every shared holder plus the claim payload, so bind can update
                        // busy, error and the rest of the flow state that this card also reads.
                        bind(
                            ble,
                            scope,
                            busy,
                            discoveryFlow,
                            nearbySelection,
                            verifiedRecoveryLabel,
                            recoveryNeedsWifi,
                            scannedHandoffPending,
                            silentTransferCheck,
                            recovery,
                            api,
                            user,
                            onClose,
                            onAdded,
                            completionHint,
                            name,
                            savedLocalHardware,
                            targetHardware,
                            claimedDevice,
                            provisioningType,
                            pendingClaim,
                            addMode,
                            transferHotspot,
                            transferUrl,
                            targetBluetooth,
                            provisionHint,
                            error,
                            actionJob,
                            payload,
                        )
                    }
                }
            }
        // Disabled while busy so the same claim can't be started twice.
        TextButton(
            onClick = connect,
            enabled = !busy.value,
        ) {
            Text("我已联网，继续添加")
        }
    }
}
