/*
 * Renders an app-update settings section with one row that starts an update check. Clicking the
 * row launches checkAppUpdates in the coroutine scope the caller supplies.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.profileSettingsUpdateItem(
    updateScope: CoroutineScope,
    context: Context,
    checkingUpdateDelegate: State<Boolean>,
) {
    ProfileSettingsSection(
        title = "应用更新",
        iconKind = ProfileSettingsIconKind.Gear,
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        // Reading the State here makes this content recompose whenever the flag changes.
        val checkingUpdate = checkingUpdateDelegate.value
        // The label switches between two texts depending on checkingUpdate, while the subtitle
        // text stays fixed.
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.Gear,
            label = if (checkingUpdate) "正在检查更新…" else "检查更新",
            sub = "当前版本 1.0.89",
            iconColor = PkTheme.primaryGreen,
            onClick = {
                updateScope.launch {
                    checkAppUpdates(context = context)
                }
            },
        )
    }
}
