/*
 * Renders the smart-home device section: a header row with a refresh button, followed by a loading
 * line, an empty-list message, or one row per device. All data lives in MutableState holders
 * passed in by the caller. Reading them inside Content lets the composable recompose when
 * loadStates or saveDevices write new values. Refresh and delete share the same holders, so both
 * update what this view shows.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * 智能家居设置内容组件（设备列表标题 + 设备列表）。
 *
 * #### 功能
 * 显示已添加的智能家居设备列表，支持设备状态查看、删除和刷新。
 *
 * @property scope CoroutineScope 协程作用域
 * @property client RenriDorApiClient API 客户端
 * @property user AppUser 当前用户
 * @property states MutableState<List<HomeAssistantState>> 设备状态列表
 * @property devices MutableState<List<HomeAssistantDevice>> 设备列表
 * @property message MutableState<String> 提示消息
 * @property isLoading MutableState<Boolean> 是否正在加载
 * @property isSavingDevice MutableState<Boolean> 是否正在保存设备
 */
class SmartHomeSettingsContent(
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val states: MutableState<List<HomeAssistantState>>,
    private val devices: MutableState<List<HomeAssistantDevice>>,
    private val message: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val isSavingDevice: MutableState<Boolean>
) {

    /**
     * 渲染设备列表内容。
     *
     * #### 功能
     * 包含标题（带刷新按钮）、加载状态、设备列表、空状态。
     */
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                SectionTitle("已添加的设备", "设备状态")
                // The weighted spacer takes all leftover row width, which pushes the refresh
                // button to the right edge after the title.
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .appClickable {
                            // Tapping the 32dp circle calls loadStates with the same states,
                            // devices and message holders that this view reads.
                            loadStates(scope, client, user, states, devices, message)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    AppRefreshIcon(15.dp, PkTheme.primaryGreen, 1.8.dp)
                }
            }
            // The loading text appears only while no devices are listed yet. If isLoading is true
            // and three devices are already present, the else branch still renders those three
            // rows instead of the loading text.
            if (isLoading.value && devices.value.isEmpty()) {
                Text("正在加载...", color = PkTheme.secondaryText, fontSize = 13.sp)
            } else if (devices.value.isEmpty()) {
                Text(
                    "尚未添加设备",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
                    color = PkTheme.secondaryText,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            } else {
                devices.value.forEach { device ->
                    SmartHomeDeviceRow(
                        device,
                        states.value.firstOrNull { it.entityId == device.entityId },
                        {
                            // The filter drops every device with this entityId, so deleting "a"
                            // from [a, b, a] leaves [b]. That remaining list is then saved with
                            // the label "已删除".
                            val remaining = devices.value.filter { it.entityId != device.entityId }
                            saveDevices(scope, isSavingDevice, client, user, devices, states, message, remaining, "已删除")
                        }
                    )
                }
            }
        }
    }
}
