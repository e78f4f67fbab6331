/*
 * Picks one screen or screen fragment to draw from a fixed route string, for side-by-side preview
 * of Android layouts. Every callback passed in is an empty lambda, so the rendered UI shows its
 * layout but does nothing when tapped. Only the "parrots" route and the fallback route use the API
 * client and user.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AndroidParityPreviewContent(
    private val route: String,
    private val api: RenriDorApiClient,
    private val user: AppUser,
) {
    /**
     * Declared as an invoke operator so a caller can call an instance like a composable function.
     */
    @Composable
    operator fun invoke() {
        // Any route not listed, including an empty or misspelled one, falls through to
        // SmartDevicesScreen.
        when (route) {
            "parrots" -> ParrotsHubScreen(api, user, 0, {}, {}, {}, { _, _, _ -> })
            "health" -> Column(Modifier.statusBarsPadding().padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { EditHealthStatusSegmentedControl("healthy") {} }
            "photos" -> Column(Modifier.statusBarsPadding().padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The strip gets two empty lists and false, so it draws with no items.
                EditableRecordPhotoStrip(emptyList(), emptyList(), false, onAddClick = {}, onExistingRemove = {}, onAttachmentRemove = {}, onImportFiles = {})
            }
            "scale-bluetooth" -> StandWeighingLayoutPreview(scaleNetworkConfigOpen = false)
            "scale-network" -> StandWeighingLayoutPreview(scaleNetworkConfigOpen = true)
            "scale-preparing" -> StandWeighingLayoutPreview(scaleNetworkConfigOpen = false, scaleBluetoothPreparing = true)
            "devices-performance" -> DevicePerformancePreview()
            "home-quick" -> Column(Modifier.statusBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 0.dp, vertical = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Unlike the health and photos columns, this column scrolls and pads 20dp only
                // vertically, with no horizontal padding.
                HomeQuickActionsCard(
                    onOpenBirdForm = {},
                    onOpenRecord = {},
                    onOpenCleaning = {},
                    onOpenFeeding = {},
                    onOpenBath = {},
                    onOpenGrooming = {},
                    onOpenTasks = {},
                    onOpenTabScale = {},
                )
            }
            else -> SmartDevicesScreen(api, user)
        }
    }
}
