package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * 智能家居设置项组件（设备列表的 LazyColumn item）。
 *
 * #### 功能
 * 包裹 SmartHomeSettingsContent 在 GlassCard 中，供 LazyColumn 使用。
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
class SmartHomeDeviceListItem(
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
     * 渲染设备列表项。
     */
    @Composable
    fun LazyItemScope.Item() {
        // The horizontal padding insets the card from the LazyColumn edges.
        GlassCard(Modifier.padding(horizontal = 16.dp), 16.dp) {
            // A new SmartHomeSettingsContent is built on each recomposition. It only holds
            // references to the caller's MutableState objects and the scope, so the list, loading
            // and message state stay with the caller and are shared with whoever else reads them.
            SmartHomeSettingsContent(
                scope, client, user, states, devices, message, isLoading, isSavingDevice
            ).Content()
        }
    }
}
