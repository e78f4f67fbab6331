package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The smart-home settings: the Home Assistant the backend connects to (its address and long-lived token), then
 * the entities Home's 智能家居 card shows, added by entity id and deleted from the list with their states.
 */
@Composable
internal fun SmartHomeSettingsScreen(client: RenriDorApiClient, user: AppUser, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val baseUrl = remember { mutableStateOf("") }
    val accessToken = remember { mutableStateOf("") }
    val hasSavedToken = remember { mutableStateOf(false) }
    val isSavingConfig = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val isSavingDevice = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val states = remember { mutableStateOf<List<HomeAssistantState>>(emptyList()) }
    val devices = remember { mutableStateOf<List<HomeAssistantDevice>>(emptyList()) }
    val newDeviceName = remember { mutableStateOf("") }
    val newEntityId = remember { mutableStateOf("") }
    val newDeviceType = remember { mutableStateOf("sensor") }
    BackHandler(onBack = onBack)
    LaunchedEffect(user.id) {
        loadResult { client.fetchHomeAssistantConfig(CompatibilityHeaders.from(user)) }
            .onSuccess {
                // An address typed meanwhile stays.
                if (baseUrl.value.isEmpty()) baseUrl.value = it.baseUrl
                hasSavedToken.value = it.hasToken == true
            }
            .onFailure { message.value = "加载配置失败：${it.message ?: "网络错误"}" }
        loadStates(scope, client, user, states, devices, message).join()
        isLoading.value = false
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        smartHomeSettingsItems(onBack)
        item { SmartHomeSettingsItem(scope, client, user, hasSavedToken, baseUrl, accessToken, isSavingConfig, message, states, devices) }
        if (message.value.isNotEmpty()) item {
            Text(message.value, Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 13.sp)
        }
        item {
            SmartHomeAddDeviceItem(
                listOf("sensor", "switch", "light", "climate"), scope, client, user,
                newDeviceName, newEntityId, newDeviceType, isSavingDevice, message, devices, states,
            )(this)
        }
        item { with(SmartHomeDeviceListItem(scope, client, user, states, devices, message, isLoading, isSavingDevice)) { Item() } }
    }
}
