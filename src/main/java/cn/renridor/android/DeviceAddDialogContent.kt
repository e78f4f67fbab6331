/*
 * Draws one selectable entry for a discovered nearby stand and passes the user's choice to
 * deviceAddDialogSelectNearby. The caller supplies the dialog's MutableState holders. This row
 * reads busy and claimedDevice to decide whether its button is enabled. The holders and
 * collaborators are forwarded to the selection function unchanged, together with the stand this
 * row shows. Any state it writes therefore lands in the same holders the row reads. The instance
 * is drawn by invoking it from composition, and the button is the row's only interactive part.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

// Row in the add-device dialog that offers a discovered nearby stand for selection.
internal class DeviceAddDialogContent(
    private val scope: CoroutineScope,
    private val initialNearby: NearbyStand?,
    private val ble: AndroidDeviceBluetooth,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val onAdded: (JSONObject) -> Unit,
    private val onLocalAdded: ((String) -> Boolean)?,
    private val recovery: JSONObject?,
    private val onClose: () -> Unit,
    private val found: NearbyStand,
    private val busy: MutableState<Boolean>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val nearbySelection: MutableState<NearbyStand?>,
    private val discoveryFlow: MutableState<Boolean>,
    private val pendingClaim: MutableState<String?>,
    private val verifiedRecoveryLabel: MutableState<String?>,
    private val recoveryNeedsWifi: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val completionHint: MutableState<String>,
    private val addMode: MutableState<String>,
    private val savedLocalHardware: MutableState<String>,
    private val savedWifiHardware: MutableState<String>,
    private val name: MutableState<String>,
    private val targetHardware: MutableState<String>,
    private val provisioningType: MutableState<String>,
    private val provisionHint: MutableState<String>,
    private val actionJob: MutableState<Job?>,
) {
    /**
     * As an operator invoke, the caller draws the row by writing the instance name followed by
     * empty parentheses inside a composable.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tinted rounded surface frames the icon so it reads as a badge apart from the
            // text.
            Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFFE7F2EC)) {
                SmartPlayIcon(Modifier.padding(8.dp).size(20.dp))
            }
            // Giving the text column weight 1f lets it take all width left after the icon and
            // button, which keeps the button at the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("智能站架", fontWeight = FontWeight.SemiBold)
                // The suffix comes from nearbyStandSuffix applied to found.name, so rows for
                // different stands can be told apart.
                Text("尾号 ${nearbyStandSuffix(found.name)}", color = Color(4285564282), fontSize = 12.sp)
            }
            // The lambda is rebuilt only when one of these keys changes. The state holders are not
            // keys, but their values are read when the selection runs, so a tap sees the current
            // values without a rebuild.
            val onSelect = remember(scope, initialNearby, ble, api, user, onAdded, onLocalAdded, recovery, onClose, found) {
                {
                    deviceAddDialogSelectNearby(
                        scope,
                        busy,
                        claimedDevice,
                        nearbySelection,
                        discoveryFlow,
                        pendingClaim,
                        verifiedRecoveryLabel,
                        recoveryNeedsWifi,
                        error,
                        completionHint,
                        initialNearby,
                        ble,
                        onLocalAdded,
                        api,
                        user,
                        onAdded,
                        addMode,
                        savedLocalHardware,
                        savedWifiHardware,
                        recovery,
                        onClose,
                        name,
                        targetHardware,
                        provisioningType,
                        provisionHint,
                        actionJob,
                        found,
                    )
                }
            }
            // The button is enabled only when no action is running and no device has been claimed.
            // Once claimedDevice holds an object, the button stays disabled in this row even after
            // busy clears. Reading both values here recomposes the row when either changes.
            Button(
                onClick = onSelect,
                enabled = !busy.value && claimedDevice.value == null,
                shape = RoundedCornerShape(12.dp),
                contentPadding = PaddingValues(16.dp, 10.dp),
            ) {
                Text("添加")
            }
        }
    }
}
