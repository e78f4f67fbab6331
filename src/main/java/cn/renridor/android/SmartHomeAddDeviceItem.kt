/*
 * Draws a glass card inside a lazy list item with a name field, an entity ID field, a type menu
 * and an add button, all bound to MutableState holders supplied by the caller. Each edit writes
 * straight into those holders, so the caller sees the current form contents. The button passes the
 * holders, scope, API client and user to addDevice, and isSavingDevice drives both its enabled and
 * loading look.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

/** Lazy list item holding the form that adds a Home Assistant device to the home screen card. */
internal class SmartHomeAddDeviceItem(
    private val deviceTypes: List<String>,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val newDeviceName: MutableState<String>,
    private val newEntityId: MutableState<String>,
    private val newDeviceType: MutableState<String>,
    private val isSavingDevice: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val devices: MutableState<List<HomeAssistantDevice>>,
    private val states: MutableState<List<HomeAssistantState>>,
) {
    /**
     * Reading each holder's value during composition ties this card to those states, so it redraws
     * when any of them changes.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        GlassCard(modifier = Modifier.padding(horizontal = 16.dp), contentPadding = 16.dp) {
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                SectionTitle("添加设备", "添加到首页智能家居卡片")
                SmartHomeTextInput("名称", "给设备起个名字", newDeviceName.value) { newDeviceName.value = it }
                SmartHomeTextInput(
                    label = "设备实体ID",
                    placeholder = "如 sensor.home_temperature",
                    value = newEntityId.value,
                ) { newEntityId.value = it }
                // The menu lists display labels, so a pick is mapped back to its raw type by
                // matching smartHomeTypeDisplay; the first match in deviceTypes wins, and with no
                // match the type falls back to "sensor".
                PairingMenuRow(
                    title = "类型",
                    value = newDeviceType.value.smartHomeTypeDisplay(),
                    options = deviceTypes.map { it.smartHomeTypeDisplay() },
                ) { selected ->
                    newDeviceType.value = deviceTypes.firstOrNull { it.smartHomeTypeDisplay() == selected } ?: "sensor"
                }
                // Disabled while isSavingDevice is true, so a second tap cannot start another add
                // during a save; addDevice gets the holders themselves, letting it read and update
                // them.
                PrimaryButton(
                    text = "添加设备",
                    enabled = !isSavingDevice.value,
                    isLoading = isSavingDevice.value,
                    onClick = {
                        addDevice(
                            newDeviceName,
                            newEntityId,
                            message,
                            devices,
                            newDeviceType,
                            scope,
                            isSavingDevice,
                            apiClient,
                            currentUser,
                            states,
                        )
                    },
                )
            }
        }
    }
}
