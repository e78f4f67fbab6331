/*
 * Renders the body of the device-add sheet: a height-capped column whose header (a leave button
 * and a title) is shown in any mode except "choose", followed by caller-supplied content. The
 * class holds only references. Every flow value it receives is a MutableState shared with the
 * caller. The column reads addMode to decide on the header, and the leave button passes the
 * states, together with ble, recovery and onClose, to leaveFlow.
 */
package cn.renridor.android

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Taking MutableState objects rather than plain values means any writes made through them land in
 * the same state the caller observes and recomposes on. The constructor itself reads nothing.
 */
internal class DeviceAddDialogSheetContent(
    private val configuration: Configuration,
    private val expanded: Boolean,
    private val contentHeight: Float?,
    private val addMode: MutableState<String>,
    private val ble: AndroidDeviceBluetooth?,
    private val recovery: JSONObject?,
    private val onClose: () -> Unit,
    private val actionJob: MutableState<Job?>,
    private val busy: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
    private val completionHint: MutableState<String>,
    private val discoveryFlow: MutableState<Boolean>,
    private val nearbySelection: MutableState<NearbyStand?>,
    private val provisionHint: MutableState<String>,
    private val pendingClaim: MutableState<String?>,
    private val targetHardware: MutableState<String>,
    private val targetBluetooth: MutableState<String?>,
    private val transferHotspot: MutableState<String>,
    private val transferUrl: MutableState<String?>,
    private val transferOpened: MutableState<Boolean>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val addContent: @Composable () -> Unit
) {
    @Composable
    operator fun invoke(
        sheetScope: ColumnScope
    ) {
        // The max height comes from standDiscoverySheetHeight, given screen height in dp, font
        // scale, the expanded flag and the optional measured content height. The result is used as
        // dp, so the column may be shorter than this but never taller.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = standDiscoverySheetHeight(
                    configuration.screenHeightDp,
                    configuration.fontScale,
                    expanded,
                    contentHeight
                ).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 非选择模式时显示离开按钮与左对齐标题
            if (addMode.value != "choose") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Arguments are positional, so their order must match leaveFlow's parameters.
                    // Several share a type (password, provisionHint and transferHotspot are all
                    // MutableState<String>), so a swapped pair would still compile.
                    TextButton(onClick = {
                        leaveFlow(
                            ble,
                            recovery,
                            onClose,
                            actionJob,
                            busy,
                            password,
                            error,
                            completionHint,
                            discoveryFlow,
                            nearbySelection,
                            provisionHint,
                            pendingClaim,
                            targetHardware,
                            targetBluetooth,
                            transferHotspot,
                            transferUrl,
                            transferOpened,
                            claimedDevice,
                            addMode
                        )
                    }) {
                        Text(text = "离开")
                    }
                    // The row is arranged from the start, so the title sits left-aligned directly
                    // after the leave button.
                    Text(
                        text = "添加设备",
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // With fill = false the box takes its content's own height, capped at whatever space
            // is left under the header within the column's height limit.
            Box(modifier = Modifier.weight(1f, fill = false)) {
                // The content is drawn in every mode. In "choose" mode there is no header, so it
                // starts at the top of the column.
                addContent()
            }
        }
    }
}
