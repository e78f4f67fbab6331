/*
 * Renders one card for each reset receipt that awaits unbind confirmation on the current terminal
 * page. None of the buttons calls the server directly; each one writes into caller-owned state
 * instead. The unbind button stores the receipt in deleting, the recovery button stores it in
 * recovering, and the refresh button bumps the refresh counter. Every button is disabled while
 * busy is true.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * The class only reads resetReceipts, devices and busy, and only writes deleting, recovering and
 * refresh; the caller owns all six states.
 */
internal class DeviceListPageContent(
    private val resetReceipts: MutableState<List<JSONObject>>,
    private val devices: MutableState<List<JSONObject>>,
    private val deleting: MutableState<JSONObject?>,
    private val recovering: MutableState<JSONObject?>,
    private val refresh: MutableIntState,
    private val busy: MutableState<Boolean>
) {
    // Shows a card for every reset receipt of this terminal type that still needs confirmation,
    // unless the matching device is already pending deletion.
    @Composable
    operator fun invoke(scope: ColumnScope, pageType: String) {
        // optInt returns 0 when "id" is absent, so a receipt and a device that both lack an id
        // count as the same device here.
        for (receipt in resetReceipts.value.filter { receipt ->
                receipt.optString("resetStatus") == "confirmation_required" &&
                    receipt.optString("terminalType") == pageType &&
                    devices.value.none { device ->
                        device.optInt("id") == receipt.optInt("id") &&
                            device.optBoolean("deletionPending")
                    }
            }
        ) {
            DeviceCard("设备 #${receipt.optInt("id")} · 需要完成解绑") {
                Text(receipt.optString("message"))
                // The filter above has already required this status, so every card shown gets this
                // button.
                if (receipt.optString("resetStatus") == "confirmation_required") {
                    // The click only records the receipt in deleting; no request is made here.
                    StandPrimaryButton(
                        onClick = {
                            deleting.value = receipt
                        },
                        enabled = !busy.value
                    ) {
                        Text("完成解绑")
                    }
                }
                // optBoolean returns false when the key is missing, so receipts without
                // "networkRecovery" show no recovery button.
                if (receipt.optBoolean("networkRecovery")) {
                    TextButton(
                        onClick = {
                            recovering.value = receipt
                        },
                        enabled = !busy.value
                    ) {
                        Text("恢复网络")
                    }
                }
                // Each click increments the shared counter, for example from 3 to 4, so code that
                // watches it can reload.
                TextButton(
                    onClick = {
                        refresh.intValue = refresh.intValue + 1
                    },
                    enabled = !busy.value
                ) {
                    Text("刷新")
                }
            }
        }
    }
}
