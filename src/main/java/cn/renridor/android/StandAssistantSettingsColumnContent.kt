/*
 * Renders one settings row: a label beside a switch bound to the config's "queryEnabled" flag,
 * then an explanatory line. The switch reads its state through
 * standAssistantSettingsConfig(config) and hands each toggle to standAssistantSettingsChange,
 * along with the shared states, scope, API client, path and user.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class StandAssistantSettingsColumnContent(
    private val bindingBusy: MutableState<Boolean>,
    private val value: MutableState<JSONObject?>,
    private val config: MutableState<JSONObject>,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val path: String,
    private val user: AppUser,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(verticalAlignment = Alignment.Top) {
            // Weight 1f gives the label all the width the switch leaves, which pushes the switch
            // to the row's end.
            Text("允许查询鹦鹉资料", modifier = Modifier.weight(1f))
            // optBoolean yields false when the key is absent, so a config without the flag shows
            // the switch off. The switch is disabled while standAssistantSettingsBusy(busy) is
            // true.
            Switch(
                checked = standAssistantSettingsConfig(config).optBoolean("queryEnabled"),
                onCheckedChange = {
                    standAssistantSettingsChange(busy, bindingBusy, value, config, scope, error, api, path, user, "queryEnabled", it)
                },
                enabled = !standAssistantSettingsBusy(busy),
            )
        }
        Text("开启后，小智可查询当前账号有权查看的鹦鹉资料。关闭后停止查询。")
    }
}
