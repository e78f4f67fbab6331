/*
 * Reuses the device detail page's servo trim entry inside the stand settings column. It wraps the
 * given state, dirty and busy holders in a DeviceDetailPageContent and draws its section into this
 * ColumnScope.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject

/** The settings page's links to other pages: the outlet position trim. */
@Composable
internal fun ColumnScope.StandSettingsLinks(
    navigation: SnapshotStateList<String>,
    dirty: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    state: MutableState<JSONObject>,
) {
    // The content object is not remembered and is rebuilt on each recomposition; the lasting state
    // lives in the passed holders and the navigation list.
    DeviceDetailPageContent(state, dirty, busy).also { it.navigation = navigation }.DeviceDetailServoTrimSection(this)
}
