package cn.renridor.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows [next] at once and saves it once the stored settings have loaded. Turning reminders on asks
 * for the notification permission where the system needs it. A change made while a save runs is
 * saved right after it, so the last change is the one kept; a save clears only an earlier save's
 * failure, so the permission notice stays.
 */
internal fun updateSettings(
    settings: MutableState<ReminderSettingsPayload>,
    didLoad: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>,
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    message: MutableState<String?>,
    next: ReminderSettingsPayload,
) {
    val enabling = next.enabled == true && settings.value.enabled != true
    settings.value = next
    if (enabling && Build.VERSION.SDK_INT >= 33 &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    if (!didLoad.value) return
    if (isSaving.value) {
        pendingSave.value = true
        return
    }
    isSaving.value = true
    scope.launch {
        do {
            pendingSave.value = false
            runCatching { apiClient.updateReminderSettings(settings.value, CompatibilityHeaders.from(currentUser)) }
                .onSuccess { if (message.value?.startsWith("保存失败") == true) message.value = null }
                .onFailure { message.value = "保存失败：${it.message ?: "请稍后重试"}" }
        } while (pendingSave.value)
        isSaving.value = false
    }
}
