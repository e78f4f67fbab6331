/*
 * Renders a card in a lazy list where the user enters a Home Assistant server address and access
 * token, then starts a save. All form state lives in MutableState holders owned by the caller. The
 * text fields write straight into baseUrl and accessToken, and the button hands those same
 * holders, with the client, user and scope, to saveConfig. hasSavedToken drives the status pill
 * and the token placeholder, while isSavingConfig disables the button and shows its loading state.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// List item with the Home Assistant connection form: server address, access token and save button.
@Composable
internal fun LazyItemScope.SmartHomeSettingsItem(
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    hasSavedToken: MutableState<Boolean>,
    baseUrl: MutableState<String>,
    accessToken: MutableState<String>,
    isSavingConfig: MutableState<Boolean>,
    message: MutableState<String>,
    states: MutableState<List<HomeAssistantState>>,
    devices: MutableState<List<HomeAssistantDevice>>,
) {
    GlassCard(modifier = Modifier.padding(horizontal = 16.dp), cornerRadius = 16.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // weight(1f) gives the title only the width left after the pill, and the
                // single-line ellipsis keeps a long title from pushing the pill out of the row.
                Text(
                    text = "配置 Home Assistant",
                    modifier = Modifier.weight(1f),
                    color = PkTheme.primaryText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Label and both colours switch together on hasSavedToken: green text on a light
                // green background when a token is saved, and the theme's secondary text on its
                // unknown background otherwise.
                StatusPill(
                    text = if (hasSavedToken.value) "已配置" else "未配置",
                    backgroundColor = if (hasSavedToken.value) Color(0xFFDCFCE7) else PkTheme.unknownBackground,
                    textColor = if (hasSavedToken.value) PkTheme.primaryGreen else PkTheme.secondaryText,
                )
            }
            // Each keystroke is written back to the caller's baseUrl, so the field always shows
            // that state's current value.
            SmartHomeTextInput(
                label = "服务器地址",
                placeholder = "例如 http://192.168.1.100:8123",
                value = baseUrl.value,
                onValueChange = { baseUrl.value = it },
                keyboardType = KeyboardType.Uri,
            )
            // The placeholder only shows while the field is empty, so with a saved token it tells
            // the user that typing a new token replaces the stored one.
            SmartHomeTextInput(
                label = "长期访问令牌",
                placeholder = if (hasSavedToken.value) "已保存令牌，重新输入可覆盖" else "请粘贴长期访问令牌",
                value = accessToken.value,
                onValueChange = { accessToken.value = it },
                keyboardType = KeyboardType.Text,
                isSecret = true,
            )
            // enabled is the inverse of isSavingConfig, so the button cannot be tapped again while
            // that flag is true. The state holders themselves are passed, not their values, so
            // saveConfig reads the latest input and can write back into message, hasSavedToken,
            // states and devices.
            PrimaryButton(
                text = "保存并连接",
                enabled = !isSavingConfig.value,
                isLoading = isSavingConfig.value,
                onClick = {
                    saveConfig(
                        scope = scope,
                        baseUrl = baseUrl,
                        accessToken = accessToken,
                        message = message,
                        hasSavedToken = hasSavedToken,
                        isSavingConfig = isSavingConfig,
                        apiClient = apiClient,
                        currentUser = currentUser,
                        states = states,
                        devices = devices,
                    )
                },
            )
        }
    }
}
