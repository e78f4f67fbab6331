package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A stand's weighing page, opened from its detail. The weighing itself (over Bluetooth, or the
 * network scale without a link) comes with the weighing issue; until then the page leads back.
 */
@Composable
internal fun StandWeighing(api: RenriDorApiClient, user: AppUser, id: Int, hardware: String, name: String, basic: Boolean, onDone: () -> Unit) {
    StandVisualBanner("称重", name, R.drawable.stand_ui_weighing)
    StandSecondaryButton(onDone) { Text("返回") }
}
