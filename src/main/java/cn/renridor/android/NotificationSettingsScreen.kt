package cn.renridor.android

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** The reminder settings: loaded from the account, then each change saved back at once. */
@Composable
internal fun NotificationSettingsScreen(apiClient: RenriDorApiClient, user: AppUser, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = remember { mutableStateOf(ReminderSettingsPayload()) }
    val didLoad = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val pendingSave = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) message.value = "请在系统设置中允许通知，才能收到提醒"
    }
    val healthOptions = remember {
        listOf(
            AndroidHealthAlertOption("chick_care", "雏鸟照护", "雏鸟喂养与保温提醒", PkTheme.warningOrange, NotificationIconKind.Heart),
            AndroidHealthAlertOption("incubation_advice", "孵化建议", "孵化期温湿度与翻蛋提醒", PkTheme.purple, NotificationIconKind.Book),
            AndroidHealthAlertOption("feeding_gap", "喂食间隔", "长时间未记录喂食时提醒", PkTheme.warningOrange, NotificationIconKind.Clock),
            AndroidHealthAlertOption("feeding_frequency_low", "喂食偏少", "喂食次数低于平常时提醒", PkTheme.warningOrange, NotificationIconKind.ForkKnife),
            AndroidHealthAlertOption("weight_decline", "体重下降", "体重持续下降时提醒", PkTheme.sick, NotificationIconKind.Scale),
            AndroidHealthAlertOption("care_general_topic", "日常养护", "季节与日常护理建议", PkTheme.infoBlue, NotificationIconKind.BookClosed),
        )
    }
    LaunchedEffect(user.id) {
        runCatching { apiClient.fetchReminderSettings(CompatibilityHeaders.from(user)) }
            .onSuccess {
                settings.value = it
                didLoad.value = true
            }
            .onFailure { message.value = "加载失败：${it.message ?: "请稍后重试"}" }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { SubpageHeader("通知设置", "开启推送与提醒", onBack) }
        if (message.value != null) item { with(NotificationSettingsMessage(message)) { Content() } }
        // The switches show once the stored settings are in, so no change is made over them.
        if (didLoad.value) item {
            GlassCard(Modifier.padding(horizontal = 16.dp)) {
                NotificationSettingsContent(
                    scope, apiClient, user, context, launcher, healthOptions, settings, didLoad, isSaving, pendingSave, message,
                ).Content()
            }
        }
    }
}
