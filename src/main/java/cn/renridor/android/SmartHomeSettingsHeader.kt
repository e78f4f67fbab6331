/*
 * Adds a single lazy-list item holding the settings header, wired to onBack.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.smartHomeSettingsItems(
    onBack: () -> Unit,
) {
    item {
        SmartHomeSettingsHeader(onBack = onBack)
    }
}
