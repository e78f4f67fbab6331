/*
 * Builds the settings list from section items. Each entry goes to a ProfilePage through onOpen,
 * and logout goes through onLogout. The update item gets the checking flag collected from
 * AndroidAppUpdates.checking. Clearing the cache takes two steps: the data section only sets
 * showClearCacheConfirm, and the dialog at the bottom does the work and then sets message, which
 * adds a status item to the list.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The settings page: account, data, preferences, the manual update check and logout. Clearing the
 * cache empties the app's cache folder and the device list, then reloads the shell's data.
 */
@Composable
internal fun ProfileSettingsScreen(
    shellRefreshNonce: MutableState<Int>,
    onBack: () -> Unit,
    onOpen: (ProfilePage) -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsState recomposes the page whenever the shared checking flag changes.
    val checkingUpdate = AndroidAppUpdates.checking.collectAsState()
    val showClearCacheConfirm = remember { mutableStateOf(false) }
    // Null hides the status item. It is set only after a cache clear and stays until the page
    // leaves composition.
    val message = remember { mutableStateOf<String?>(null) }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { ProfileSettingsHeaderItem(onBack) }
        item { ProfileSettingsAccountItem(onOpenAccountManagement = { onOpen(ProfilePage.Account) }) }
        item {
            ProfileSettingsDataItem(
                onOpenTransactionCategoryManagement = { onOpen(ProfilePage.Categories) },
                onOpenFeedTypeManagement = { onOpen(ProfilePage.FeedTypes) },
                showClearCacheConfirm = showClearCacheConfirm,
            )
        }
        item { ProfileSettingsPreferencesItem(onOpenSmartHomeSettings = { onOpen(ProfilePage.SmartHome) }, onOpenNotificationSettings = { onOpen(ProfilePage.Notifications) }) }
        item { profileSettingsUpdateItem(scope, context, checkingUpdate) }
        // The status item appears between the update item and the logout card, and only once
        // message is set.
        message.value?.let { item { profileSettingsMessageItem(it) } }
        item {
            // The whole card is the tap target and calls onLogout directly, with no confirmation
            // step.
            GlassCard(Modifier.padding(horizontal = 16.dp).appClickable(onClick = onLogout), contentPadding = 14.dp) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Image(painterResource(R.drawable.logout_box_line_red), contentDescription = null, modifier = Modifier.size(20.dp))
                    Text("退出登录", Modifier.padding(start = 8.dp), color = PkTheme.sick, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
    if (showClearCacheConfirm.value) {
        // On confirm, the dialog closes first. Then every entry in cacheDir is deleted recursively
        // within the click itself; if listFiles returns null, this step is skipped. After that the
        // device list cache is invalidated, shellRefreshNonce is incremented for whatever observes
        // it, and the status text is set.
        AlertDialog(
            onDismissRequest = { showClearCacheConfirm.value = false },
            title = { Text("清除缓存") },
            text = { Text("将清除本地缓存的图片和数据，之后重新加载。") },
            confirmButton = {
                TextButton(onClick = {
                    showClearCacheConfirm.value = false
                    context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                    DeviceListCache.invalidate()
                    shellRefreshNonce.value += 1
                    message.value = "缓存已清除"
                }) { Text("清除", color = PkTheme.sick) }
            },
            dismissButton = { TextButton(onClick = { showClearCacheConfirm.value = false }) { Text("取消") } },
        )
    }
}
